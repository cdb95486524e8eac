/*
 * Spring factory bean that exposes one CryptoEncryptor instance and, after its properties are set,
 * loads that encryptor's key and IV from two environment variables.
 */
package org.quademex.support.spring.conf;

import org.quademex.core.crypto.support.CryptoEncryptor;
import org.quademex.core.util.StringUtils;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * 操作系统变量初始化加密解密工具类
 */
public abstract class EnvironmentCryptoEncryptorConfig implements FactoryBean, InitializingBean {

    private final CryptoEncryptor encryptor;
    /**
     * These hold variable names, not secrets; setKey and setIv replace the names, and the values
     * are read from the process environment in afterPropertiesSet.
     */
    private String keyEnvName = "app_password_key";
    private String ivEnvName = "app_password_iv";

    protected EnvironmentCryptoEncryptorConfig(
            final CryptoEncryptor encryptor) {
        this.encryptor = encryptor;
    }

    public void setKey(final String keyEnvName) {
        this.keyEnvName = keyEnvName;
    }

    public void setIv(final String ivEnvName) {
        this.ivEnvName = ivEnvName;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        String key = System.getenv(keyEnvName);
        String iv = System.getenv(ivEnvName);
        // An unset or empty variable leaves the encryptor's existing key or IV untouched, so key
        // and IV can be supplied independently.
        if (StringUtils.notEmpty(key)) {
            encryptor.setKey(key);
        }
        if (StringUtils.notEmpty(iv)) {
            encryptor.setIv(iv);
        }
    }

    @Override
    public Object getObject() throws Exception {
        return encryptor;
    }

    @Override
    public Class getObjectType() {
        return CryptoEncryptor.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }
}
