/*
 * Single DES and triple DES (DESede) in ECB mode without cipher padding. The encrypt methods
 * zero-fill input to a multiple of 8 before the cipher runs; decryptDesede zero-fills too, while
 * decryptDes passes its input as is, so that input must already be a multiple of 8. No decrypt
 * method removes trailing zeros. Each method catches any exception, prints it and returns null.
 */
package com.ralnodor.lockinterface.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

public final class DesCipher {
	/**
	 * Transformation
	 */
	private static String desTransformation = "DES/ECB/NoPadding";
	private static String desedeTransformation = "DESede/ECB/NoPadding";

	/**
	 * encrypt bytes with DES, zero-padding the input to a multiple of 8
	 */
	public static byte[] encryptDes(byte[] key, byte[] src) {

		try {
			// Init secretkey
			DESKeySpec dks = new DESKeySpec(key);
			// DESKeySpec uses only the first 8 key bytes and throws on a shorter key, which ends
			// in null.
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretkey = keyFactory.generateSecret(dks);
			// Init ciper
			Cipher encryptCipher = Cipher.getInstance(desTransformation);
			encryptCipher.init(Cipher.ENCRYPT_MODE, secretkey);
			byte[] dst = null;
			if (src.length % 8 != 0) {
				// A 13-byte input becomes (13/8+1)*8 = 16 bytes, with 3 zero bytes after the data.
				byte[] temp = new byte[(src.length / 8 + 1) * 8];
				System.arraycopy(src, 0, temp, 0, src.length);
				dst = encryptCipher.doFinal(temp);
			} else {
				dst = encryptCipher.doFinal(src);
			}
			return dst;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * decrypt bytes with DES
	 */
	public static byte[] decryptDes(byte[] key, byte[] src) {

		try {
			// Init secretkey
			DESKeySpec dks = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretkey = keyFactory.generateSecret(dks);
			// Init ciper
			Cipher decryptCipher = Cipher.getInstance(desTransformation);
			decryptCipher.init(Cipher.DECRYPT_MODE, secretkey);
			// src must be a multiple of 8 bytes, or doFinal throws and null is returned.
			byte[] dst = decryptCipher.doFinal(src);
			return dst;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * encrypt bytes with DESede; a 16-byte key is extended to 24 bytes
	 */
	public static byte[] encryptDesede(byte[] key, byte[] src) {

		try {

			byte[] keydesede = new byte[24];
			// Rounds up to a multiple of 8: 13 gives 13 - 5 + 8 = 16.
			int len = (src.length % 8 == 0 ? src.length : (src.length - src.length % 8) + 8);
			// An empty src leaves allSrc null, so the copy below throws and the method returns
			// null.
			byte[] allSrc = (len == 0 ? null : new byte[len]);
			for (int i = 0; i < len; i++) {
				allSrc[i] = 0;
			}
			System.arraycopy(src, 0, allSrc, 0, src.length);
			// A 16-byte key K1K2 becomes K1K2K1 by repeating its first 8 bytes at offset 16; any
			// other length copies exactly 24 bytes, so a shorter key throws and a longer one is
			// cut.
			if (key.length == 16) {
				System.arraycopy(key, 0, keydesede, 0, key.length);
				System.arraycopy(key, 0, keydesede, 16, 8);
			} else {
				System.arraycopy(key, 0, keydesede, 0, 24);
			}
			DESedeKeySpec dks = new DESedeKeySpec(keydesede);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
			SecretKey secretkey = keyFactory.generateSecret(dks);
			Cipher encryptCipher = Cipher.getInstance(desedeTransformation);
			encryptCipher.init(Cipher.ENCRYPT_MODE, secretkey);
			byte[] dst = encryptCipher.doFinal(allSrc);
			return dst;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * decrypt bytes with DESede; a 16-byte key is extended to 24 bytes
	 */
	public static byte[] decryptDesede(byte[] key, byte[] src) {

		try {
			byte[] keydesede = new byte[24];
			// Same rounding and key expansion as encryptDesede, so a ciphertext whose length is
			// not a multiple of 8 is zero-filled rather than rejected.
			int len = (src.length % 8 == 0 ? src.length : (src.length - src.length % 8) + 8);
			byte[] allSrc = (len == 0 ? null : new byte[len]);
			for (int i = 0; i < len; i++) {
				allSrc[i] = 0;
			}
			System.arraycopy(src, 0, allSrc, 0, src.length);
			if (key.length == 16) {
				System.arraycopy(key, 0, keydesede, 0, key.length);
				System.arraycopy(key, 0, keydesede, 16, 8);
			} else {
				System.arraycopy(key, 0, keydesede, 0, 24);
			}
			DESedeKeySpec dks = new DESedeKeySpec(keydesede);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
			SecretKey secretkey = keyFactory.generateSecret(dks);
			Cipher encryptCipher = Cipher.getInstance(desedeTransformation);
			encryptCipher.init(Cipher.DECRYPT_MODE, secretkey);
			byte[] dst = encryptCipher.doFinal(allSrc);
			return dst;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
