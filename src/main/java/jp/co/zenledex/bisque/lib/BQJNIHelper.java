/*
 * Keeps one lazily created instance in self; setContext stores the activity, looks up the audio
 * and vibrator services and snapshots audio state, and the static methods then read from that
 * instance. Several static getters return -1 or false while self is null, whereas methods built on
 * getAudioSvc, and setStringForKey, rely on setContext having run. Sample rate and buffer size
 * come from AudioManager.getProperty reached by reflection, and the receiver-manifest check is
 * computed once and cached in the two SSR flags.
 */
package jp.co.zenledex.bisque.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.lang.reflect.Method;

public class BQJNIHelper {
	public static BQJNIHelper self;
	public Activity activity;
	public AudioManager audioSvc;
	public Vibrator vibratorSvc;

	/**
	 * -1 means not yet captured; initAudioState fills both from the STREAM_MUSIC volume and the
	 * ringer mode, and the static setters let callers overwrite them.
	 */
	public int lastAudioRingMode = -1;
	public int lastAudioVolume 	= -1;
	/**
	 * isSSRChecked records that isSoundStateRecieverMapped already ran, so isSSRMapped then holds
	 * its cached answer.
	 */
	public boolean isSSRChecked 	= false;
	public boolean isSSRMapped 	= false;
	
	// オーディオサンプルレート、サンプルバッファサイズ見積もり
	public int audioSampleRate = -1;
	/**
	 * Both stay -1 when the property lookup fails or the reported text is not an integer.
	 */
	public int audioSampleBufSize = -1;
	
	
	
	public static int getLastAudioRingMode() {
		if (null == self) { return -1;}
		else 			  { return self.lastAudioRingMode; }
	}
	public static void setLastAudioRingMode(int _val) {
		if (null == self) { return;}
		else 			  { self.lastAudioRingMode = _val; }
	}
	public static int getLastAudioVolume() {
		if (null == self) { return -1;}
		else 			  { return self.lastAudioVolume; }
	}
	public static void setLastAudioVolume(int _val) {
		if (null == self) { return;}
		else 			  { self.lastAudioVolume = _val; }
	}
	public static native void 	enterAudioSilentMode() ;
	public static native void 	leaveAudioSilentMode() ;
	public static native void 	initNativeContext(Object _ctx);
	public static native void 	initNativeContextDisableSound(Object _ctx);	
	public static native void	abort();
	
	/**
	 * Creates the shared instance on the first call; later calls return that same object.
	 */
	public static BQJNIHelper getInstance() {
		if(self == null){
			self = new BQJNIHelper();
		}
		return self;
	}
	public static void setContext(Activity act) {
		getInstance().initInstance(act);
	} 
	private void initInstance(Activity act)
	{
		// アクティビティ参照の保存
		activity = act;
		
		// オーディオマネージャ参照の保存
		audioSvc = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		
		// 出力参照の保存
		try {
			vibratorSvc = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
		}
		catch (Exception e) {
			// A failed lookup leaves vibratorSvc null, which makes vibrate return without doing
			// anything.
			vibratorSvc = null;
		}	
		
		// Runs last because it reads audioSvc through getAudioSvc, which needs the field assigned
		// above.
		initAudioState();
	}
	/*
	 * オーディオ設定に関する
	 */
	public static AudioManager getAudioSvc() {
		return getInstance().audioSvc;
	}
	public static float getAudioMasterVolume()
	{
		int cur_vol = getAudioSvc().getStreamVolume(AudioManager.STREAM_MUSIC);
		int max_vol = getAudioSvc().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			
		/* 消音中と判定 */
		if(0 == cur_vol) { return 0.0f; }
			
		// Returns a percentage; e.g. volume 5 of a maximum of 15 gives (5 / 15.0) * 100, about
		// 33.3.
		return (cur_vol / (float)max_vol) * 100;
	}
	public static int getAudioSampleRate() {
		if (null == self) { return -1; }
		return self.audioSampleRate;
	}
	public static int getAudioSampleBufSize() {
		if (null == self) { return -1; }
		return self.audioSampleBufSize;
	}
	
	
	
	
	public static boolean isAudioSilentMode() {
		return (AudioManager.RINGER_MODE_SILENT == getAudioSvc().getRingerMode()) ? true : false;
	}
	
