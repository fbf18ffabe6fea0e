/*
 * Provides a singleton that encrypts and decrypts with one shared AES/CBC/PKCS5Padding cipher and
 * SHA1 digest. Each call first derives a 32-byte key and a block-size IV through EVP_BytesToKey,
 * using ROUND iterations. The password is either Lspg.getKey() or bytes from the caller, and
 * Lspg.getSeed() supplies the salt. The cipher and digest are static and replaced by each
 * constructor call. The instance methods are synchronized on the instance, which getInstance keeps
 * single. Any failure is logged and returns null, and getInstance returns null when the cipher or
 * digest cannot be created.
 */
package com.linecorp.game.commons.android;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Advanced Encryption Standard (AES) <br/>
 * 
 */
public class AES256 {
	public static final String TAG = AES256.class.getName();
	public static final int KEY_SIZE = 32;		// 256-bit
	/**
	 * Passed as count: each derived block is hashed once, then rehashed count - 1 more times.
	 */
	public static final int ROUND = 5;
	public static final int KEY_INDEX = 0;
	public static final int IV_INDEX = 1;
	
	public static final Object sInstanceLock = new Object();
	public static AES256 mInstance = null;
	
	public static Cipher m_aesCipher = null;
	public static MessageDigest m_digest = null;
	
	/**
	 * construct
	 */
	public AES256() {
		try {
			m_aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			m_digest = MessageDigest.getInstance("SHA1");
		} catch (Exception e) {
			Log.e(TAG, "Exception happens:" + e);
			// Nulling both lets getInstance detect the failed construction and return null.
			m_aesCipher = null;
			m_digest = null;
		}
	}

	/**
	 * Derives a key and an initialization vector (IV) from the password and
	 * the first 8 bytes of the salt, in the manner of OpenSSL's
	 * EVP_BytesToKey.
	 * 
	 * @return the key at KEY_INDEX and the IV at IV_INDEX.
	 **/
	public static byte[][] EVP_BytesToKey(int key_len, int iv_len, MessageDigest hash, byte[] salt, byte[] password,
			int count) {
		byte[][] results = new byte[2][];

		int digest_length = 0;
		byte buff[];
		byte keybuf[] = new byte[key_len];
		byte ivbuf[] = new byte[iv_len];
		int keyix = 0;
		int ivix = 0;
		int bufix = 0;
		int nbuf = 0;
		results[KEY_INDEX] = keybuf; // key
		results[IV_INDEX] = ivbuf; // initialization vector
		byte result_key[] = null;
		
		// if password is null 
		if (password == null) {
			// nothing to derive, both buffers stay zeroed
			return results;
		}

		// With SHA1 (20 bytes), key_len 32 and iv_len 16: the first digest fills key bytes 0-19.
		// The second fills key bytes 20-31 from bytes 0-11 and IV bytes 0-7 from bytes 12-19. The
		// third fills IV bytes 8-15, and the loop exits.
		while (true) {
			// first digest
			hash.reset();
			// increase nbuf
			nbuf++;
			// chain the previous digest after the first round
			if (nbuf > 1) {
				// Each block after the first starts from the previous block's final digest.
				hash.update(result_key);
			}
			// update password
			hash.update(password);
			
			// use the first 8 bytes of the salt
			if (salt != null) {

				// 8 byte만큼 메세지 다이제스트 한다.
				hash.update(salt, 0, 8);
			}
			// A non-null salt shorter than 8 bytes makes the update above throw.
			result_key = hash.digest();

			// A count of 1 or less means the digest is taken only once.
			for (int i = 1; i < count; ++i) {
				hash.reset();
				hash.update(result_key);
				result_key = hash.digest();
			}

			buff = result_key;
			if (nbuf == 1) {
				// Fixed from the first digest, so it equals the digest's output length for all
				// later blocks.
				digest_length = buff.length;
			}

			bufix = 0;

			if (key_len > 0) {
				while (key_len != 0) {
					if (bufix == digest_length) {
						break; // exit!!
					}

					keybuf[keyix++] = buff[bufix++];

					key_len--;
				}
			}

			// IV bytes are taken only after the key is full, starting from the bytes the key left
			// unused in this block.
			if (iv_len > 0 && bufix != digest_length) {
				while (iv_len != 0) {
					if (bufix == digest_length) {
						break; // exit!!
					}

					ivbuf[ivix++] = buff[bufix++];

					iv_len--;
				}
			}

			// iterate until both buffers are filled
			if (key_len == 0 && iv_len == 0) {
				break; // exit!!
			}
		}

		// Zeroes only the last digest; the key and IV buffers are returned intact.
		for (int i = 0; i < buff.length; i++) {
			// clear result
			buff[i] = 0x00;
		}

		return results;
	}
	
