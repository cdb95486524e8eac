package org.quademex.core.util;

/**
 * Loading classes by name and making instances.
 */
public abstract class ClassUtils {

	/**
	 * The class, or null where it is not on the class path.
	 */
	public static Class<?> findClass(String className) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			// The context loader comes first, so a web application's classes are found. The true
			// argument runs static initializers.
			return Class.forName(className, true, loader != null ? loader : ClassUtils.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			return null;
		} catch (LinkageError e) {
			// A class that is present but fails to link, for example because a dependency is
			// missing, counts as absent.
			return null;
		}
	}

	public static <T> T newInstance(Class<T> clazz) {
		try {
			// Needs an accessible no-argument constructor. Any failure becomes
			// IllegalStateException.
			return clazz.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(new StringBuilder("can not create instance of ").append(clazz).toString(), e);
		}
	}
}
