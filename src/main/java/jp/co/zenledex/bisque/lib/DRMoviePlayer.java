package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * Plays a movie in a VideoView added to the given layout.
 */
public class DRMoviePlayer {
	
    public boolean m_isPaused = false;
    public String  m_source = null;
    public Uri     m_uri    = null;
    public int     m_x      = 0;
    public int     m_y      = 0;
    public int     m_width  = 0;
    public int     m_height = 0;

    /**
     * Set by onSuspend and cleared in onPrepared. While true, stop and onPrepared skip their
     * native callbacks.
     */
    public boolean m_isSuspendSequence = false; // True from receiving suspend call to resuming play other than at launch
    public boolean m_isPausedOnSuspend = false; // Determine whether the pause displayed on Suspend
    /**
     * -1 means no position has been saved.
     */
    public int m_posOnPause = -1;               // To record pause position
    
    public VideoView m_videoView = null;
    public Activity  m_context  = null;
    public RelativeLayout m_layout = null;

    /**
     * Constructor
     */
    public DRMoviePlayer(Activity activity, RelativeLayout layout) {
        m_context = activity;
        m_layout = layout;
    }

    /**
     * Method that checks if movie is paused.
     * @return [boolean] true if movie is paused, false otherwise (unused, stopped, playing)
     */
    public boolean isPaused() {
        return m_isPaused;
    }

    /**
     * Method that checks if movie is started.
     * @return [boolean] true if a VideoView exists (playing or pausing), false otherwise (unused, stopped)
     */
    public boolean isPlaying() {
        return (m_videoView != null);
    }

    /**
     * From this point to later movie shall be overlay-displayed, set the movie file.
     * @param file [String] Position of movie file.
     * @return [boolean] Acknowledgement of method execution
     */
    public boolean setFile(String file) {
        // Clears any URI, so the file path is the only source on the next play.
        m_source = file;
        m_uri = null;
        return true;
    }

    /**
     * From this point to later movie shall be overlay-displayed, set the movie url.
     * @param strUri [String] Url to a movie file.
     * @return [boolean] Acknowledgement of method execution
     */
    public boolean setUri(String strUri) {

        // Clears the file path and URI even when strUri is null, so a null URI leaves no source
        // and play() returns false.
        m_source = null;
        m_uri = null;

        if (strUri == null) {
            return false;
        }
        m_uri = Uri.parse(strUri);
        return true;
    }

    /**
     * From this point to later movie shall be overlay-displayed, set the rectangle to display.
     * @param x [int] Position x of display rectangle
     * @param y [int] Position y of display rectangle
     * @param width [int] Display rectangle width
     * @param height [int] Display rectangle height
     * @return [boolean] Acknowledgement of method execution
     */
    public boolean setRect(int x, int y, int width, int height) {
        m_x      = x;
        m_y      = y;
        m_width  = width;
        m_height = height;
        return true;
    }

    /**
     * Play the movie.
     * @return [boolean] Acknowledgement of method execution
     */
    public boolean play() {

        // An existing view is only resumed. New rect or source values take effect only after
        // stop() removes it.
        if (m_videoView != null) {
            // Resume on the existing VideoView
            m_videoView.start();
            m_isPaused = false;
            return true;
        }

        // No movie source is set
        if (m_source == null && m_uri == null) {
            return false;
        }

        // Create VideoView (unstarted or after stopped)
        m_videoView = new VideoView(m_context);
        // The values are in pixels, taken from setRect. If setRect was never called, the view is 0
        // by 0.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(m_width, m_height);
        params.leftMargin = m_x;
        params.topMargin = m_y;
        m_videoView.setLayoutParams(params);
        m_layout.addView(m_videoView, params);
        // Draw the video screen on the top layer so as not to appear to controller below
        m_videoView.setZOrderOnTop(true);
        m_videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaplayer) {
                    // After a suspend, this seeks to the saved position and restores the paused or
                    // playing state instead of always starting.
                    if (m_isSuspendSequence) {
                        // At playing resumption after suspend
                        m_videoView.seekTo(m_posOnPause);
                        m_posOnPause = -1;
                        if(m_isPausedOnSuspend) {
                            m_videoView.pause();
                        } else {
                            m_videoView.start();
                        }
                        m_isPaused = m_isPausedOnSuspend;
                    } else {
                        // Normal start
                        m_videoView.start();
                        m_isPaused = false;
                    }
                    // Started is reported only for a fresh start, so the native side sees one
                    // start per movie across suspends.
                    if (!m_isSuspendSequence) {
                        nativeCallbackMovieStarted();
                    }
                    // Cleared last, so both checks above see the value as it was when prepared.
                    m_isPausedOnSuspend = false;
                    m_isSuspendSequence = false;
                }
            });
        // Complete the end of movie playback, close VideoView
        m_videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Natural end of playback goes through stop(), which removes the view and
                    // reports finished.
                    stop();
                }
            });
        // Use a file path or a URI, whichever is set
        if (m_source != null) {
            m_videoView.setVideoPath(m_source);
        } else if (m_uri != null) {
            m_videoView.setVideoURI(m_uri);
        }
        return true;
    }

    /**
     * Method that stops playing the movie.
     * @return [boolean] Acknowledgement of method execution
     */
    public boolean stop() {
        if (m_videoView == null) {
            return false;
        }
        m_videoView.stopPlayback();
        m_layout.removeView(m_videoView);
        m_videoView = null;
        m_isPaused = false;

        // stop() called from onSuspend skips this, so a suspend is not reported as the movie
        // finishing.
        if (!m_isSuspendSequence) {
            nativeCallbackMovieFinished();
        }
        return true;
    }

    /**
     * Method that pauses the movie.
     * @return [boolean] Acknowledgement of method execution
     */
    public boolean pause() {
        if (m_videoView == null) {
            return false;
        }
        // Return false if you can not pause the movie.
        if (!m_videoView.canPause()) {
            return false;
        }
        m_videoView.pause();
        m_isPaused = true;
        return true;
    }

    /**
     * Method that processes resume.
     */
    public void onResume() {
        // Rebuilds the view through play(). onSuspend's stop() nulled m_videoView, and onPrepared
        // seeks to the saved position.
        if (m_isSuspendSequence == true) {
            play();
        }
    }

    /**
     * Method that processes suspend.
     */
    public void onSuspend() {
        if (m_videoView == null) {
            return;
        }
        // Remember the state and position, then stop; play() restores them on resume
        m_isSuspendSequence = true;
        m_isPausedOnSuspend = isPaused();
        m_posOnPause = m_videoView.getCurrentPosition();
        stop();
    }

    // Native Bridge
    public native static void nativeCallbackMovieStarted();
    public native static void nativeCallbackMovieFinished();
}