	// singleton
	public static AES256 getInstance() {
		synchronized (sInstanceLock) {
			// After a failed construction mInstance is reset below, so the next call tries to
			// construct again.
			if (null == mInstance) {
				mInstance = new AES256();
				
			}	
			
			// check instance
			if (null == m_aesCipher
					|| null == m_digest) {

				mInstance = null;
			}
			
			return mInstance;
		}
	}

	public synchronized byte[] encrypt(byte[] clearText) {
		Key aesKey = null;
		try {
			// getBlockSize is 16 for AES, giving a 16-byte IV; the password bytes use the platform
			// default charset.
			byte[][] keyAndIV = EVP_BytesToKey(KEY_SIZE, m_aesCipher.getBlockSize(), m_digest, Lspg.getSeed(),
					Lspg.getKey().getBytes(), ROUND);
			aesKey = new SecretKeySpec(keyAndIV[KEY_INDEX], "AES");
			IvParameterSpec iv = new IvParameterSpec(keyAndIV[IV_INDEX]);
			
			m_aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, iv);

			return m_aesCipher.doFinal(clearText);
			
		} catch (Exception e) {
			Log.e(TAG, "Exception happens:" + e);
		}
		return null;
	}
	
	/**
	 * Same as encrypt(byte[]), but the caller's key bytes are the password.
	 */
	public synchronized byte[] encrypt(byte[] key, byte[] clearText) {
		Key aesKey = null;
		try {
			byte[][] keyAndIV = EVP_BytesToKey(KEY_SIZE, m_aesCipher.getBlockSize(), m_digest, Lspg.getSeed(), key,
					ROUND);
			aesKey = new SecretKeySpec(keyAndIV[KEY_INDEX], "AES");
			IvParameterSpec iv = new IvParameterSpec(keyAndIV[IV_INDEX]);
			
			m_aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, iv);

			return m_aesCipher.doFinal(clearText);
			
		} catch (Exception e) {
			Log.e(TAG, "Exception happens:" + e);
		}
		return null;
	}
	
	/**
	 * Succeeds only with the same password and seed used to encrypt; a mismatch usually ends in
	 * BadPaddingException, which is logged and returns null.
	 */
	public synchronized byte[] decrypt(byte[] cipherText) {
		Key aesKey = null;
		try {
			byte[][] keyAndIV = EVP_BytesToKey(KEY_SIZE, m_aesCipher.getBlockSize(), m_digest, Lspg.getSeed(),
					Lspg.getKey().getBytes(), ROUND);
			aesKey = new SecretKeySpec(keyAndIV[KEY_INDEX], "AES");
			IvParameterSpec iv = new IvParameterSpec(keyAndIV[IV_INDEX]);
			
			m_aesCipher.init(Cipher.DECRYPT_MODE, aesKey, iv);

			return m_aesCipher.doFinal(cipherText);
		} catch (Exception e) {
			Log.e(TAG, "Exception happens:" + e);
		}
		return null;
	}
	
	public synchronized byte[] decrypt(byte[] key, byte[] cipherText) {
		Key aesKey = null;
		try {
			byte[][] keyAndIV = EVP_BytesToKey(KEY_SIZE, m_aesCipher.getBlockSize(), m_digest, Lspg.getSeed(), key,
					ROUND);
			aesKey = new SecretKeySpec(keyAndIV[KEY_INDEX], "AES");
			IvParameterSpec iv = new IvParameterSpec(keyAndIV[IV_INDEX]);
			
			m_aesCipher.init(Cipher.DECRYPT_MODE, aesKey, iv);

			return m_aesCipher.doFinal(cipherText);
		} catch (Exception e) {
			Log.e(TAG, "Exception happens:" + e);
		}
		return null;
	}
}
