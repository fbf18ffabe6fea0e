/*
 * Provides static AES helpers that keep data as uppercase hex strings. Keys come from three
 * sources: native Lspg calls cached per int id, native Lspg calls cached per string, or a seed fed
 * to a SHA1PRNG KeyGenerator. Ciphers use the provider's default transformation for "AES", so a
 * value decrypts only with the same key source and provider it was encrypted with. The two key
 * caches are static maps, and each is guarded by synchronizing on itself. The lock is held only
 * around lookups and inserts, never across the native call.
 */
package com.linecorp.game.commons.android;

import android.content.Context;
import android.util.SparseArray;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class is only for static binding. DO NOT instantiate this class.
 */
public class AES128 {
	public static final String HEX = "0123456789ABCDEF";
	
	/**
	 * Maps a key id to the array the native call returned; callers receive that stored array
	 * itself, so changing its contents changes the cache.
	 */
	public static final SparseArray<byte[]> cachedKeys = 
			new SparseArray<byte[]>();
	
	public static final HashMap<String, byte[]> cachedHashMap16ByteKey = 
			new HashMap<String, byte[]>();
	
	/**
	 * 캐시 된 키를 반환/등록한다.
	 * 
	 * @param id
	 * @return
	 */
	public static final byte[] getRawKey(Context context, int id) {
		
		// The lock is dropped before the native call, so two threads that miss on the same id may
		// both call Lspg.gk; the later put wins.
		synchronized (cachedKeys) {
			byte[] val = cachedKeys.get(id);
			
			if(val != null) {
				return val;
			}
		}
		
		byte[] natVal = Lspg.gk(context, id);
		
		synchronized (cachedKeys) {
			cachedKeys.put(id, natVal);
			return natVal;
		}
	}
	
	/**
	 * Same check, fetch and store pattern as getRawKey(Context, int), keyed by the string instead
	 * of an id.
	 */
	public static final byte[] getRaw16ByteKey(String s) {
		
		synchronized (cachedHashMap16ByteKey) {
			byte[] val = cachedHashMap16ByteKey.get(s);
			
			if(val != null) {
				return val;
			}
		}
		
		byte[] natVal = Lspg.g16bk(s);
		
		synchronized (cachedHashMap16ByteKey) {
			cachedHashMap16ByteKey.put(s, natVal);
			return natVal;
		}
	}
	
	public static void appendHex(StringBuffer sb, byte b) {
		// Masking after the shift removes sign extension: byte -1 (0xFF) gives (b >> 4) & 0x0f =
		// 15 and b & 0x0f = 15, producing "FF".
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

	public static byte[] decrypt(byte[] raw, byte[] clear) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		// "AES" with no mode or padding takes the provider's default transformation, which must
		// match the one used by encrypt.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(clear);
		return decrypted;
	}
	
	public static String decrypt(Context ctx, int keyId, String encrypted) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] rawKey = getRawKey(ctx, keyId);
		// The input must be hex as produced by toHex, two characters per byte.
		byte[] enc = toByte(encrypted);
		byte[] result = decrypt(rawKey, enc);
		// Decodes with the platform default charset, mirroring value.getBytes() in encrypt.
		return new String(result);
	}
	
	// 16byte key
	public static String decrypt(String key, String encrypted) 
			throws InvalidKeyException, NoSuchAlgorithmException, 
			NoSuchProviderException, BadPaddingException, 
			IllegalBlockSizeException, NoSuchPaddingException {
		// The string's bytes seed key derivation instead of serving as the key, so decryption
		// works only if getRawKey(byte[]) yields the same key for that seed as it did during
		// encryption.
		byte[] rawKey = getRawKey(key.getBytes());
		byte[] enc = toByte(encrypted);
		byte[] result = decrypt(rawKey, enc);
		return new String(result);
	}

	public static byte[] encrypt(byte[] raw, byte[] clear) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(clear);
		return encrypted;
	}
	
	public static String encrypt(Context ctx, int keyId, String value) throws InvalidKeyException, NoSuchAlgorithmException,
	BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] rawKey = getRawKey(ctx, keyId);
		byte[] result = encrypt(rawKey, value.getBytes());
		// The result is uppercase hex, twice as long as the ciphertext.
		return toHex(result);
	}
	
	// 16Byte key
	public static String encrypt(String key, String value) 
			throws InvalidKeyException, NoSuchAlgorithmException, 
			NoSuchProviderException, BadPaddingException, 
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] rawKey = getRawKey(key.getBytes());
		byte[] result = encrypt(rawKey, value.getBytes());
		return toHex(result);
	}

	/**
	 * Derives a 128-bit AES key from the given seed.
	 */
	public static byte[] getRawKey(byte[] seed) throws NoSuchAlgorithmException, NoSuchProviderException {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		// Seeding before any output makes the generated key depend on the seed; getInstance throws
		// NoSuchProviderException when no provider named "Crypto" is installed.
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		sr.setSeed(seed);
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		byte[] raw = skey.getEncoded();
		return raw;
	}

	public static byte[] toByte(String hexString) {
		// An odd-length string drops its last character: "0AF" gives len 1 and the array {0x0A};
		// "FF" parses to 255, whose byteValue is -1.
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return result;
	}

	public static String toHex(String txt) {
		return toHex(txt.getBytes());
	}

	public static String fromHex(String hex) {
		return new String(toByte(hex));
	}

	public static String toHex(byte[] buf) {
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}
	
	public static String generate16ByteKey(String value) {
		// Decodes the native bytes with the platform default charset.
		return new String(getRaw16ByteKey(value)); // 16byte
	}
}
