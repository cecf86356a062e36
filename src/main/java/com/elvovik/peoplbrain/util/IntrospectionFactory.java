/*
 * Chooses the introspection backend once, at class load: the JRE java.beans one when that class
 * exists, otherwise the openbeans one.
 */
package com.elvovik.peoplbrain.util;

public class IntrospectionFactory {

	private static IIntrospectionUtils utils;

	static {
		try {
			// Checken ob Introspection da ist
			Class.forName("java.beans.Introspector");
			utils = IntrospectionJreUtils.getInstance();

		} catch (ClassNotFoundException e) {
			utils = IntrospectionOpenbeansUtils.getInstance();
		}
	}

	public static IIntrospectionUtils getIntrospectionUtils() {
		return utils;
	}

}
