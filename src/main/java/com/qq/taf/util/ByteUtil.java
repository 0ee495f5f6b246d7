/*
 * Helpers for comparing values and turning a ByteBuffer's written bytes or a byte array into
 * uppercase hex text, using two 256-entry lookup tables built once at class load.
 */
package com.qq.taf.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class ByteUtil {
	public static boolean equal(boolean first, boolean second) {
		return first == second;
	}

	public static boolean equal(int first, int second) {
		return first == second;
	}

	public static boolean equal(long first, long second) {
		return first == second;
	}

	public static boolean equal(Object first, Object second) {
		// Calls first.equals, so first must not be null; second may be.
		return first.equals(second);
	}

	public static byte[] toBytes(ByteBuffer value) {
		// Copies indices 0 to position-1 of the backing array; array() needs an array-backed,
		// writable buffer.
		byte[] data = new byte[value.position()];
		System.arraycopy(value.array(), 0, data, 0, data.length);
		return data;
	}

	private static final byte[] hiNibbleChars;
	private static final byte[] loNibbleChars;

	static {
		// Generate lookup tables for hi-nibble and low-nibble to HEX ASCII
		final byte[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F'};

		final byte[] hi = new byte[256];
		final byte[] lo = new byte[256];

		for (int i = 0; i < 256; ++i) {
			// Example: i = 0xA7 gives hi 'A' (0xA7 >>> 4 = 10) and lo '7' (0xA7 & 0xF = 7).
			hi[i] = digits[i >>> 4];
			lo[i] = digits[i & 0xF];
		}

		hiNibbleChars = hi;
		loNibbleChars = lo;
	}

	public static String toHex(byte[] value) {
		if (value == null) {
			return "";
		}
		byte[] chars = new byte[value.length * 2];
		for (int i = 0; i < value.length; i++) {
			// Masking turns a negative byte such as -1 into index 255, giving "FF".
			chars[i * 2] = hiNibbleChars[value[i] & 0xFF];
			chars[i * 2 + 1] = loNibbleChars[value[i] & 0xFF];
		}
		return new String(chars, StandardCharsets.US_ASCII);
	}

}
