/*
 * Routes a forced-crash request to the IndependenceHandler registered through init, keeping one
 * static instance. crash passes the message to that handler's independence method. Before init,
 * crash throws IndependenceException with the same message instead. init replaces any earlier
 * instance, so only the latest handler receives crashes.
 */
package jp.co.zenledex.bisque.lib;

// ===========================================================================
// アプリケーション強制終了クラス
// ---------------------------------------------------------------------------
/*
 アプリケーションのクラッシュハンドラを設定する。
 */
// ---------------------------------------------------------------------------
public class IndependenceCrasher {
	// ---------------------------------------------------------------------------
	// フィールド領域
	// ---------------------------------------------------------------------------
	// クラッシュハンドラ
	public IndependenceHandler _target = null;
	
	// ===========================================================================
	/**
	 CTOR
	 */
	public IndependenceCrasher(IndependenceHandler target) {
		super();
		_target = target;
		// initInstance runs last, after _target is set, so an override can already use the
		// handler.
		initInstance();
	}
	
	// ===========================================================================
	/**
	 インスタンス初期化
	 */
	public void initInstance() {
	}

	// ---------------------------------------------------------------------------
	// 実処理メソッド
	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------
	/**
	 強制クラッシュ処理を行う
	 未初期化の場合は IndependenceException を投げる
	 */
	public static void crash(String msg) {
	    // Example: crash("bad state") before init throws IndependenceException("bad state"); after
	    // init it calls independence("bad state").
	    if (_instance == null) {
	        throw new IndependenceException(msg);
	    }

	    _instance.crashInternal(msg);
	}
	
	// ---------------------------------------------------------------------------
	/**
	 クラッシュ時に使用する IndependenceHandler を設定する。
	 */
	public static void init(IndependenceHandler target) {
		_instance = new IndependenceCrasher(target);
	}

	// IndependenceCrasherインスタンス
	public static IndependenceCrasher _instance = null;
	
	// ---------------------------------------------------------------------------
	/**
	 強制クラッシュ処理を行う
	 */
	public void crashInternal(String msg) {
	    // If init was given a null target, this line throws NullPointerException instead of
	    // reaching a handler.
	    _target.independence(msg);
	}
}
