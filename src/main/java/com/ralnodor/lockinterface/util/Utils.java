/*
 * Static byte and string helpers: big-endian conversion between ints or longs and byte arrays, hex
 * text to and from bytes, an XOR mask, random alphanumeric text, and parsing and formatting of
 * yyyyMMddHHmmss timestamps. Each method stands alone, and only XOR alters its argument.
 */
package com.ralnodor.lockinterface.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class Utils {

	public static int toInt(byte[] bRefArr) {
		int iOutcome = 0;
		byte bLoop;
		bRefArr = bRefArr.clone();// the caller's array keeps its order

		int iRe = bRefArr.length;

		// Reversing and then summing little-endian reads big-endian: {01,02} gives 0x02 +
		// (0x01<<8) = 258.
		for (int i = 0; i < iRe / 2; i++) {
			bLoop = bRefArr[i];
			bRefArr[i] = bRefArr[iRe - 1 - i];
			bRefArr[iRe - 1 - i] = bLoop;
		}

		for (int i = 0; i < bRefArr.length; i++) {
			iOutcome += (bRefArr[i] & 0xFF) << (8 * i);
		}
		return iOutcome;
	}

	public static byte[] toByteArray(int iSource, int iArrayLen) {
		byte[] bLocalArr = new byte[iArrayLen];
		// Low bytes land first, then the whole array is reversed: (258, 4) gives {00,00,01,02},
		// and lengths under 4 drop the high bytes.
		for (int i = 0; (i < 4) && (i < iArrayLen); i++) {
			bLocalArr[i] = (byte) (iSource >> 8 * i);
		}

		int iRe = bLocalArr.length;
		byte bLoop;
		for (int i = 0; i < iRe / 2; i++) {
			bLoop = bLocalArr[i];
			bLocalArr[i] = bLocalArr[(iRe - 1 - i)];
			bLocalArr[(iRe - 1 - i)] = bLoop;
		}
		return bLocalArr;
	}

	public static byte[] XOR(byte[] src, int len) {

		int t = 0;
		// Masks the first len bytes in place; the returned array is src itself.
		while (t < len) {
			src[t] = (byte) (src[t] ^ 0x5A);
			t++;
		}
		return src;
	}

	public static byte[] longTobytes(long num, int totalLen) {
		int index = 0;
		// Counts the bytes num needs: 258 needs 2, zero is forced to 1 below, and any negative num
		// counts all 8.
		for (int i = 0; !((i >= 8) || ((num < (1L << 8 * i)) && (num >= 0))); i++) {
			index++;
		}
		if (index == 0) {
			index = 1;
		}
		byte[] b = new byte[totalLen];
		// Right-aligns the bytes, so (258, 4) gives {00,00,01,02}; a totalLen below the count
		// makes begin negative and indexing throws.
		int begin = totalLen - index;
		for (int i = begin; i < totalLen; i++) {
			b[i] = (byte) (num >> 8 * (totalLen - 1 - i));
		}
		return b;
	}

	public static byte[] longTobytes(long num) {
		int index = 0;
		for (int i = 0; !((i >= 8) || ((num < (1L << 8 * i)) && (num >= 0))); i++) {
			index++;
		}
		if (index == 0) {
			index = 1;
		}
		// Minimal big-endian form: 258 gives {01,02}.
		byte[] b = new byte[index];
		for (int i = 0; i < index; i++) {
			b[index - i - 1] = (byte) (num >> 8 * i);
		}
		return b;
	}

	public static long bytesToLong(byte[] bytes) {
		long r = 0;
		for (int i = 0; i < bytes.length; i++) {
			// Reads unsigned big-endian: {01,02} gives 258.
			r += (long) (bytes[bytes.length - i - 1] & 0xFF) << (8 * i);
		}
		return r;
	}

	@SuppressLint("DefaultLocale")
	public static byte[] hexStringToBytes(String s) {
		byte[] b = null;
		if ((s == null) || (s.equals(""))) {
			return null;
		}
		String string = s.toUpperCase();
		// An odd trailing digit is ignored; "0a1B" gives {0x0A,0x1B}.
		int index = string.length() / 2;
		b = new byte[index];
		char[] c = string.toCharArray();
		for (int i = 0; i < index; i++) {
			int pos = i * 2;
			b[i] = (byte) (charToByte(c[pos]) << 4 | charToByte(c[(pos + 1)]));
		}
		return b;
	}

	private static byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	public static String byte2HexStr(byte[] b) {
		StringBuilder hs = new StringBuilder("");
		// A null array throws inside the try, so the result is an empty string.
		try {
			for (int n = 0; n < b.length; n++) {
				String stmp = Integer.toHexString(b[n] & 0xFF);
				hs.append(stmp.length() == 1 ? "0" + stmp : stmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hs.toString().toUpperCase().trim();
	}

	public static String getCharAndNumr(int length) {
		String val = "";
		Random random = new Random();
		for (int i = 0; i < length; i++) {
			// Letter or digit with even odds; a letter starts from 'A' (65) or 'a' (97).
			String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
			if ("char".equalsIgnoreCase(charOrNum)) {
				int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
				val += (char) (choice + random.nextInt(26));
			} else if ("num".equalsIgnoreCase(charOrNum))
				val += String.valueOf(random.nextInt(10));
		}
		return val;
	}

	//解析日期
	@SuppressLint("SimpleDateFormat")
	public static Date parseDate(String sDate){
		try {
			// A parse failure or null input returns null.
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(sDate);
		} catch (Exception e) {
			return null;
		}
	}
	public static String formatDate(Date date) {
		try {
            // A null date throws, and null is returned.
            return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
        } catch (Exception e) {
			return null;
        }
	}
}
