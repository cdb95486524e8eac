package org.quademex.core.crypto.support;

/**
 * AES/CBC/PKCS5Padding with a 16-byte key and IV.
 */
public class EncryptorAES extends CryptoEncryptor {

	public EncryptorAES() {
		// AES needs a 16-, 24- or 32-byte key and a 16-byte IV, so setKey and setIv must keep
		// those UTF-8 lengths.
		super("AES/CBC/PKCS5Padding", "AES", "QuademexSupport!", "0102030405060708");
	}
}
