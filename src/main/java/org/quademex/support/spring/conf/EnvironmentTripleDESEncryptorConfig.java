/*
 * Supplies an EncryptorTripleDES to the base class, which loads its key and IV from environment
 * variables.
 */
package org.quademex.support.spring.conf;

import org.quademex.core.crypto.support.EncryptorTripleDES;

/**
 * 三重 DES 加密解密工具类
 */
public class EnvironmentTripleDESEncryptorConfig extends EnvironmentCryptoEncryptorConfig {

    public EnvironmentTripleDESEncryptorConfig() {
        super(new EncryptorTripleDES());
    }
}
