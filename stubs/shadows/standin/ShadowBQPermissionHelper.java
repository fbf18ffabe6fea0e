/*
 * The permission results only record their arguments in Engine.
 */
package standin;

import jp.co.zenledex.bisque.lib.BQPermissionHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the natives of BQPermissionHelper record their calls in Engine. */
@Implements(BQPermissionHelper.class)
public class ShadowBQPermissionHelper {
    @Implementation
    protected static void nativePermissionResult(boolean allowed) {
        Engine.record("nativePermissionResult", allowed);
    }

    @Implementation
    protected static void nativeShouldShowRequestPermissionRationale(boolean isPermitted) {
        Engine.record("nativeShouldShowRequestPermissionRationale", isPermitted);
    }

    @Implementation
    protected static void nativeCheckPermission(int status) {
        Engine.record("nativeCheckPermission", status);
    }
}
