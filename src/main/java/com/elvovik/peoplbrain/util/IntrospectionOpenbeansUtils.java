/*
 * Same property-reading logic as the java.beans version, but built on the openbeans BeanInfo and
 * PropertyDescriptor types, for environments where IntrospectionFactory finds no
 * java.beans.Introspector. Descriptors are computed per class on first use, filtered to readable
 * properties other than "class", and cached; both value lookups reuse that cache. One shared
 * instance is reached through getInstance.
 */
package com.elvovik.peoplbrain.util;

import com.googlecode.openbeans.BeanInfo;
import com.googlecode.openbeans.IntrospectionException;
import com.googlecode.openbeans.Introspector;
import com.googlecode.openbeans.PropertyDescriptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class IntrospectionOpenbeansUtils implements IIntrospectionUtils {

	private static final IntrospectionOpenbeansUtils instance = new IntrospectionOpenbeansUtils();

	/**
	 * One descriptor map per class, filled lazily and never evicted.
	 */
	private final ConcurrentMap<Class<?>, Map<String, PropertyDescriptor>> descriptorCache = new ConcurrentHashMap<Class<?>, Map<String, PropertyDescriptor>>(64);

	private IntrospectionOpenbeansUtils() {
	}

	private Object invokeReadMethod(final PropertyDescriptor descriptor, final Object bean)
			throws IllegalAccessException, InvocationTargetException {
		final Method readMethod = descriptor.getReadMethod();
		// Reflection refuses to call even a public method through a non-public declaring class
		// unless access is forced.
		if (!Modifier.isPublic(readMethod.getDeclaringClass().getModifiers())) {
			readMethod.setAccessible(true);
		}
		final Object value = readMethod.invoke(bean);
		return value;
	}

	public static IntrospectionOpenbeansUtils getInstance() {
		return instance;
	}

	/* (non-Javadoc)
	 * @see com.elvovik.peoplbrain.util.IIntrospectionUtils#getPropertiesValues(java.lang.Object)
	 */
	@Override
	public Map<String, Object> getPropertiesValues(final Object bean) throws IntrospectionException,
			IllegalAccessException, InvocationTargetException {
		// A null bean fails here with NullPointerException before any getter runs.
		final Map<String, PropertyDescriptor> descriptors = getPropertyDescriptors(bean.getClass());

		final Map<String, Object> map = new HashMap<String, Object>();
		// For a bean with getName() returning "x" and a setter-only age, the resulting map is
		// {name=x}.
		for (final PropertyDescriptor descriptor : descriptors.values()) {
			final Object value = invokeReadMethod(descriptor, bean);
			map.put(descriptor.getName(), value);
		}

		return map;
	}

	public Map<String, PropertyDescriptor> getPropertyDescriptors(final Class<?> clazz)
			throws IntrospectionException {
		Map<String, PropertyDescriptor> descriptors = descriptorCache.get(clazz);
		// On a miss the class is introspected and stored; a concurrent miss may repeat the work,
		// and the last put wins.
		if (descriptors == null) {
			final BeanInfo beanInfo = Introspector.getBeanInfo(clazz);

			descriptors = new HashMap<String, PropertyDescriptor>();

			for (final PropertyDescriptor descriptor : beanInfo.getPropertyDescriptors()) {
				// Skipping getter-less properties keeps invokeReadMethod from meeting a null read
				// method, and skipping "class" hides getClass().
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

		// Unknown names, including filtered ones, are reported as IllegalArgumentException rather
		// than returning null.
		if (descriptors.containsKey(propertyName)) {
			final PropertyDescriptor descriptor = descriptors.get(propertyName);
			return invokeReadMethod(descriptor, bean);
		} else {
			throw new IllegalArgumentException("Property '" + propertyName + "' not found");
		}
	}

}
