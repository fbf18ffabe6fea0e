package standin;

import jp.co.zenledex.bisque.lib.DRMoviePlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the natives of DRMoviePlayer record their calls in Engine. */
@Implements(DRMoviePlayer.class)
public class ShadowDRMoviePlayer {
    @Implementation
    protected static void nativeCallbackMovieStarted() {
        Engine.record("nativeCallbackMovieStarted");
    }

    @Implementation
    protected static void nativeCallbackMovieFinished() {
        Engine.record("nativeCallbackMovieFinished");
    }
}
