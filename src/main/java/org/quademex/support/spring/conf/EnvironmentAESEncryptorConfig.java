/*
 * Supplies an EncryptorAES to the base class, which loads its key and IV from environment
 * variables.
 */
package org.quademex.support.spring.conf;

import org.quademex.core.crypto.support.EncryptorAES;

/**
 * AES 加密解密工具类
 */
public class EnvironmentAESEncryptorConfig extends EnvironmentCryptoEncryptorConfig {

    public EnvironmentAESEncryptorConfig() {
        super(new EncryptorAES());
    }
}