	public void initAudioState() {
		AudioManager audioSvc = getAudioSvc();
		lastAudioVolume = audioSvc.getStreamVolume(AudioManager.STREAM_MUSIC);
		lastAudioRingMode = audioSvc.getRingerMode();

		// getProperty はリフレクションで取得する
		Method method;
		try {
			// If the lookup throws, the method returns early and sample rate and buffer size keep
			// their earlier values, initially -1.
			method = audioSvc.getClass().getMethod( "getProperty", String.class );
			if(method == null) { return; }	
		}
		catch (Exception e) {
			return;
		}
		
		try {
			String samp_rate_raw = (String)method.invoke(audioSvc, "android.media.property.OUTPUT_SAMPLE_RATE");
			// A null result keeps the previous value; non-numeric text throws
			// NumberFormatException and the catch resets the field to -1.
			if (null != samp_rate_raw){ audioSampleRate = Integer.parseInt(samp_rate_raw);  }	
		}
		catch(Exception e) {
			audioSampleRate = -1;
		}
		try {
			String buff_size_raw = (String)method.invoke(audioSvc, "android.media.property.OUTPUT_FRAMES_PER_BUFFER");
			if (null != buff_size_raw) { audioSampleBufSize = Integer.parseInt(buff_size_raw);	}
		}
		catch (Exception e) { 
			audioSampleBufSize = -1; 
		}
	}
	public static Activity getActivity() {
		return getInstance().activity;
	}
	/*
	 * 出力関連
	 */
	public static int getAudioOutputDevice () {
		// Builds a bit mask from one output-route bit plus 0x4000 when the ringer is not silent;
		// e.g. a wired headset with the ringer not silent gives 0x2000000 | 0x4000 = 0x2004000.
		int out_device = 0;
		
		/* ヘッドフォンの接続状況をチェック */
		if(true == getAudioSvc().isWiredHeadsetOn() || true == getAudioSvc().isBluetoothA2dpOn()) {
			out_device |= 0x2000000;	// ヘッドフォン
		}
		else {  out_device |= 0x1000000; }	// スピーカー
		
		/* タッチ音が有効かどうかをチェック */
		if(AudioManager.RINGER_MODE_SILENT != getAudioSvc().getRingerMode()) {
			out_device |= 0x4000;
		}
		
		return out_device;
	}
	
	/*
	 * バイブ関連
	 */
	public static void vibrate(final int _Count, final int _Inteval) {		
		if(null == self || null == self.vibratorSvc) { return; }
		
		// The pattern is built and played on the UI thread, so this method returns at once.
		self.activity.runOnUiThread(new Runnable() {
			public void run() {
				try{ 
					// The pattern has no lead delay, then _Count pulses (at least one) of at least
					// 100 ms on, with as long off between them, played once.
					long vib_param[] = new long[Math.max(_Count, 1) * 2];
					// Index 0 stays 0; e.g. _Count 3 and _Inteval 50 give [0,100,100,100,100,100],
					// ending with one trailing off period.
					java.util.Arrays.fill(vib_param, 1, vib_param.length, Math.max(_Inteval, 100));
					self.vibratorSvc.vibrate(vib_param, -1);
				}catch(Exception e){} 
			}
		});
	}
	public static Object getSystemServiceWXP(String name) {
		// Returns null until setContext has stored an activity.
		if(!isInitialized()) { 
		    return null; 
		}
		return self.activity.getSystemService(name);
	}
	/*
	 * ステータス
	 */
	public static boolean isInitialized() {
		if (null == self) { return false; }
        else { return (null != self.activity) ? true : false; }
	}
	/*
	 * SharedPreferences
	 * String : 文字列
	 */
	public static void setStringForKey(String _key, String _val) {
		// Uses self.activity directly, so setContext must have run first; commit writes the value
		// synchronously.
		PreferenceManager.getDefaultSharedPreferences(self.activity).edit().putString(_key, _val).commit();
	}
	
	/*
	 * サウンドステートレシーバ関係
	 */
	@SuppressLint("DefaultLocale")
	public static boolean isSoundStateRecieverMapped() {
		if (self == null) { return false; }
		
		/* 確認済みのとき */
		if (true == self.isSSRChecked) { return self.isSSRMapped; }
		
		/* 未確認のとき、フラグを立てたのちマニフェストに自クラスの指定があるか確認 */
		self.isSSRChecked = true;
		// The checked flag is set before the lookup, so a missing package, an empty receiver list
		// or no match is cached as false and never retried.
		self.isSSRMapped  = false;
		Activity activity = self.activity;
		PackageInfo pkg;
		
		try {
			pkg = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_RECEIVERS);
			if  (null == pkg || null == pkg.receivers)  { return false; }								
		} 
		catch (PackageManager.NameNotFoundException e) 		 { return false; }
		for(ActivityInfo act : pkg.receivers) {
			// Receivers are matched on the fully qualified class name, ignoring case.
			if(act.name.equalsIgnoreCase(SoundStateReceiver.class.getName())) {
				self.isSSRMapped = true;
				return true;
			}
		}	
		return false;
	}	
}
