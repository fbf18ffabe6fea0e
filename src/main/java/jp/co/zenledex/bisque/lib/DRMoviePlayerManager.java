package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.os.Handler;
import android.widget.RelativeLayout;

/**
 * Holds a singleton DRMoviePlayer and forwards calls to it; playback control
 * is posted to the handler's thread.
 */
public class DRMoviePlayerManager {
    /**
     * Until initialize runs, every static method returns false or does nothing.
     */
    public Handler m_handler = null;
    public DRMoviePlayer m_player = null;

    /**
     * Method that acquires the movie status.
     * @return [boolean] true if the movie, or false otherwise is playing
     */
    public static boolean isPlaying() {
        if (m_instance == null) {
            return false;
        }
        // Read on the caller's thread without posting, so it can lag behind play or stop calls
        // still queued on the handler.
        return m_instance.m_player.isPlaying();
    }

    /**
     * Method that acquires the movie status.
     * @return [boolean] true if the movie, or false otherwise is paused
     */
    public static boolean isPaused() {
        if (m_instance == null) {
            return false;
        }
        return m_instance.m_player.isPaused();
    }

    /**
     * From this point to later movie shall be overlay-displayed, set the filename.
     * @param file [String] Position of movie file.
     * @return [boolean] Acknowledgement of method execution
     */
    public static boolean setFile(String file) {
        if (m_instance == null) {
            return false;
        }
        // Runs directly on the caller's thread. It only stores fields, which play() reads later.
        return m_instance.m_player.setFile(file);
    }

    /**
     * From this point to later movie shall be overlay-displayed, set the movie url.
     * @param strUri [String] Url to a movie file.
     * @return [boolean] Acknowledgement of method execution
     */
    public static boolean setUri(String strUri) {
        if (m_instance == null) {
            return false;
        }
        return m_instance.m_player.setUri(strUri);
    }

    /**
     * From this point to later movie shall be overlay-displayed, set the rectangle to display.
     * @param x [float] Position x of display rectangle
     * @param y [float] Position y of display rectangle
     * @param width [float] Display rectangle width
     * @param height [float] Display rectangle height
     * @return [boolean] Acknowledgement of method execution
     */
    public static boolean setRect(float x, float y, float width, float height) {
        if (m_instance == null) {
            return false;
        }
        // Casting truncates toward zero. For example, 10.9 becomes 10 and -0.5 becomes 0.
        return m_instance.m_player.setRect((int)x, (int)y, (int)width, (int)height);
    }

    /**
     * Method that plays the movie.
     * @return [boolean] Acknowledgement of method execution
     */
    public static boolean play() {
        if (m_instance == null) {
            return false;
        }
        // True means only that the call was posted. The player's own result, such as false with no
        // source, is discarded.
        m_instance.m_handler.post(new Runnable() {
                @Override
                public void run() {
                    m_instance.m_player.play();
                }
            });
        return true;
    }

    /**
     * Method that pauses the movie.
     * @return [boolean] Acknowledgement of method execution
     */
    public static boolean pause() {
        if (m_instance == null) {
            return false;
        }
        // Posted like play(). A pause the video cannot perform still returns true here.
        m_instance.m_handler.post(new Runnable() {
                @Override
                public void run() {
                    m_instance.m_player.pause();
                }
            });
        return true;
    }

    /**
     * Method that stops playing the movie.
     * @return [boolean] Acknowledgement of method execution
     */
    public static boolean stop() {
        if (m_instance == null) {
            return false;
        }
        // Posted like play(). Calling it with nothing playing still returns true.
        m_instance.m_handler.post(new Runnable() {
                @Override
                public void run() {
                    m_instance.m_player.stop();
                }
            });
        return true;
    }

    /**
     * Method that handles resume processing.
     */
    public static void onResume() {
        if (m_instance == null) {
            return;
        }
        m_instance.m_handler.post(new Runnable() {
                @Override
                public void run() {
                    m_instance.m_player.onResume();
                }
            });
    }

    /**
     * Method that handles suspend processing.
     */
    public static void onSuspend() {
        if (m_instance == null) {
            return;
        }
        m_instance.m_handler.post(new Runnable() {
                @Override
                public void run() {
                    m_instance.m_player.onSuspend();
                }
            });
    }


    public static DRMoviePlayerManager m_instance = null;

    /**
     * Replaces any earlier instance. Already posted Runnables read m_instance when they run, so
     * they act on the new player.
     */
    public static void initialize(Activity activity, Handler handler, RelativeLayout layout) {
        m_instance = new DRMoviePlayerManager();
        m_instance.m_handler = handler;
        m_instance.m_player = new DRMoviePlayer(activity, layout);
    }

}
