package standin;

import static org.junit.Assert.assertTrue;

import jp.co.zenledex.bisque.lib.BQGameActivity;
import jp.co.zenledex.bisque.lib.BQJNIHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the game: the main Activity under Robolectric (the Android host here) through create,
 * start and resume with the engine's stand-in, which prints each call it receives; then closes it.
 * Run by the README's "Start the game" command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void startTheGame() {
        CollectorStandIn.start();
        GuestLoginStandIn.start();
        GameServerStandIn.start();
        TwitterStandIn.start();
        System.out.println("game: starting BQGameActivity with the servers' stand-ins on 127.0.0.1:" + StandInServer.PORT);
        ActivityController<BQGameActivity> game = Robolectric.buildActivity(BQGameActivity.class);
        game.create().start().resume().visible();
        ShadowLooper.idleMainLooper();
        assertTrue(BQJNIHelper.isInitialized());
        System.out.println("game: running; audio volume " + BQJNIHelper.getAudioMasterVolume()
                + ", output device 0x" + Integer.toHexString(BQJNIHelper.getAudioOutputDevice())
                + ", sample rate " + BQJNIHelper.getAudioSampleRate() + ", buffer " + BQJNIHelper.getAudioSampleBufSize());
        game.pause().stop().destroy();
        System.out.println("game: closed; the engine received " + Engine.calls("initNativeContext").size()
                + " initNativeContext call(s)");
    }
}
