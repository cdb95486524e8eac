/*
 * Resolves Spring property placeholders, decrypting values that PropertyValueUtils.isEncrypted
 * accepts with the StringEncryptor passed to the constructor, and leaving every other value to the
 * standard PropertyPlaceholderConfigurer conversion.
 */
package org.quademex.support.spring.conf;

import org.quademex.core.crypto.property.PropertyValueUtils;
import org.quademex.core.crypto.support.StringEncryptor;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

public class EncryptablePropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

	private StringEncryptor encryptor;

	public EncryptablePropertyPlaceholderConfigurer(StringEncryptor encryptor) {
		this.encryptor = encryptor;
	}

	@Override
	protected String convertPropertyValue(String originalValue) {
		if (!PropertyValueUtils.isEncrypted(originalValue)) {
			return super.convertPropertyValue(originalValue);
		} else {
			return PropertyValueUtils.decrypt(originalValue, encryptor);
		}
	}
}
