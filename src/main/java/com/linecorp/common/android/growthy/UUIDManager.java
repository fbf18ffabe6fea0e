/*
 * Keeps one process-wide device id, cached in static `mUUID` and persisted as AES256-encrypted
 * JSON in a file under external storage. `get` returns the cache or falls through to `init`.
 * `init` first tries to read the id from the file. If that fails, `makeAndSave` creates a random
 * hyphen-free id and writes it under a file lock. When the write fails, the cache is cleared and
 * null is returned, so a later call tries again. `generateUUID` separately derives a name-based id
 * from time, advertising id and OS release.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.os.Environment;

import com.linecorp.game.commons.android.AES256;
import com.linecorp.game.commons.android.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Utility that guarantees the permanence of UUID
 * 
 */
public class UUIDManager {
    public static final String TAG = UUIDManager.class.getName();

    final static public int MAX_RETRY_TIMES = 5;
    final static public int SLEEP_TIME_MILLISECONDS = 100;
    final static public String FNAME = "com.linecorp.trident.keychain";
    final static public String FNAME_SD_SUBDIR = "/ZW4U99SQQ3.com.linecorp.trident.shared";
    final static public String UUID_KEY = "com.linecorp.trident.uuid";
    
    final static public Object sInstanceLock = new Object();
    /**
     * Null until an id is loaded or successfully saved; a failed save resets it to null.
     */
    public static String mUUID;
    
    public static String generateUUID(Context context) {
        return generateUUID(context, -1L);
    }

    public static String generateUUID(Context context, long timestamp) {
        StringBuilder builder = new StringBuilder();
        // A negative timestamp, such as the -1 from the one-argument overload, is left out of the
        // seed.
        if (timestamp >= 0L) builder.append(timestamp);
        builder.append(System.currentTimeMillis());
        final String advertisingId = AdvertisingIdHelper.getASIdentifier(context);
        if (advertisingId != null) builder.append(advertisingId);
        builder.append(android.os.Build.VERSION.RELEASE);
        
        String uuidStr = null;
        try {
            // Produces a name-based UUID from the UTF-8 bytes of the seed, with hyphens removed,
            // giving 32 hex characters. Identical seeds give identical ids.
            uuidStr = UUID.nameUUIDFromBytes(builder.toString().getBytes("UTF-8")).toString().replaceAll("-", "");
        } catch (Exception e) {
            e.printStackTrace();
            uuidStr = null;
        }
        if (uuidStr == null) {
            // The random fallback keeps the result non-null and in the same 32-character form.
            uuidStr = UUID.randomUUID().toString().replaceAll("-", "");
        }
        return uuidStr;
    }

    /**
     * Get UUID
     * 
     * @param context Context
     * @return String of UUID
     */
    public static String get(Context context) {
        // The get path holds this lock and then the class monitor taken by the synchronized
        // `init`; calling `init` directly takes only the class monitor.
        synchronized(sInstanceLock) {
            if (mUUID == null) {
                return init(context);
            }
            return mUUID;
        }
    }
    
    /**
     * Returns the path where keychain is shared.
     * 
     * @return string representation of path
     */
    public static String getSharedKeyChainPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + FNAME_SD_SUBDIR;
    }
    
    public static synchronized String init(Context context) {
        // The re-check returns an id set by another caller while this one waited.
        if (mUUID != null) return mUUID;
        mUUID = loadFromSharedKeyChain();
        Log.d(TAG, "loadFromSharedKeyChain uuid:" + mUUID);
        if (mUUID == null) {
            mUUID = makeAndSave();
        }
        return mUUID;
    }

    /**
     * Load keychain from file and returns UUID.
     * 
     * @return UUID string or null if not found or error occurs
     */
    public static String loadFromSharedKeyChain() {
        File file = null;
        RandomAccessFile fin = null;
        byte[] fileContent = null;
        byte[] realData = null;
        String ret = null;
    
        file = new File(getSharedKeyChainPath(), FNAME);
        if (!file.exists()) {
            return null;
        }
    
        // Sizes the buffer to the whole file so the full ciphertext is decrypted at once.
        fileContent = new byte[(int) file.length()];
        try {
            fin = new RandomAccessFile(file, "r");
            fin.readFully(fileContent);
    
            // A null decryption result leaves the return value null, which sends `init` on to
            // generate and save a new id.
            realData = AES256.getInstance().decrypt(fileContent);
            if (realData != null) {
                JSONObject jobj = (JSONObject) (new JSONTokener(new String(realData))).nextValue();
                // A missing key throws `JSONException`, which is logged and yields null.
                ret = jobj.getString(UUID_KEY);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse json data. " + e);
        } catch (IOException e) {
            Log.e(TAG, "Failed to read file. " + e);
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException e) {
            }
        }
    
        return ret;
    }

    /**
     * Generate uuid and store in file.
     * 
     * @return the uuid key
     */
    public static String makeAndSave() {
        // An id already cached is saved again as is, and a new random one is made only when none
        // exists.
        String uuid = mUUID;
        if (uuid == null) {
            uuid = UUID.randomUUID().toString().replaceAll("-", "");
        }
        Log.d(TAG, "makeAndSave uuid:" + uuid);

        if (!storeUUIDToSharedKeyChain(uuid)) {
            // Clearing the cache as well as the return value makes the next `get` retry loading
            // and saving.
            uuid = mUUID = null;
        }

        return uuid;
    }

    public static boolean storeUUIDToSharedKeyChain(String uuid) {
        File file = null;
        RandomAccessFile fobj = null;
        JSONObject json = null;
        boolean ret = false;
    
        file = new File(getSharedKeyChainPath(), FNAME);
        // Creates the shared directory first so opening the file in "rw" mode can create the file.
        file.getParentFile().mkdirs();
    
        FileLock lock = null;
        try {
            fobj = new RandomAccessFile(file, "rw");
    
            json = new JSONObject().put(UUID_KEY, uuid);
    
            byte[] enc = AES256.getInstance().encrypt(json.toString().getBytes());
    
            // Up to five lock attempts, sleeping 100 ms after each failure, so a busy lock gives
            // up after about 500 ms.
            for (int count = 0; count < MAX_RETRY_TIMES; ++count) {
                lock = fobj.getChannel().tryLock();
    
                if (lock == null) {
                    // cannot get the lock, wait 100ms and retry
                    Thread.sleep(SLEEP_TIME_MILLISECONDS);
                    continue;
                }
    
                break; // acquired lock
            }
    
            if (lock != null && enc != null) {
                // Writes from offset 0, then truncates to the new length so leftover bytes from a
                // longer earlier file are removed.
                fobj.write(enc);
                fobj.setLength(enc.length);
                // Success requires both the lock and a non-null encryption result; otherwise the
                // file is left unwritten and false is returned.
                ret = true;
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to write file. " + e);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create json data. " + e);
        } catch (InterruptedException e) {
            Log.e(TAG, "Sleep interrupted. " + e);
        } finally {
            try {
                // The lock is released before the file is closed, and close errors are ignored so
                // the result computed above is still returned.
                if (lock != null && lock.isValid()) {
                    lock.release();
                }
                if (fobj != null) {
                    fobj.close();
                }
            } catch (IOException e) {
                /* close error */
            }
        }
    
        return ret;
    }
}
