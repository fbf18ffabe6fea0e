package com.linecorp.game.commons.android;

public class Log {
	public static final int DEBUG = 3;
	
	public static final int ERROR = 6;
	
	public static final int INFO = 4;
	
	public static final int NONE = 8;
	
	public static int mLoggingLevel = NONE;
	
	public static void setLoggingLevel(int level) {
		mLoggingLevel = level;
	}
	
	/**
	 * 
	 * @param tag
	 * @param debugLevel
	 */
	public static void setDebugLevel(String tag, String debugLevel) {
		android.util.Log.i(tag, "Set Debug Level: " + debugLevel);
		
		int loggingLevel;
		
		if ("HIGH".equalsIgnoreCase(debugLevel)) { // all
			loggingLevel = DEBUG;
		} else if ("MIDDLE".equalsIgnoreCase(debugLevel)) { // ignore debug
			loggingLevel = INFO;
		} else if ("LOW".equalsIgnoreCase(debugLevel)) { // only error
			loggingLevel = ERROR;
		} else {
			// NONE or "" turns logging off; any other value leaves the current level unchanged
			if ("NONE".equalsIgnoreCase(debugLevel)
					|| "".equalsIgnoreCase(debugLevel)) {
				android.util.Log.i(tag, "DON'T DISPLAY DEBUG LOG. debugLevel: " + debugLevel);
				setLoggingLevel(NONE);
			}
			return;
		}
		
		setLoggingLevel(loggingLevel);
	}
	
	/**
	 * @param tag 로그의 꼬리표를 지정합니다.
	 * @param msg 로그를 보낼 메세지입니다.
	 * @return 로그가 베이스 로그에 기록됬는지 여부를 나타냅니다.
	 * @see android.util.Log#d(String, String)
	 */
	public static int d(String tag, String msg) {
		int r = -1;
		if (isLoggable(tag, DEBUG)) {
			// caller of this method
			StackTraceElement element = new Throwable().getStackTrace()[1];
			StringBuilder sb = new StringBuilder();
			sb.append("[").append(element.getMethodName())
					.append(":").append(Integer.valueOf(element.getLineNumber()))
					.append("] ")
					.append(msg);
			r = android.util.Log.d(tag, sb.toString());
		}
		return r;
	}
	
	public static int d(String tag, String msg, Throwable e) {
		int r = -1;
		if (isLoggable(tag, DEBUG)) {
			StackTraceElement element = e.getStackTrace()[0];
			StringBuilder sb = new StringBuilder();
			sb.append("[").append(element.getMethodName())
					.append(":").append(Integer.valueOf(element.getLineNumber()))
					.append("] ")
					.append(msg);
			r = android.util.Log.d(tag, sb.toString(), e);
		}
		return r;
	}
	
	/**
	 * 
	 * @param tag 로그의 꼬리표를 지정합니다.
	 * @param msg 로그를 보낼 메세지입니다.
	 * @return 로그가 베이스 로그에 기록됬는지 여부를 나타냅니다.
	 * @see android.util.Log#e(String, String)
	 */
	public static int e(String tag, String msg) {
		int r = -1;
		if (isLoggable(tag, ERROR)) {
			StackTraceElement element = new Throwable().getStackTrace()[1];
			StringBuilder sb = new StringBuilder();
			sb.append("[").append(element.getMethodName())
					.append(":").append(Integer.valueOf(element.getLineNumber()))
					.append("] ")
					.append(msg);
			r = android.util.Log.e(tag, sb.toString());
		}
		return r;
	}
	
	public static int e(String tag, String msg, Throwable e) {
		int r = -1;
		if (isLoggable(tag, ERROR)) {
			StackTraceElement element = e.getStackTrace()[0];
			StringBuilder sb = new StringBuilder();
			sb.append("[").append(element.getMethodName())
					.append(":").append(Integer.valueOf(element.getLineNumber()))
					.append("] ")
					.append(msg);
			r = android.util.Log.e(tag, sb.toString(), e);
		}
		return r;
	}
	
	public static void flood(String tag, String msg) {
		if (tag == null || msg == null)
			return;
		int p = 900;
		for (int i = 0; i <= msg.length() / p; i++) {
			int start = i * p;
			int end = (i + 1) * p;
			end = end > msg.length() ? msg.length() : end;
			d(tag, msg.substring(start, end));
		}
	}
	
	/**
	 * @param tag 로그의 꼬리표를 지정합니다.
	 * @param msg 로그를 보낼 메세지입니다.
	 * @return 로그가 베이스 로그에 기록됬는지 여부를 나타냅니다.
	 * @see android.util.Log#i(String, String)
	 */
	public static int i(String tag, String msg) {
		int r = -1;
		if (isLoggable(tag, INFO)) {
			StackTraceElement element = new Throwable().getStackTrace()[1];
			StringBuilder sb = new StringBuilder();
			sb.append("[").append(element.getMethodName())
					.append(":").append(Integer.valueOf(element.getLineNumber()))
					.append("] ")
					.append(msg);
			r = android.util.Log.i(tag, sb.toString());
		}
		return r;
	}
	
	public static int i(String tag, String msg, Throwable e) {
		int r = -1;
		if (isLoggable(tag, INFO)) {
			StackTraceElement element = e.getStackTrace()[0];
			StringBuilder sb = new StringBuilder();
			sb.append("[").append(element.getMethodName())
					.append(":").append(Integer.valueOf(element.getLineNumber()))
					.append("] ")
					.append(msg);
			r = android.util.Log.i(tag, sb.toString(), e);
		}
		return r;
	}
	
	public static boolean isLoggable(String tag, int level) {
		return level >= mLoggingLevel;
	}
}
