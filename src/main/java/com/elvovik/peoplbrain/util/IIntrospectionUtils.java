/*
 * Contract for reading bean properties through their getters, implemented over either java.beans
 * or openbeans, which is why both IntrospectionException types are declared.
 */
package com.elvovik.peoplbrain.util;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public interface IIntrospectionUtils {

	/**
	 * Returns property names mapped to their current getter values.
	 */
	public abstract Map<String, Object> getPropertiesValues(Object bean)
			throws IntrospectionException, com.googlecode.openbeans.IntrospectionException, IllegalAccessException,
			InvocationTargetException;

	public abstract Object getPropertyValue(String propertyName, Object bean)
			throws IntrospectionException, com.googlecode.openbeans.IntrospectionException,
			IllegalAccessException, InvocationTargetException;

}
