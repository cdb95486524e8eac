package org.quademex.core.crypto.support;

/**
 * Turns encrypted text back into plain text.
 */
public interface StringEncryptor {

	/**
	 * CryptoEncryptor throws IllegalArgumentException when the text does not decrypt.
	 */
	public String decrypt(String encrypted);

}
