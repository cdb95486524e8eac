package org.quademex.core.crypto.support;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts Base64 text with a block cipher; key and IV are the UTF-8 bytes of their strings.
 */
public abstract class CryptoEncryptor implements StringEncryptor {

	private final String transformation;
	private final String algorithm;
	private String key;
	private String iv;

	protected CryptoEncryptor(String transformation, String algorithm, String defaultKey, String defaultIv) {
		this.transformation = transformation;
		this.algorithm = algorithm;
		this.key = defaultKey;
		this.iv = defaultIv;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setIv(String iv) {
		this.iv = iv;
	}

	@Override
	public String decrypt(String encrypted) {
		try {
			// Cipher is not thread-safe, so each call builds its own.
			Cipher cipher = Cipher.getInstance(transformation);
			// Key and IV lengths are counted in UTF-8 bytes. A non-ASCII character takes more than
			// one byte, which can make the key length invalid for the algorithm.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm),
					new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
			// The MIME decoder accepts Base64 broken across lines.
			byte[] raw = cipher.doFinal(Base64.getMimeDecoder().decode(encrypted));
			return new String(raw, StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any failure, such as bad Base64, a wrong key size or bad padding, becomes
			// IllegalArgumentException with the cause kept.
			throw new IllegalArgumentException(new StringBuilder(transformation).append(" decrypt failed").toString(), e);
		}
	}
}
