/*
 * Broadcast receiver that ends the process whenever it fires, but only after BQJNIHelper reports
 * that it is initialized. It does not check the intent's action, and before initialization it
 * returns without effect.
 */
package jp.co.zenledex.bisque.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxHelper;

// ===========================================================================
// 端末のロケール変更確認
// ===========================================================================
public class LocaleChangedReceiver extends BroadcastReceiver
{
    public LocaleChangedReceiver()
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

        // プロセス終了
        Cocos2dxHelper.terminateProcess();
    }
}
