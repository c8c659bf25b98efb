package com.obrilio.nagrand.tools;

public class EventUtils {

	/**
	 * The name JNI's FindClass takes: java.lang.Integer gives java/lang/Integer.
	 */
	public static String getJNIClazzName(Class<?> clazz) {
		return clazz.getName().replace('.', '/');
	}
}
