/*
 * Stores string records as files under a ".growthy" folder in the app's internal files directory,
 * grouped into one inbox subfolder per UTC day. save writes each record to
 * inbox/<yyyy-MM-dd>/<timestamp>.bin. stage renames the whole inbox into tmp/<millis>, creates a
 * fresh empty inbox and returns the staged path. read collects the contents of the .bin files
 * under a path, purge deletes a path, and restore/restoreAll move staged day folders back into the
 * inbox. expire drops inbox day folders older than EXPIRE_DAYS. The constructor must create the
 * folders first, because the public methods use mInbox and mTemp directly.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;

import com.linecorp.game.commons.android.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class GrowthyStorage {
	public static final String TAG = GrowthyStorage.class.getName();
	
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final int EXPIRE_DAYS = 7;
	public static final String INBOX = "inbox";
	public static final String SUFFIX = ".bin";
	public static final String STORAGE_ROOT = ".growthy";
	public static final String TEMP = "tmp";

	/**
	 * Points at the live inbox; stage renames the old folder away and then replaces this with a
	 * newly created one.
	 */
	public File mInbox;
	public File mRoot;
	public File mTemp;

	public TimeZone mTimeZone;

	public Context mContext;

	public GrowthyStorage(Context context) {
		Log.d(TAG, "starting...");

		mContext = context;
		mTimeZone = TimeZone.getTimeZone("UTC");
		setup();

		Log.d(TAG, "finished");
	}

	/**
	 * Deletes depth-first: the children go before their directory, because File.delete fails on a
	 * directory that is not empty.
	 */
	private void deleteRecursive(File f) {

		Log.d(TAG, "deleteRecursive: "+f.toString());

		if (f.isDirectory()) {

			for (File ch : f.listFiles()) {
				deleteRecursive(ch);
			}
		}

		Log.d(TAG, "deleting "+f.toString()); 

		f.delete();
	}

	/**
	 * Resolves the folder once and caches it. A plain file already holding the name is deleted so
	 * that a directory can be made there; getRootDir and getTempDir follow the same pattern.
	 */
	private File getInboxDir() {
		if (mInbox == null) {
			mInbox = new File(getRootDir(), INBOX);
			Log.d(TAG, "init inbox dir: " + mInbox.toString());

			if((mInbox.exists()) && mInbox.isFile()){
				Log.d(TAG, "deleting: " + mInbox.toString());

				mInbox.delete();
			}

			if(!mInbox.exists()){
				Log.d(TAG, "creating inbox dir: " + mInbox.toString());
				mInbox.mkdir();
			}
		}

		Log.d(TAG, "getInboxDir: " + mInbox.toString());
		return mInbox;
	}

	private File getRootDir() {
		if (mRoot == null) {
			mRoot = new File(mContext.getApplicationContext().getFilesDir().getAbsolutePath(), STORAGE_ROOT);
			Log.d(TAG, "init root dir: " + mRoot.toString());

			if((mRoot.exists()) && mRoot.isFile()){
				Log.d(TAG, "deleting: " + mRoot.toString());

				mRoot.delete();
			}

			if(!mRoot.exists()){
				Log.d(TAG, "creating root dir: " + mRoot.toString());
				mRoot.mkdir();
			}
		}

		Log.d(TAG, "getRootDir: " + mRoot.toString());
		return mRoot;
	}

	private File getTempDir() {
		if (mTemp == null) {
			mTemp = new File(getRootDir(), TEMP);
			Log.d(TAG, "init temp dir: " + mTemp.toString());

			if((mTemp.exists()) && mTemp.isFile()){
				Log.d(TAG, "deleting: " + mTemp.toString());

				mTemp.delete();
			}

			if(!mTemp.exists()){
				Log.d(TAG, "creating temp dir: " + mTemp.toString());
				mTemp.mkdir();
			}

		}

		Log.d(TAG, "getTempDir: " + mTemp.toString());
		return mTemp;
	}

	/**
	 * Appends to strs the text of each .bin file directly inside f, and of subdirectories too when
	 * recursively is true. A path that is missing or not a directory adds nothing. The order
	 * follows listFiles, which guarantees none.
	 */
	private void read(List<String> strs, File f, final boolean recursively) throws IOException {
		if (f.exists() && f.isDirectory()) {
			File[] files = f.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					// Directories must pass the filter while recursing, or the descent below would
					// never see them.
					if (recursively && new File(dir, filename).isDirectory()) {
						return true;
					}
					else if (filename.endsWith(SUFFIX)) {
						return true;
					}

					return false;
				}
			});

			if (files == null) {
				return;
			}

			for (File _f : files) {

				if (_f.isDirectory()) {

					if (recursively) {
						read(strs, _f, recursively);
					}

				}
				else {
					String str = readFile(_f);

					if (str != null) {
						strs.add(str);
					}
				}
			}
		}
	}

	/**
	 * Joins the lines with '\n' in the platform default charset and then drops the last newline.
	 * So "a\nb\n" and "a\nb" both read as "a\nb", "\r\n" endings become "\n", and an empty file
	 * gives "".
	 */
	private String readFile(File f) throws IOException {
		Log.d(TAG, "readFile("+f.toString()+")");

		StringBuilder sb = new StringBuilder();		

		FileInputStream in       = new FileInputStream(f);
		BufferedReader  buff     = new BufferedReader(new InputStreamReader(in));
		String line;
		try {
			while ((line = buff.readLine()) != null) {
				sb.append(line);
				sb.append('\n');
			}
		} finally {
			buff.close();
		}

		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}

		Log.d(TAG, "readFile("+f.toString()+"):\n"+sb.toString());

		return sb.toString();
	}

	/**
	 * The root must exist first, because the inbox and temp folders are created inside it.
	 */
	private void setup() {
		getRootDir();
		getInboxDir();
		getTempDir();
	}

	public void expire() {
		Log.d(TAG, "expire starting...");
		// Taken once, so every folder is compared against the same instant.
		final Calendar today = Calendar.getInstance(mTimeZone);

		// date-named inbox folders older than EXPIRE_DAYS (or with unparsable names) are removed
		File[] old_files = mInbox.listFiles(new FileFilter() {

			@Override
			public boolean accept(File f) {
				if (!f.isDirectory()) {
					return false;
				}

				try {
					SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
					format.setTimeZone(mTimeZone);

					Date d = format.parse(f.getName());

					if (d == null) {
						return true;
					}
					else {
						Calendar cal = Calendar.getInstance(mTimeZone);
						cal.setTime(d);
						// The folder for day D expires at 00:00 UTC on day D+7: cal is D at
						// midnight plus 7 days, and today is later than that from then on.
						cal.add(Calendar.DATE, EXPIRE_DAYS);

						return today.after(cal);
					}
				}
				catch (ParseException e) {
					// A directory whose name does not parse as a date is treated as expired and
					// deleted.
					return true;
				}
			}
		});

		if (old_files == null) {
			return;
		}

		for (File f : old_files) {
			deleteRecursive(f);
		}

		Log.d(TAG, "expire finished");
	}

	public void purge(String path) {
		Log.d(TAG, "purge starting...");
		deleteRecursive(new File(path));
		Log.d(TAG, "purge finished");
	}

	/**
	 * Returns null only for a null path. Otherwise it returns a list that is empty when nothing
	 * matches, reading every .bin file at any depth below path.
	 */
	public List<String> read(String path) throws IOException {
		Log.d(TAG, "read: "+path);

		if (path == null) {
			return null;
		}

		List<String> ret = new LinkedList<String>();
		read(ret, new File(path), true);
		Log.d(TAG, "read("+path+"): returns\n"+ret.toString());

		return ret;
	}

	/**
	 * Moves each day folder inside a staged folder back into the inbox. If the inbox already has
	 * that day, the files are moved one by one; otherwise the whole folder is renamed. A path that
	 * is not a directory is left alone.
	 */
	public void restore(String path) {
		Log.d(TAG, "restore starting: " + path.toString());

		File folder = new File(path);
		if (folder.isDirectory()) {
			File[] subfolders = folder.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					if(file.isDirectory()){
						return true;
					}
					return false;
				}
			});
			if (subfolders == null) {
				return;
			}
			for(File subfolder : subfolders){
				File dst = new File(mInbox, subfolder.getName());
				if(dst.exists()){
					File[] files = subfolder.listFiles();
					for(File f : files){
						f.renameTo(new File(dst, f.getName()));
					}
				}else{
					subfolder.renameTo(dst);
				}
			}
			// Removes the staged folder along with anything still inside it, including entries
			// whose rename failed.
			deleteRecursive(folder);
		}

		Log.d(TAG, "restore finished: " + path);
	}

	public void restoreAll() {
		Log.d(TAG, "restoreAll starting...");

		// Each directory in tmp is an inbox that stage moved there.
		for(File dir : mTemp.listFiles()){
			if(dir.isDirectory()){
				restore(dir.getAbsolutePath());
			}
		}

		Log.d(TAG, "restoreAll finished.");
	}

	/**
	 * Writes str in the default charset to the folder for the UTC day of timestamp; for example,
	 * timestamp 0 becomes file "0.bin" in the epoch day's folder. A second save with the same
	 * timestamp overwrites the first.
	 */
	public void save(String str, long timestamp) throws IOException {
		Log.d(TAG, "save("+str+", "+timestamp+")");

		String filename = new Long(timestamp).toString() + SUFFIX;

		Date date = new Date(timestamp);
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		format.setTimeZone(mTimeZone);

		String foldername = format.format(date);

		File f = new File(mInbox, foldername);
		// The result is ignored, so an existing day folder is simply reused.
		f.mkdir();

		File file = new File(f, filename);

		FileOutputStream fos = new FileOutputStream(file);		

		try {
			fos.write(str.getBytes());
		} finally {
			fos.close();
		}

		Log.d(TAG, "finished save("+str+", "+timestamp+"): -> "+file.toString());
	}

	/**
	 * Moves the whole inbox into tmp/<current millis> with a single rename, so saves made after
	 * this go into a new empty inbox. Returns the staged absolute path, or null when the rename
	 * fails and the old inbox stays live.
	 */
	public String stage() {
		Log.d(TAG, "stage starting...");

		File dst = new File(mTemp, new Long(System.currentTimeMillis()).toString());

		if (mInbox.renameTo(dst)) {
			// Clearing the cache makes getInboxDir create the folder again.
			mInbox = null;
			mInbox = getInboxDir();

			Log.d(TAG, "staged inbox to "+dst.toString());

			return dst.getAbsolutePath();
		}else{
			Log.d(TAG, "failed to stage inbox("+mInbox.toString()+") into temp dir: "+dst.toString());
		}

		return null;
	}
}
