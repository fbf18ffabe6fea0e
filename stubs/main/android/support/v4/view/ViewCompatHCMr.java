package android.support.v4.view;

/**
 * Stand-in for an opaque outside hook that GrowthyManager hands the user id to on every
 * getInstance; it does nothing here.
 */
public class ViewCompatHCMr {

	public static void e(int a, String userId, int b) {
	}
}
