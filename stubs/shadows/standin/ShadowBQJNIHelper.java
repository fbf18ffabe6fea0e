/*
 * Natives only record in Engine; the context methods record just the context's simple class name.
 */
package standin;

import jp.co.zenledex.bisque.lib.BQJNIHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the natives of BQJNIHelper record their calls in Engine. */
@Implements(BQJNIHelper.class)
public class ShadowBQJNIHelper {
    @Implementation
    protected static void enterAudioSilentMode() {
        Engine.record("enterAudioSilentMode");
    }

    @Implementation
    protected static void leaveAudioSilentMode() {
        Engine.record("leaveAudioSilentMode");
    }

    @Implementation
    protected static void initNativeContext(Object ctx) {
        Engine.record("initNativeContext", ctx.getClass().getSimpleName());
    }

    @Implementation
    protected static void initNativeContextDisableSound(Object ctx) {
        Engine.record("initNativeContextDisableSound", ctx.getClass().getSimpleName());
    }

    @Implementation
    protected static void abort() {
        Engine.record("abort");
    }
}
