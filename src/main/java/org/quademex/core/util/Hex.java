package org.quademex.core.util;

/**
 * Lower-case hexadecimal text of bytes.
 */
public abstract class Hex {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static char[] encodeHex(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// The & 0x0F drops the sign bits that >> copies from negative bytes, so byte -1 gives
			// "ff" and 16 gives "10".
			out[i * 2] = DIGITS[(data[i] >> 4) & 0x0F];
			out[i * 2 + 1] = DIGITS[data[i] & 0x0F];
		}
		return out;
	}

	/**
	 * @throws IllegalArgumentException on an odd length or a character that is not hex
	 */
	public static byte[] decodeHex(char[] data) {
		// Two characters make one byte.
		if ((data.length & 1) != 0) {
			throw new IllegalArgumentException("Odd number of characters.");
		}
		byte[] out = new byte[data.length / 2];
		for (int i = 0; i < out.length; i++) {
			// "7f" gives 127, and "80" gives -128 after the cast.
			out[i] = (byte) ((toDigit(data[i * 2]) << 4) | toDigit(data[i * 2 + 1]));
		}
		return out;
	}

	private static int toDigit(char ch) {
		// Upper- and lower-case hex digits are both accepted.
		int digit = Character.digit(ch, 16);
		if (digit < 0) {
			throw new IllegalArgumentException(new StringBuilder("Illegal hexadecimal character ").append(ch).toString());
		}
		return digit;
	}
}
