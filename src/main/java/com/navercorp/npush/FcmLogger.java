/*
 * Static logging helper for the push code in which every method except m is silent unless
 * DEBUG_MODE is true. The d, i, w and e variants also append the formatted line to a daily file on
 * external storage, while v, debug, verbose, warn and error go to logcat only. File writes are
 * queued as tasks and run in order on a single prestarted background thread, so callers do not
 * block on disk I/O.
 */
package com.navercorp.npush;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FcmLogger {

	public static boolean DEBUG_MODE = false;

	public static final int THREAD_POOL_SIZE = 1;
	public static BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
	public static ThreadPoolExecutor excutor = null;

	static {
		// One core thread equals the maximum and the queue is unbounded, so tasks run one at a
		// time in submission order; the 30-second keep-alive does not apply to core threads by
		// default.
		excutor = new ThreadPoolExecutor(THREAD_POOL_SIZE, THREAD_POOL_SIZE,
				30L, TimeUnit.SECONDS, queue);
		// Prestarting matters because writeLogToFile offers tasks straight to the queue instead of
		// calling execute, and only an already running worker takes them from it.
		excutor.prestartAllCoreThreads();
	}

    public static void m(String tag, String message){
    	// This logs at info level whatever DEBUG_MODE is, and it never writes to the file.
    	Log.i(tag, message);
    }
    public static void d(String tag, String str) {

        if(isDebugMode()) {
        	str = formatLog(str);
        	Log.d(tag, str);
        	writeLogToFile("[D]" + str);
        }
    }
    
    public static void v(String str) {

        if(isDebugMode())
        {
        	str = formatLog(str);
        	Log.v("NPUSH_FCM", str);
        }
    }
    
    public static void d(String str) {

        if(isDebugMode()) {
        	str = formatLog(str);
        	Log.d("NPUSH_FCM", str);
        	writeLogToFile("[D]" + str);
        }
    }
    
    public static void i(String str) {

        if(isDebugMode()) {
        	str = formatLog(str);
        	Log.i("NPUSH_FCM", str);
        	writeLogToFile("[I]" + str);
        }
    }
    
    public static void w(String str) {

        if(isDebugMode()) {
        	str = formatLog(str);
        	Log.w("NPUSH_FCM", str);
        	writeLogToFile("[W]" + str);
        }
    }
    
    public static void e(String str) {

        if(isDebugMode()) {
        	str = formatLog(str);
        	Log.e("NPUSH_FCM", str);
        	writeLogToFile("[E]" + str);
        }
    }
    
    public static void debug(String str) {

        if(isDebugMode())
        {
        	str = formatLog(str);
        	Log.d("NPUSH_FCM", str);
        }
    }
    
    public static void verbose(String str) {

        if(isDebugMode())
        {
        	str = formatLog(str);
        	Log.v("NPUSH_FCM", str);
        }
    }
    
    public static void warn(String str) {

        if(isDebugMode())
        {
        	str = formatLog(str);
        	Log.w("NPUSH_FCM", str);
        }
    }
    
    public static void error(String str) {

        if(isDebugMode())
        {
        	str = formatLog(str);
        	Log.e("NPUSH_FCM", str);
        }
    }
    
	public static boolean isDebugMode() {
    	return DEBUG_MODE;
    }    

    public static void writeLogToFile(final String finalLog) {
    	
    	// Nothing is queued when external storage is not mounted, so the line is dropped.
    	if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		return;
    	}
    	
    	queue.offer(new Runnable() {
			
			public void run() {
				
				File baseDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "NPUSH");
				// mkdirs is attempted whenever the folder is not writable, which includes when it
				// does not exist yet; the isDirectory check then stops the task if creation
				// failed.
				if(!baseDir.canWrite()) {
					baseDir.mkdirs();
				}
				
				if(!baseDir.isDirectory()) {
					return;
				}
				
				File parentDir = new File(baseDir.getAbsolutePath(), "FCM");
				if(!parentDir.canWrite()) {
					parentDir.mkdirs();
				}
				
				if(parentDir.canWrite()) {
					// Each device model and day gets one file, opened in append mode so that lines
					// from the same day accumulate; the try-with-resources closes the stream after
					// each line.
					File file = new File(parentDir,
							Build.MODEL + new SimpleDateFormat("_yyyy_MM_dd").format(new Date()) + ".txt");
					
					try (FileOutputStream fileOutputStream = new FileOutputStream(file, true)) {
						String str = finalLog + "\n";
						fileOutputStream.write(str.getBytes());
					} catch (IOException e) {
						Log.e("NPUSH_FCM", "Could not write filen", e);
					}
				}

			}
		});
    }
    
    public static String formatLog(String str) {
    	
    	StringBuilder sb = new StringBuilder();
    	// This produces "HH:mm:ss.SSS [threadId] message", where the id is that of the thread
    	// calling the logger, not the file writer.
    	sb.append(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()));
    	sb.append(" [");
    	sb.append(Thread.currentThread().getId());
    	sb.append("] ");
    	sb.append(str);
    	
    	return sb.toString();
    }
    
    public static String getStringFromThrowable(Throwable t)
    {
    	StringWriter stringWriter = new StringWriter();
    	t.printStackTrace(new PrintWriter(stringWriter));
    	return stringWriter.toString();
    }
    
    public static void e(Throwable throwable) { 	
    	e(getStringFromThrowable(throwable));
    }
    
    public static void e(String message, Throwable throwable) {

        StringBuilder builder = new StringBuilder();
        // The message and stack trace are separated by a newline and logged through e(String), so
        // in debug mode they also reach the file.
        builder.append(message).append("\n");
        builder.append(getStringFromThrowable(throwable));
        e(builder.toString());
    }
    
    public static void error(String message, Throwable throwable) {

        StringBuilder builder = new StringBuilder();
        // Unlike e(String, Throwable), no separator is added, and the result goes through
        // error(String), which logs to logcat only.
        builder.append(message);
        builder.append(getStringFromThrowable(throwable));
        error(builder.toString());
    }
}
