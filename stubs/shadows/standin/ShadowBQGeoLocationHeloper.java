/*
 * The location callbacks only record their arguments in Engine; no engine code runs.
 */
package standin;

import jp.co.zenledex.bisque.lib.BQGeoLocationHeloper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the natives of BQGeoLocationHeloper record their calls in Engine. */
@Implements(BQGeoLocationHeloper.class)
public class ShadowBQGeoLocationHeloper {
    @Implementation
    protected static void lockationChangedKallBacqk(double latitude, double longitude, float accuracy) {
        Engine.record("lockationChangedKallBacqk", latitude, longitude, accuracy);
    }

    @Implementation
    protected static void providerDisabledKallBacqk() {
        Engine.record("providerDisabledKallBacqk");
    }

    @Implementation
    protected static void providerEnabledKallBacqk() {
        Engine.record("providerEnabledKallBacqk");
    }

    @Implementation
    protected static void statusChangedKallBacqk() {
        Engine.record("statusChangedKallBacqk");
    }
}
