/*
 * Binds four native methods to the library loaded at class initialization; AES128 and AES256 take
 * key material from them.
 */
package com.linecorp.game.commons.android;

import android.content.Context;

public final class Lspg {
	
	static {
		System.loadLibrary("line-game-commons-android");
	}
	
	public static native byte[] g16bk(String key);
	
	public static native byte[] gk(Context ctx, int keyId);
	
	public native static String getKey();

	public native static byte[] getSeed();
}
