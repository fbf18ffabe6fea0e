/*
 * Shows an Android Toast on a stored Activity. Two small enums carry int codes that set its
 * position and its duration. Callers pass the enums directly or convert ints with toEnum, which
 * returns TOP or SHORT for any code that matches no constant.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

// ===========================================================================
// Toast 表示クラス
// ---------------------------------------------------------------------------
/*
 toastを表示するためのクラス。
 */
// ---------------------------------------------------------------------------
public class DRToast {
	// ---------------------------------------------------------------------------
	/** 表示位置定義 */
	public enum ANCHOR_POS {
		TOP(0),
		CENTER(1),
		BOTTOM(2);

		public int m_value = 0;
		private ANCHOR_POS(int value){ m_value = value; }

		/**
		 * Linear search over the constants: toEnum(1) gives CENTER, while toEnum(7) matches
		 * nothing and falls through to TOP.
		 */
		static public ANCHOR_POS toEnum(int value) {
			for(ANCHOR_POS e: ANCHOR_POS.values()) {
				if(e.getValue() == value) return e;
			}
			return TOP;
		}

		public int getValue(){ return m_value; }
	}

	/** 表示時間定義 */
	public enum SHOW_TIME {
		SHORT(0),
		LONG(1);

		public int m_value = 0;
		private SHOW_TIME(int value){ m_value = value; }

		/**
		 * Same lookup as ANCHOR_POS.toEnum: toEnum(1) gives LONG, and any other code, such as 5,
		 * gives SHORT.
		 */
		static public SHOW_TIME toEnum(int value) {
			for(SHOW_TIME e: SHOW_TIME.values()) {
				if(e.getValue() == value) return e;
			}
			return SHORT;
		}

		public int getValue(){ return m_value; }
	}

	// ---------------------------------------------------------------------------
	// Activity
	public Activity m_context = null;

	// ===========================================================================
	/**
	 * CTOR
	 * Toast を生成するにはコンテキスト（Activity）が必要
	 */
	public DRToast(Activity context) {
		m_context = context;
	}

	// ---------------------------------------------------------------------------
	/**
	 * メッセージを説明見出しに表示
	 * @param	message	表示メッセージ
	 * @return	なし
	 * 
	 * UIThread から呼び出すこと
	 */
	public void showMessage(String message, ANCHOR_POS anchorPos, SHOW_TIME showTime)
	{
		// Only LONG selects LENGTH_LONG; SHORT keeps the short duration.
		int duration = Toast.LENGTH_SHORT;
		if(showTime == SHOW_TIME.LONG)
		{
			duration = Toast.LENGTH_LONG;
		}
		Toast toast = Toast.makeText(m_context, message, duration);
		// Each gravity uses zero offsets, so the toast sits flush at the chosen edge or in the
		// centre. A null anchorPos makes this switch throw NullPointerException before the toast
		// is shown.
		switch (anchorPos) {
			case TOP:		toast.setGravity(Gravity.TOP, 0, 0);break;
			case CENTER:	toast.setGravity(Gravity.CENTER, 0, 0);break;
			case BOTTOM:	toast.setGravity(Gravity.BOTTOM, 0, 0);break;
			default:		toast.setGravity(Gravity.TOP, 0, 0);break;
		}
		toast.show();
	}
}
