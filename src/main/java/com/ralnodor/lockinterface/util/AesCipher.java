/*
 * Runs AES in ECB mode without cipher padding, building a fresh Cipher on each call. encrypt
 * zero-pads its input, but decrypt does not strip those zeros, so callers must know the true
 * plaintext length. Any exception, including a key that is not 16, 24 or 32 bytes, is printed and
 * yields null.
 */
package com.ralnodor.lockinterface.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

	/**
	 * Transformation
	 */
	private static String transformation = "AES/ECB/NoPadding";

	/**
	 * encrypt bytes with AES, zero-padding the input to a multiple of 16
	 */
	public static byte[] encrypt(byte[] key, byte[] src) {

		try {
			if (src.length % 16 != 0) {
				// A 20-byte input becomes (20/16+1)*16 = 32 bytes, the last 12 of them zero.
				byte by[] = new byte[((src.length / 16) + 1) * 16];
				System.arraycopy(src, 0, by, 0, src.length);
				src = by;
			}
			SecretKeySpec secretkey = new SecretKeySpec(key, "AES");
			Cipher encryptCipher = Cipher.getInstance(transformation);
			encryptCipher.init(Cipher.ENCRYPT_MODE, secretkey);
			byte[] dst = encryptCipher.doFinal(src);
			return dst;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * decrypt bytes with AES
	 */
	public static byte[] decrypt(byte[] key, byte[] dst) {

		try {
			SecretKeySpec secretkey = new SecretKeySpec(key, "AES");
			Cipher decryptCipher = Cipher.getInstance(transformation);
			decryptCipher.init(Cipher.DECRYPT_MODE, secretkey);
			// dst must be a multiple of 16 bytes; with NoPadding, doFinal throws otherwise and
			// null is returned.
			byte[] src = decryptCipher.doFinal(dst);
			return src;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
