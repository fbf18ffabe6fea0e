/*
 * Encrypts a message with AES, using a key derived only from the app id, and returns the
 * ciphertext as lowercase hex. The message is prefixed with HASH_KEY and a comma before
 * encryption. Any checked crypto or encoding exception is logged and makes the result null.
 */
package com.linecorp.common.android.growthy;

import com.linecorp.game.commons.android.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {

    public final static String TAG = Encrypt.class.getName();
    public final static String HASH_KEY = "LG";

    /**
     * Masks each byte to 0..255, prefixes "0" and keeps the last two characters: 0x0f gives "00f",
     * which becomes "0f", and 0xab gives "0ab", which becomes "ab". Null or empty input yields
     * null.
     */
    public static String byteArrayToHex(byte[] ba) {
        if (ba == null || ba.length == 0) {
            return null;
        }

        StringBuffer sb = new StringBuffer(ba.length * 2);
        String hexNumber;
        for (int x = 0; x < ba.length; x++) {
            hexNumber = "0" + Integer.toHexString(0xff & ba[x]);

            sb.append(hexNumber.substring(hexNumber.length() - 2));
        }
        return sb.toString();
    }

    /**
     * Repeats appId and then pads it with its own prefix to reach 16 characters. For example,
     * "abcde" gives 16/5 = 3 copies plus the first 16%5 = 1 character: "abcdeabcdeabcdea". Longer
     * ids are cut to 16, and an empty id throws ArithmeticException from the division.
     */
    public static String generate16byteKey(String appId) {
        if (appId.length() >= 16) {
            return appId.substring(0, 16);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16 / appId.length(); i++) {
            sb.append(appId);
        }
        sb.append(appId.subSequence(0, 16 % appId.length()));
        return sb.toString();
    }

    public static String getEncrypt(String appId, String message) {

        Log.d(TAG, "is called. appId:" + appId);

        String body = HASH_KEY + "," + message;
        String key = generate16byteKey(appId);
        Log.d(TAG, "key is made from the appId.");
        byte[] encrpyted = null;

        try {
            // The key is 16 characters, but it is only 16 bytes when every character is one byte
            // in UTF-8. Otherwise init throws InvalidKeyException and the result is null.
            SecretKey ks = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            // The bare "AES" transformation leaves mode and padding to the provider's default.
            Cipher c = Cipher.getInstance("AES");
            if (c != null) {
                c.init(Cipher.ENCRYPT_MODE, ks);
                encrpyted = c.doFinal(body.getBytes("UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e(TAG, "UnsupportedEncodingException. e:" + e.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Log.e(TAG, "NoSuchAlgorithmException. e:" + e.toString());
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            Log.e(TAG, "NoSuchPaddingException. e:" + e.toString());
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            Log.e(TAG, "IllegalBlockSizeException. e:" + e.toString());
        } catch (BadPaddingException e) {
            e.printStackTrace();
            Log.e(TAG, "BadPaddingException. e:" + e.toString());
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            Log.e(TAG, "InvalidKeyException. e:" + e.toString());
        }

        String result = byteArrayToHex(encrpyted);

        Log.d(TAG, "is finished");

        return result;

    }

}
