package standin;

import jp.co.zenledex.bisque.lib.DRBackgroundTaskHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the natives of DRBackgroundTaskHelper record their calls in Engine. */
@Implements(DRBackgroundTaskHelper.class)
public class ShadowDRBackgroundTaskHelper {
    @Implementation
    protected static void nativeCallbackFuncForFinish(String uuid) {
        Engine.record("nativeCallbackFuncForFinish", uuid);
    }
}
