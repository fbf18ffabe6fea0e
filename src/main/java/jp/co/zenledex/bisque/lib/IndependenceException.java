/*
 * Unchecked exception whose two cause-taking constructors call BQJNIHelper.abort while it is being
 * built. The no-argument and message-only constructors just build the exception.
 */
package jp.co.zenledex.bisque.lib;

/**
 * アラートを表示しない独自のアプリケーションの例外クラス
 */
public class IndependenceException extends RuntimeException {
	public IndependenceException() {
		super();
	}

	public IndependenceException(String msg) {
		super(msg);
	}

	public IndependenceException(String msg, Throwable ex) {
		super(msg, ex);
		destruct();
	}

	public IndependenceException(Throwable ex) {
		super(ex);
		destruct();
	}

	public void destruct() {			
		// stop application
		BQJNIHelper.abort();
	}
}
