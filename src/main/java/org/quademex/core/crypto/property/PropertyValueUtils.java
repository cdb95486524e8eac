package org.quademex.core.crypto.property;

import org.quademex.core.crypto.support.StringEncryptor;

/**
 * Property values written as ENC(...) hold encrypted text.
 */
public abstract class PropertyValueUtils {

	private static final String PREFIX = "ENC(";
	private static final String SUFFIX = ")";

	public static boolean isEncrypted(String value) {
		if (value == null) {
			return false;
		}
		String trimmed = value.trim();
		// Surrounding whitespace is ignored: " ENC(x) " counts as encrypted.
		return trimmed.startsWith(PREFIX) && trimmed.endsWith(SUFFIX);
	}

	/**
	 * Decrypts the text inside ENC(...).
	 */
	public static String decrypt(String value, StringEncryptor encryptor) {
		// Expects a value isEncrypted accepts, and null throws NullPointerException. "ENC(x)"
		// hands "x" to the encryptor.
		String trimmed = value.trim();
		return encryptor.decrypt(trimmed.substring(PREFIX.length(), trimmed.length() - SUFFIX.length()));
	}
}
