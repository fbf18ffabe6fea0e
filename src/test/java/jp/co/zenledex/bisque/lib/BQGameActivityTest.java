/*
 * Starts BQGameActivity through a Robolectric controller before each test and drives the game
 * layer's static entry points the way the engine would. Android-side effects are checked through
 * Robolectric shadows, and engine-side effects through the calls Engine records. Work the statics
 * post to the UI thread runs only when the main looper is idled, so most steps are followed by
 * idle(), and Engine.await waits for calls made from other threads. Engine's record is cleared
 * before each start, and inside some tests, so that counts refer only to what follows.
 */
package jp.co.zenledex.bisque.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.Engine;

/** The game started as its Activity starts it; the engine's calls go through the game layer's statics. */
@RunWith(RobolectricTestRunner.class)
public class BQGameActivityTest {
    private ActivityController<BQGameActivity> game;
    private BQGameActivity activity;

    @Before
    public void start() {
        // Clearing first makes counts such as the single initNativeContext call refer to this
        // start only.
        Engine.clear();
        // Runs the start-up lifecycle through to visible, then idles so that work posted during
        // start-up has run before any test looks.
        game = Robolectric.buildActivity(BQGameActivity.class).create().start().resume().visible();
        activity = game.get();
        idle();
    }

    @After
    public void close() {
        // Takes the activity back down through pause, stop and destroy after every test.
        game.pause().stop().destroy();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private AudioManager audio() {
        return (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Runs on another thread, as the engine calls, while the UI thread keeps working. */
    private static <T> T fromEngineThread(java.util.concurrent.Callable<T> call) throws Exception {
        // Polls the task while idling the main looper every 2 ms. A call that waits on the UI
        // thread can then finish instead of hanging.
        FutureTask<T> task = new FutureTask<T>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            idle();
            Thread.sleep(2);
        }
        return task.get();
    }

    @Test
    public void startSetsUpTheGameLayer() {
        // Start-up must call initNativeContext exactly once and point the helpers' statics at this
        // activity.
        assertEquals(1, Engine.calls("initNativeContext").size());
        assertTrue(BQJNIHelper.isInitialized());
        assertTrue(BQJNIHelper.isSoundStateRecieverMapped());
        assertEquals(activity, HandlerJava.getInstance().getActivity());
        assertTrue(HandlerJava.getInstance().enableRunOnGLThread());
        assertEquals(activity, BQPermissionHelper.getInstance().m_activity);
        assertNotNull(BQTypefaces.m_implement);
    }

    @Test
    public void audioState() {
        // Volume is a percentage of the maximum: 7 of 15 gives 46.67. With volume 0 and a silent
        // ringer it is 0 and silent mode is on. The device codes for each ringer mode are pinned
        // as exact values.
        shadowOf(audio()).setStreamMaxVolume(15);
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertEquals(46.67f, BQJNIHelper.getAudioMasterVolume(), 0.01f);
        assertEquals(0x1004000, BQJNIHelper.getAudioOutputDevice());
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertEquals(0f, BQJNIHelper.getAudioMasterVolume(), 0f);
        assertTrue(BQJNIHelper.isAudioSilentMode());
        assertEquals(0x1000000, BQJNIHelper.getAudioOutputDevice());
        // Sample rate and buffer size are fixed expected values.
        assertEquals(48000, BQJNIHelper.getAudioSampleRate());
        assertEquals(256, BQJNIHelper.getAudioSampleBufSize());
    }

    @Test
    public void silentModeBroadcastsReachTheEngine() {
        audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Seeding the last ringer mode as NORMAL makes the change to SILENT a transition the
        // receiver reports. VIBRATE afterwards counts as leaving silent mode.
        BQJNIHelper.setLastAudioRingMode(AudioManager.RINGER_MODE_NORMAL);
        audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
        activity.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle();
        assertEquals(1, Engine.calls("enterAudioSilentMode").size());
        audio().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        activity.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle();
        assertEquals(1, Engine.calls("leaveAudioSilentMode").size());
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // The volume broadcast updates the last volume the helper keeps, read back as 3.
        activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle();
        assertEquals(3, BQJNIHelper.getLastAudioVolume());
    }

    @Test
    public void vibrate() {
        // A count of -1 with 50 ms gives the pattern {0, 100} and no repeat.
        BQJNIHelper.vibrate(-1, 50);
        idle();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[] {0, 100}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
        // A count is how many times it vibrates, once each.
        BQJNIHelper.vibrate(1, 50);
        idle();
        assertEquals(-1, shadowOf(vibrator).getRepeat());
        // A count of 2 at 200 ms gives {0, 200, 200, 200}: no delay, vibrate, pause, vibrate, with
        // no repeat.
        BQJNIHelper.vibrate(2, 200);
        idle();
        assertArrayEquals(new long[] {0, 200, 200, 200}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void setStringForKey() {
        // The value is read back with no idle, so the write reaches the default preferences before
        // the call returns.
        BQJNIHelper.setStringForKey("stage", "3-2");
        assertEquals("3-2", PreferenceManager.getDefaultSharedPreferences(activity).getString("stage", null));
    }

    @Test
    public void forcedCrashAbortsTheEngine() {
        // The first crash aborts the engine once. With _instance cleared the crash still throws
        // but adds no abort, so the count stays 1.
        assertThrows(IndependenceException.class, () -> IndependenceCrasher.crash("boom"));
        assertEquals(1, Engine.calls("abort").size());
        IndependenceCrasher._instance = null;
        assertThrows(IndependenceException.class, () -> IndependenceCrasher.crash("early"));
        assertEquals(1, Engine.calls("abort").size());
    }

    @Test
    public void threadBridging() throws Exception {
        // invoke must report success and deliver 42 to the engine's callbackMethod within 2 s.
        assertTrue(new BQArtilleryJava().invoke(42L));
        assertEquals(42L, Engine.await("callbackMethod", 2000)[0]);
        final CountDownLatch ran = new CountDownLatch(1);
        final Thread main = Thread.currentThread();
        // The runnable counts down only when it runs off the test thread, so runOnGLThread must
        // not run it inline.
        HandlerJava.getInstance().runOnGLThread(() -> {
            if (Thread.currentThread() != main) {
                ran.countDown();
            }
        });
        assertTrue(ran.await(2, TimeUnit.SECONDS));
    }

    @Test
    public void deviceAndAppInfo() {
        // A sticky battery broadcast of 45 out of 100, plugged by USB, reads as level 0.45 with
        // external power connected.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        assertEquals(0.45f, BQAppPlatformManager.getBatteryLevel(), 0.001f);
        assertTrue(BQAppPlatformManager.isExternalPowerSupplyConnected());
        Locale.setDefault(Locale.JAPAN);
        assertEquals("JP", BQAppPlatformManager.getCountryCode());
        assertEquals("JPY", BQAppPlatformManager.getCurrencyCode());
        assertEquals("1", BQAppPlatformManager.getVersionCode());
        assertEquals("1.0", BQAppPlatformManager.getVersionName());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 1000000, 1000000);
        // The shadow registers 1 000 000 free blocks, and at a 4096-byte block size that gives 4
        // 096 000 000 bytes free.
        assertEquals(4096000000L, BQAppPlatformManager.getDiskFreeSpaceInternal());
        assertFalse(BQAppPlatformManager.isEmulator());
        assertNotNull(BQAppPlatformManager.getAndroidID());
        long total = BQAppPlatformManager.getTotalPss();
        assertTrue(total > 0);
        // Total PSS must be positive and within 10 % of the sum of its dalvik, native and other
        // parts.
        assertEquals(BQAppPlatformManager.getDalvikPss() + BQAppPlatformManager.getNativePss() + BQAppPlatformManager.getOtherPss(), total, total / 10);
    }

    @Test
    public void existsPackage() {
        // Returns 1 for the app's own installed package and 0 for an unknown name.
        assertEquals(1, BQDiag.existsPackage(activity.getPackageName()));
        assertEquals(0, BQDiag.existsPackage("no.such.app"));
    }

    @Test
    public void openUrlAndSettings() {
        // Each dispatch posts to the UI thread. After idling, the started activity carries the
        // URL, or a package URI for the settings screen.
        BQUrlSchemeDispatcherNotify.execUrlScheme("https://example.com/news");
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
        BQUrlSchemeDispatcherNotify.execOpenApplicationDetailsSettings();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // An empty URL finds no app: the failure stays inside the game layer.
        shadowOf(activity.getApplication()).checkActivities(true);
        BQUrlSchemeDispatcherNotify.execUrlScheme("");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void keepScreenOn() {
        // false means the device must not sleep, so the keep-screen-on flag is set. true clears it
        // again.
        BQSleepSettingDispatcherNotify.setDeviceSleep(false);
        idle();
        int on = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(on, activity.getWindow().getAttributes().flags & on);
        BQSleepSettingDispatcherNotify.setDeviceSleep(true);
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & on);
    }

    @Test
    public void clipboardFromTheEngineThread() throws Exception {
        BQClipboardDispatcherNotify.setStringToClipboard("invite-code");
        idle();
        // The read is made off the UI thread, as the engine does it. fromEngineThread keeps the
        // looper turning while it waits for the result.
        assertEquals("invite-code", fromEngineThread(BQClipboardDispatcherNotify::getStringFromClipboard));
    }

    @Test
    public void updateCheck() {
        // With the app's version code at 1, a latest version of 2 is newer. The engine gets YES,
        // and a dialog titled Update opens whose positive button opens the store URL.
        BQUpdateDispatcherNotify.checkUpdate(true, 2, "market://details?id=game");
        idle();
        assertEquals(BQUpdate.BQUPDATE_CHECKUPDATE_YES, Engine.calls("nativeCallbackFuncForCheckUpdate").get(0)[0]);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Update", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=game", shadowOf(activity).getNextStartedActivity().getDataString());
        // A latest version of 1 equals the app's version code, so the answer is NO and no second
        // dialog is shown.
        BQUpdateDispatcherNotify.checkUpdate(true, 1, "market://details?id=game");
        idle();
        assertEquals(BQUpdate.BQUPDATE_CHECKUPDATE_NO, Engine.calls("nativeCallbackFuncForCheckUpdate").get(1)[0]);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // An unknown latest version (-1) is no update.
        BQUpdateDispatcherNotify.checkUpdate(true, -1, "market://details?id=game");
        idle();
        assertEquals(BQUpdate.BQUPDATE_CHECKUPDATE_ERROR, Engine.calls("nativeCallbackFuncForCheckUpdate").get(2)[0]);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // execReview opens the given URL as an activity.
        BQUpdateDispatcherNotify.execReview("market://details?id=game&review");
        idle();
        assertEquals("market://details?id=game&review", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backgroundTaskFinished() {
        String prefix = "jp.co.zenledex.bisque.lib.drbackgroundtask.";
        // Both broadcasts carry the same UUID. Only the FINISH status reaches the engine, exactly
        // once, with the task id.
        Intent done = new Intent(BQGameActivity.ACTION_BGTASK).putExtra(prefix + "extra.UUID", "task-1");
        activity.sendBroadcast(new Intent(done).putExtra(prefix + "extra.STATUS", prefix + "status.RUNNING"));
        activity.sendBroadcast(new Intent(done).putExtra(prefix + "extra.STATUS", prefix + "status.FINISH"));
        idle();
        assertEquals(1, Engine.calls("nativeCallbackFuncForFinish").size());
        assertEquals("task-1", Engine.calls("nativeCallbackFuncForFinish").get(0)[0]);
    }

    @Test
    public void localeChangeEndsTheProcess() {
        // A locale change kills the app's own process.
        activity.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void fontsAndTextSize() {
        // No such font asset: the implement fails and the paint falls back to a system face.
        assertNotNull(BQFontUtil.newPaint("missing.ttf", 12f).getTypeface());
        // With a 10000 width limit the whole text fits and reports a length of 12. A limit one
        // unit below that width must cut the string and shrink the width.
        BQFontUtil.TextProperty fit = BQFontUtil.getDrawSize("日本語abc", "sans-serif", 20f, 10000f);
        BQFontUtil.TextProperty cut = BQFontUtil.getDrawSize("日本語abc", "sans-serif", 20f, fit.m_width - 1);
        assertEquals(12, fit.m_stringLength);
        assertTrue(cut.m_stringLength < 12 && cut.m_width < fit.m_width);
    }

    @Test
    public void toastPositionsAndTimes() {
        // Position 2 gives bottom gravity and time 1 a long toast. The values 5 and -1 give top
        // gravity and a short toast.
        DRToastManager.showMessage("saved", 2, 1);
        idle();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.BOTTOM, toast.getGravity());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        DRToastManager.showMessage("odd", 5, -1);
        idle();
        assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    private VideoView video() {
        return DRMoviePlayerManager.m_instance.m_player.m_videoView;
    }

    @Test
    public void movieOverlay() {
        // Calling play() before setFile creates no video view.
        DRMoviePlayerManager.play();
        idle();
        assertNull(video());
        DRMoviePlayerManager.setFile("/sdcard/op.mp4");
        // The x value 10.9 becomes a left margin of 10, truncated rather than rounded.
        DRMoviePlayerManager.setRect(10.9f, 20f, 320f, 180f);
        DRMoviePlayerManager.play();
        idle();
        assertEquals(10, ((android.widget.RelativeLayout.LayoutParams) video().getLayoutParams()).leftMargin);
        assertEquals("/sdcard/op.mp4", shadowOf(video()).getVideoPath());
        // The prepared callback is fired by hand and must report the movie started once.
        shadowOf(video()).getOnPreparedListener().onPrepared(null);
        assertEquals(1, Engine.calls("nativeCallbackMovieStarted").size());
        DRMoviePlayerManager.pause();
        idle();
        assertTrue(DRMoviePlayerManager.isPaused());
        // After an activity pause and resume, a second prepared callback must leave the
        // game-paused movie paused, with no second start and no finish reported.
        game.pause();
        idle();
        game.resume();
        idle();
        shadowOf(video()).getOnPreparedListener().onPrepared(null);
        assertTrue(DRMoviePlayerManager.isPaused());
        assertEquals(1, Engine.calls("nativeCallbackMovieStarted").size());
        assertEquals(0, Engine.calls("nativeCallbackMovieFinished").size());
        // stop ends playback and reports finished exactly once.
        DRMoviePlayerManager.stop();
        idle();
        assertFalse(DRMoviePlayerManager.isPlaying());
        assertEquals(1, Engine.calls("nativeCallbackMovieFinished").size());
    }

    @Test
    public void permissionsByIndex() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permissions are chosen by index. Index 6 reads as granted once fine location is granted.
        // Index 2, the camera permission as the request below shows, reads as denied.
        BQPermissionHelper.checkPermission(6);
        idle();
        assertEquals(PackageManager.PERMISSION_GRANTED, Engine.await("nativeCheckPermission", 2000)[0]);
        Engine.clear();
        BQPermissionHelper.checkPermission(2);
        idle();
        assertEquals(PackageManager.PERMISSION_DENIED, Engine.await("nativeCheckPermission", 2000)[0]);

        BQPermissionHelper.requestPermission(2);
        idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The result for request code 1 produces no engine call. Only the code-2 result reaches
        // it, once, as false.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_CALENDAR},
                new int[] {PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(false, Engine.await("nativePermissionResult", 2000)[0]);
        assertEquals(1, Engine.calls("nativePermissionResult").size());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        BQPermissionHelper.shouldShowRequestPermissionRationale(2);
        idle();
        assertEquals(true, Engine.await("nativeShouldShowRequestPermissionRationale", 2000)[0]);
        // Index 20 is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> BQPermissionHelper.checkPermission(20));
    }

    /**
     * Builds a GPS location with 5 m accuracy and the given time, so each later location in the
     * test carries a later time.
     */
    private static Location fix(double lat, double lon, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5f);
        location.setTime(time);
        return location;
    }

    @Test
    public void geolocation() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(35.0, 139.0, 1000));
        // With self cleared, start fails until initialize has run.
        BQGeoLocationHeloper.self = null;
        assertFalse(BQGeoLocationHeloper.start());
        assertTrue(BQGeoLocationHeloper.initialize());
        assertTrue(BQGeoLocationHeloper.start());
        // Starting delivers the last known GPS location to the engine, latitude first. New
        // locations and a disabled provider are then reported as well.
        assertEquals(35.0, Engine.await("lockationChangedKallBacqk", 2000)[0]);
        idle();
        Engine.clear();
        shadowOf(locations).simulateLocation(fix(35.5, 139.5, 2000));
        idle();
        assertEquals(139.5, Engine.await("lockationChangedKallBacqk", 2000)[1]);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        Engine.await("providerDisabledKallBacqk", 2000);
        // pause reports false here and stop reports true. Once stopped, re-enabling GPS and a new
        // location give no location call.
        assertFalse(BQGeoLocationHeloper.pause());
        assertTrue(BQGeoLocationHeloper.stop());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle();
        Engine.clear();
        shadowOf(locations).simulateLocation(fix(36.0, 140.0, 3000));
        idle();
        assertTrue(Engine.calls("lockationChangedKallBacqk").isEmpty());
    }
}
