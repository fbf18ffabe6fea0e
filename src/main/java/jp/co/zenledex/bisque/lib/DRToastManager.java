/*
 * Static front end that lets any thread request a toast. initialize builds a single instance
 * holding a Handler and a DRToast made from the Activity. showMessage turns int codes into the
 * DRToast enums and posts the display to that Handler. Calls made before initialize are dropped
 * without effect. Calling initialize again replaces the instance.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.os.Handler;

/** toastを表示するためのクラス。 */
public class DRToastManager {
	// ---------------------------------------------------------------------------
	// フィールド領域
	// ---------------------------------------------------------------------------
	// ハンドラー
	public Handler m_handler = null;
	// toastオブジェクト
	public DRToast m_toast = null;

	// ---------------------------------------------------------------------------
	// 初期化メソッド
	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------
	// シングルトン
	// ---------------------------------------------------------------------------
	public static DRToastManager m_instance = null;
	public static void initialize(Activity activity, Handler handler)
	{
		m_instance = new DRToastManager();
		m_instance.m_handler = handler;
		m_instance.m_toast = new DRToast(activity);
	}

	// ---------------------------------------------------------------------------
	// 実処理メソッド
	// ---------------------------------------------------------------------------
	/**
	 * メッセージを説明見出しに表示
	 * @param	messageValue	表示メッセージ
	 * @param	anchorPosValue		Toastの表示位置
	 * @param	showTiemValue		Toast表示時間
	 * @return	なし
	 */
	public static void showMessage(final String messageValue,
		int anchorPosValue, int showTiemValue){
		// m_instance が空の場合はなにもしない
		if(m_instance == null){ return; }

		//ANCHOR_POS型に変換
		final DRToast.ANCHOR_POS anchorValue = DRToast.ANCHOR_POS.toEnum(anchorPosValue);
		// Unknown codes fall back to the enum defaults: showMessage(msg, 5, 9) shows a short toast
		// at the top.
		final DRToast.SHOW_TIME showTimeValue = DRToast.SHOW_TIME.toEnum(showTiemValue);
		//メッセージを説明見出しに表示
		m_instance.m_handler.post(new Runnable() {
			// The Runnable reads m_instance when it runs, not when it is posted, so a
			// re-initialize in between sends the toast through the new DRToast.
			@Override
			public void run() {
				//theToastマネージャメッセージを説明見出しに表示
				m_instance.m_toast.showMessage(messageValue, anchorValue, showTimeValue);
			}
		});
	}
}
