package org.quademex.core.crypto.support;

/**
 * DESede/CBC/PKCS5Padding with a 24-byte key and an 8-byte IV.
 */
public class EncryptorTripleDES extends CryptoEncryptor {

	public EncryptorTripleDES() {
		// DESede needs a 24-byte key and CBC an 8-byte IV, so replacements must keep those UTF-8
		// lengths.
		super("DESede/CBC/PKCS5Padding", "DESede", "QuademexSupportTripleDES", "01020304");
	}
}
