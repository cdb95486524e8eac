package org.quademex.core.util;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bean properties read into a Map.
 */
public abstract class BeanUtils {

	/**
	 * Each readable property but "class", by name, in the order of the bean's descriptors.
	 */
	public static Map<String, Object> getBeanMap(Object bean) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		try {
			// Introspects the runtime class, so subclass properties are included. getClass shows
			// up as "class" on every bean, so it is skipped.
			BeanInfo info = Introspector.getBeanInfo(bean.getClass());
			for (PropertyDescriptor descriptor : info.getPropertyDescriptors()) {
				Method reader = descriptor.getReadMethod();
				if (reader != null && !"class".equals(descriptor.getName())) {
					// Null getter results are kept as entries with null values.
					map.put(descriptor.getName(), reader.invoke(bean));
				}
			}
		} catch (Exception e) {
			// A getter's own exception arrives as the cause of an InvocationTargetException.
			throw new IllegalStateException(new StringBuilder("read bean properties failed: ").append(bean.getClass()).toString(), e);
		}
		return map;
	}
}
