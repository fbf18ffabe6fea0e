/*
 * Supplies a per-install identifier and caches it in the static mUUID after the first lookup. get
 * and init fill the cache by trying the preferences first, then a file on external storage (whose
 * value is copied into the preferences), and finally generating a random value that is written to
 * the preferences. The preference and file helpers read mContext directly, so init must have run
 * before they are called.
 */
package com.linecorp.game.commons.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UUIDManager {

    public static final String TAG = UUIDManager.class.getName();

    public static final String PREF_UUID_CORE = "trident.preferences";
    public static final String UUID_OLD_KEY = "com.linecorp.trident.uuid";
    public static final String FNAME_SD_SUBDIR = "/ZW4U99SQQ3.com.linecorp.trident.shared";
    public static final String FNAME = "com.linecorp.trident.keychain";
    public static final String UUID_KEY = "com.linecorp.lgcore.uuid";
    public static final int MAX_RETRY_TIMES = 5;
    public static final int SLEEP_TIME_MILLISECONDS = 100;

    public static String mUUID;
    public static Context mContext;
    public static final Object sInstanceLock = new Object();

    public static String getExternalKeyChainPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + FNAME_SD_SUBDIR;
    }

    /**
     * Answers from the cache while holding sInstanceLock and only calls init when nothing has been
     * loaded yet.
     */
    public static String get(Context context) {
        synchronized (sInstanceLock) {
            if (mUUID == null) {
                return init(context);
            } else {
                return mUUID;
            }
        }
    }

    public static synchronized String init(Context context) {
        // Checks the cache again so that a caller arriving after another has filled it returns the
        // stored value instead of loading again.
        if (mUUID != null) {
            return mUUID;
        } else {
            // Set before loading because loadFromKeyChain and storeUUIDToPref read the context
            // from this field.
            mContext = context;
            mUUID = loadFromKeyChain();
            Log.d(TAG, "loadFromKeyChain uuid:"+mUUID);
            if (mUUID == null) {
                // Only reached when neither the preferences nor the file gave a value.
                mUUID = makeAndSave();
            }
            return mUUID;
        }
    }

    public static String makeAndSave() {
        String uuid = mUUID;
        if (uuid == null) {
            // A random UUID string is 36 characters with four hyphens; removing them leaves 32 hex
            // characters.
            uuid = UUID.randomUUID().toString();
            uuid = uuid.replaceAll("-", "");
        }
        Log.d(TAG, "makeAndSave uuid:"+uuid);
        storeUUIDToPref(uuid);
        return uuid;
    }

    public static void storeUUIDToPref(String uuid) {
        SharedPreferences.Editor edit = mContext.getSharedPreferences(PREF_UUID_CORE, Context.MODE_PRIVATE).edit();
        edit.putString(UUID_KEY, uuid);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read straight after this call already sees the value.
        edit.apply();
    }

    // Prefers the stored preference; falls back to the keychain file on external storage
    // and copies its value into the preferences.
    public static String loadFromKeyChain() {
        String uuid = readUuidFromPref();
        if (uuid != null) {
            return uuid;
        } else {
            File file = new File(getExternalKeyChainPath(), FNAME);
            if (file.exists()) {
                String fileUuid = readUuidFromFile(file);
                if (fileUuid == null) {
                    return null;
                }
                // Copying the file's value into the preferences lets later lookups skip the file.
                storeUUIDToPref(fileUuid);
                return fileUuid;
            }
            return null;
        }
    }

    public static String readUuidFromPref() {
        SharedPreferences sp = mContext.getSharedPreferences(PREF_UUID_CORE, Context.MODE_PRIVATE);
        // An empty default makes a missing key and an empty stored string both come back as null.
        String uuid = sp.getString(UUID_KEY, "");
        if (uuid.length() == 0) {
            return null;
        } else {
            return uuid;
        }
    }

    // The keychain file holds AES256-encrypted JSON with the UUID under the old key.
    public static String readUuidFromFile(File sdCardFile) {
        RandomAccessFile randomAccessFile = null;
        // The buffer is sized from the file length cast to int, so readFully must fill it exactly.
        byte[] keychain = new byte[((int) sdCardFile.length())];
        try {
            randomAccessFile = new RandomAccessFile(sdCardFile, "r");
            randomAccessFile.readFully(keychain);
            byte[] decrypted = AES256.getInstance().decrypt(keychain);
            // A null decrypt result is treated like a missing value.
            if (decrypted == null) {
                return null;
            }
            final JSONObject json = (JSONObject) new JSONTokener(new String(decrypted)).nextValue();
            return json.getString(UUID_OLD_KEY);
        } catch (IOException e) {
            // A read failure falls through to the final return of null.
            Log.e(TAG, "Failed to read file. " + e);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse json data. " + e);
            return null;
        } finally {
            // The file is closed on every path, and any error while closing is ignored.
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                }
            }
        }

        return null;
    }
}
