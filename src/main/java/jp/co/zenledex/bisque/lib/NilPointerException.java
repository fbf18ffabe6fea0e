/*
 * Plain unchecked exception whose four constructors only pass the message and cause on to
 * RuntimeException.
 */
package jp.co.zenledex.bisque.lib;

/**
 * BQ使用者向けの例外処理クラス
 */
public class NilPointerException extends RuntimeException{
	public NilPointerException() {
		super();
	}
	
	public NilPointerException(String msg) {
		super(msg);
	}

	public NilPointerException(String msg, Throwable ex) {
		super(msg, ex);
	}
	
	public NilPointerException(Throwable ex) {
		super(ex);
	}

}
