/*
 * Reads JavaBean properties through java.beans: getPropertyDescriptors introspects a class once,
 * keeps only properties with a getter (dropping "class"), and caches the result per class;
 * getPropertiesValues and getPropertyValue then invoke those getters on a bean. A single shared
 * instance is exposed through getInstance.
 */
package com.elvovik.peoplbrain.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class IntrospectionJreUtils implements IIntrospectionUtils {

	private static final IntrospectionJreUtils instance = new IntrospectionJreUtils();

	/**
	 * Keyed by class; entries are never removed, so each introspected class stays cached for the
	 * life of this singleton.
	 */
	private final ConcurrentMap<Class<?>, Map<String, PropertyDescriptor>> descriptorCache = new ConcurrentHashMap<Class<?>, Map<String, PropertyDescriptor>>(64);

	private IntrospectionJreUtils() {
	}

	private Object invokeReadMethod(final PropertyDescriptor descriptor, final Object bean)
			throws IllegalAccessException, InvocationTargetException {
		final Method readMethod = descriptor.getReadMethod();
		// A public getter declared in a non-public class cannot be invoked reflectively from here
		// without setAccessible(true).
		if (!Modifier.isPublic(readMethod.getDeclaringClass().getModifiers())) {
			readMethod.setAccessible(true);
		}
		final Object value = readMethod.invoke(bean);
		return value;
	}

	public static IntrospectionJreUtils getInstance() {
		return instance;
	}

	/* (non-Javadoc)
	 * @see com.elvovik.peoplbrain.util.IIntrospectionUtils#getPropertiesValues(java.lang.Object)
	 */
	@Override
	public Map<String, Object> getPropertiesValues(final Object bean) throws IntrospectionException,
			IllegalAccessException, InvocationTargetException {
		// Uses the bean's runtime class, so subclass properties are included; a null bean throws
		// NullPointerException here.
		final Map<String, PropertyDescriptor> descriptors = getPropertyDescriptors(bean.getClass());

		final Map<String, Object> map = new HashMap<String, Object>();
		for (final PropertyDescriptor descriptor : descriptors.values()) {
			final Object value = invokeReadMethod(descriptor, bean);
			map.put(descriptor.getName(), value);
		}

		return map;
	}

	public Map<String, PropertyDescriptor> getPropertyDescriptors(final Class<?> clazz)
			throws IntrospectionException {
		Map<String, PropertyDescriptor> descriptors = descriptorCache.get(clazz);
		// Two threads missing the cache together may both introspect the class; the later put
		// replaces the earlier map.
		if (descriptors == null) {
			final BeanInfo beanInfo = Introspector.getBeanInfo(clazz);

			descriptors = new HashMap<String, PropertyDescriptor>();

			for (final PropertyDescriptor descriptor : beanInfo.getPropertyDescriptors()) {
				// Write-only properties have no getter to call, and "class" would otherwise appear
				// for every bean via getClass().
				if (descriptor.getReadMethod() == null || "class".equals(descriptor.getName())) {
					continue;
				}

				descriptors.put(descriptor.getName(), descriptor);
			}

			descriptorCache.put(clazz, descriptors);
		}

		return descriptors;
	}

	/* (non-Javadoc)
	 * @see com.elvovik.peoplbrain.util.IIntrospectionUtils#getPropertyValue(java.lang.String, java.lang.Object)
	 */
	@Override
	public Object getPropertyValue(final String propertyName, final Object bean)
			throws IntrospectionException, IllegalAccessException, InvocationTargetException {
		final Map<String, PropertyDescriptor> descriptors = getPropertyDescriptors(bean.getClass());

		// Only properties kept by getPropertyDescriptors are found, so "class" and write-only
		// names end in IllegalArgumentException.
		if (descriptors.containsKey(propertyName)) {
			final PropertyDescriptor descriptor = descriptors.get(propertyName);
			return invokeReadMethod(descriptor, bean);
		} else {
			throw new IllegalArgumentException("Property '" + propertyName + "' not found");
		}
	}

}
