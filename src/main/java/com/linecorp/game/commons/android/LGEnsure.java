/*
 * Provides static helpers for null values and debug output. optional wraps a value in a Guava
 * Optional, assertNotNull throws on null, notNull swaps in a default and logs a stack trace, and
 * logParams logs name/value pairs.
 */
package com.linecorp.game.commons.android;

import com.google.common.base.Optional;

import javax.annotation.Nullable;

public class LGEnsure {
	public static final String TAG = LGEnsure.class.getName();
	private static final class NotNullActed extends Exception {
		public static final long serialVersionUID = 2531593815240247121L;
	}
	
	public static final <T> Optional<T> optional(T any) {
		return any != null ? Optional.of(any) : Optional.<T>absent();
	}
	
	public static final <T> T assertNotNull(@Nullable T any) {
		if(any == null) {
			// An Error needs no throws clause, so callers such as the SafeCacheManager constructor
			// fail without catching it.
			throw new Error("non null assert failed!");
		}
		return any;
	}
	
	public static void logParams(String tag, String funcName, Object... params) {
		
		if(params.length % 2 == 1) {
			Log.e(TAG, "impair number of parameters!");
		}
		
		StringBuilder message = new StringBuilder("===")
				.append(funcName + " - logging params:\n");
		
		// Reads pairs; an odd trailing argument is skipped, so ("a", 1, "b") logs only "a: 1".
		for(int i = 0; i + 1 < params.length; i += 2) {
			message.append(params[i])
					.append(": ")
					.append(params[i + 1])
					.append("\n");
		}
		Log.d(tag, message.append("===").toString());
		
	}
	
	public static final <T> T notNull(@Nullable T any, T replacement) {
		if(any != null) {
			return any;
		}
		
		// NotNullActed is built only so the log carries the caller's stack trace.
		Log.e(TAG, "null value replaced with default value: " + replacement, new NotNullActed());
		return replacement;
	}
}
