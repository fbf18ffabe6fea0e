package standin;

import jp.co.zenledex.bisque.lib.BQUpdate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the natives of BQUpdate record their calls in Engine. */
@Implements(BQUpdate.class)
public class ShadowBQUpdate {
    @Implementation
    protected static void nativeCallbackFuncForCheckUpdate(int result) {
        Engine.record("nativeCallbackFuncForCheckUpdate", result);
    }
}
