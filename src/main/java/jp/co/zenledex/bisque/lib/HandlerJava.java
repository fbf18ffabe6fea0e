/*
 * Holds one process-wide set of Activity, UI Handler and GLSurfaceView so other code can move work
 * between threads. runOnUIThread posts a Runnable to the Handler, and runOnGLThread queues it on
 * the GL view's render thread. getInstance returns null until initialize runs, and each initialize
 * replaces the whole instance. The enable checks only report whether the matching field is
 * non-null. Callers should test them before posting, because the run methods dereference the field
 * without a check.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;

// ===========================================================================
// Handler 管理クラス
// ---------------------------------------------------------------------------
public class HandlerJava {
	// ---------------------------------------------------------------------------
	// フィールド領域
	// ---------------------------------------------------------------------------
	// ハンドラー
	public Handler		m_handler = null;
	// Activity
	public Activity	m_activity = null;
	// サーフェスビュー
	public GLSurfaceView	m_surfaceview = null;

	// ---------------------------------------------------------------------------
	// 初期化メソッド
	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------
	// シングルトン
	// ---------------------------------------------------------------------------
	public static HandlerJava m_instance = null;
	/**
	 * Returns null until initialize has been called.
	 */
	public static HandlerJava getInstance(){
		return m_instance;
	}
	public static void initialize(Activity activity, Handler handler, GLSurfaceView surfaceview){
		m_instance = new HandlerJava();
		m_instance.m_handler = handler;
		m_instance.m_activity = activity;
		m_instance.m_surfaceview = surfaceview;
	}

	// ---------------------------------------------------------------------------
	// 実処理メソッド
	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------
	/** UIスレッドが起動しているかどうかを確認 */
	public boolean enableRunOnUIThread(){
		if(this.m_handler != null){
			return true;
		}
		return false;
	}

	// ---------------------------------------------------------------------------
	/** UIスレッドを起動 */
	public void runOnUIThread(Runnable runner){
		// A null m_handler throws NullPointerException here; enableRunOnUIThread reports that case
		// beforehand.
		this.m_handler.post(runner);
	}

	// ---------------------------------------------------------------------------
	/** GLスレッドが起動しているかどうかを確認 */
	public boolean enableRunOnGLThread(){
		if(this.m_surfaceview != null){
			return true;
		}
		return false;
	}

	// ---------------------------------------------------------------------------
	/** GLスレッドを起動 */
	public void runOnGLThread(Runnable runner){
		// queueEvent runs the Runnable on the GLSurfaceView's renderer thread; a null
		// m_surfaceview throws here, which enableRunOnGLThread reports beforehand.
		this.m_surfaceview.queueEvent(runner);
	}

	// ---------------------------------------------------------------------------
	/** アクティビティを取得 */
	public Activity getActivity(){
		return this.m_activity;
	}
}
