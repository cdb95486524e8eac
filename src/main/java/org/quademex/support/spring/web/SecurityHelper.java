/*
 * Generates an RSA key pair when the bean starts and publishes the public modulus and exponent as
 * hex strings in servlet context attributes. Browser scripts can use those values to encrypt, and
 * decryptFromJs turns the hex ciphertext back into text with the private key. Spring sets the
 * servlet context before afterPropertiesSet runs, so generateKeyPair can publish the attributes.
 */
package org.quademex.support.spring.web;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.servlet.ServletContext;

import org.quademex.core.util.ClassUtils;
import org.quademex.core.util.Hex;
import org.quademex.core.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.web.context.ServletContextAware;

public class SecurityHelper implements ServletContextAware, InitializingBean {
	
	private static final Logger log = LoggerFactory.getLogger(SecurityHelper.class);
	
	private ServletContext servletContext;
	
	private static final String CharSet = "UTF-8";
	private static final String Algorithm = "RSA";
	/**
	 * Looked up by class name when the class loads, then passed to every Cipher and
	 * KeyPairGenerator lookup here.
	 */
	private static final Provider provider;
	
	private PublicKey publicKey;
	private PrivateKey privateKey;
	
	static {
		Class providerType = ClassUtils.findClass("org.bouncycastle.jce.provider.BouncyCastleProvider");
		provider = (Provider) ClassUtils.newInstance(providerType);
	}
	
	/**
	 * Hex-decodes, decrypts, reads the bytes as UTF-8 and reverses the characters, so decrypted
	 * "cba" comes back as "abc". Empty input, or any failure along the way, returns the input
	 * unchanged.
	 */
	public String decryptFromJs(String str) {
		if(StringUtils.isEmpty(str)) {
			return str;
		}
		
		try {
			byte[] input = Hex.decodeHex(str.toCharArray());
			byte[] raw = decrypt(input);
			String s = new String(raw, CharSet);
			return new StringBuilder(s).reverse().toString();
		} catch (Exception ex) {
			log.error("decrypt from js failed", ex);
			return str;
		}
	}
	
    public byte[] decrypt(byte[] encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance(Algorithm, provider);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(encrypted);
    }
	
    /**
     * Errors are logged, not thrown, so startup goes on with no private key and later decryptions
     * fall back to returning their input.
     */
    public void initialize() {
        try {
			generateKeyPair();
		} catch (Exception ex) {
			log.error("generate key failed", ex);
		}
    }
	
	private void generateKeyPair() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(Algorithm, provider);
		SecureRandom random = new SecureRandom();
		kpg.initialize(1024, random);
		KeyPair kp = kpg.generateKeyPair();
		privateKey = kp.getPrivate();
		publicKey = kp.getPublic();
		
		RSAPublicKey jce = (RSAPublicKey)publicKey;
		// BigInteger.toByteArray adds a sign byte when the top bit is set, so the modulus hex may
		// begin with "00".
		String jsPublicKey = new String(Hex.encodeHex(jce.getModulus().toByteArray()));
		String exponent = new String(Hex.encodeHex(jce.getPublicExponent().toByteArray()));
        servletContext.setAttribute("secure.publicKey", jsPublicKey);
        servletContext.setAttribute("secure.exponent", exponent);
	}
	
	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	public void afterPropertiesSet() throws Exception {
		initialize();
	}

}
