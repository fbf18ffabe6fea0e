/*
 * Keeps BQJNIHelper's stored ringer mode and music volume up to date and signals silent-mode
 * transitions. It ignores broadcasts until BQJNIHelper is initialized. On a ringer change it saves
 * the new mode and reports only moves into or out of silent. On a volume change it stores the
 * STREAM_MUSIC level when it differs. ringerModeToStr names a ringer code for display.
 */
package jp.co.zenledex.bisque.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

// ===========================================================================
// サウンド変更
// ===========================================================================
public class SoundStateReceiver extends BroadcastReceiver
{
    public static String ringerModeToStr(int ringerMode)
    {
        switch(ringerMode)
        {
          case AudioManager.RINGER_MODE_SILENT:
            return "RINGER_MODE_SILENT";
          case AudioManager.RINGER_MODE_VIBRATE:
            return "RINGER_MODE_VIBRATE";
          case AudioManager.RINGER_MODE_NORMAL:
            return "RINGER_MODE_NORMAL";
        }
        // Codes outside the three AudioManager modes keep their number: 7 gives "UNKNOWN<7>".
        return "UNKNOWN<" + ringerMode + ">";
    }

    public SoundStateReceiver()
    {
        super();
    }

    /* (非 Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // 初期化済みかチェック
        if (!BQJNIHelper.isInitialized())
        {
            return;
        }

        // カスタムレシーバ（サイレントモード確認）
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (intent.getAction().equals("android.media.RINGER_MODE_CHANGED")) {
            int ls = BQJNIHelper.getLastAudioRingMode();
            int cs = am.getRingerMode();
            // The new mode is saved before the comparison, so the stored value stays current even
            // when no transition fires; ls still holds the previous mode.
            BQJNIHelper.setLastAudioRingMode(cs);
            // Example: NORMAL to VIBRATE triggers neither call, VIBRATE to SILENT calls
            // enterAudioSilentMode, and SILENT to NORMAL calls leaveAudioSilentMode.
            if (ls != AudioManager.RINGER_MODE_SILENT && cs == AudioManager.RINGER_MODE_SILENT) {
                BQJNIHelper.enterAudioSilentMode();
            }
            else if (ls == AudioManager.RINGER_MODE_SILENT && cs != AudioManager.RINGER_MODE_SILENT) {
                BQJNIHelper.leaveAudioSilentMode();
            }
        }
        else if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
            int lv = BQJNIHelper.getLastAudioVolume();
            int cv = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The volume is only stored; unlike a ringer change, no enter or leave call follows.
            if (lv != cv)
            {
                BQJNIHelper.setLastAudioVolume(cv);
            }
        }
    }
}
