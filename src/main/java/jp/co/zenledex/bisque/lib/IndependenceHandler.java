/*
 * Single-method callback; BQGameActivity implements it by throwing IndependenceException.
 */
package jp.co.zenledex.bisque.lib;

/**
 * クラッシュハンドラ: IndependenceCrasher.crash から呼ばれ、アプリケーションを強制終了させる。
 */
public interface IndependenceHandler {
	public void independence(String msg);
}
