/*
 * Stand-in for the openbeans library (com.googlecode.openbeans), which no registry serves here.
 * Finds a class's readable properties by reflection: public no-argument getX()/isX() methods,
 * named as java.beans names them (getFooBar -> fooBar, getURL -> URL).
 */
package com.googlecode.openbeans;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

public class Introspector {

    private Introspector() {
    }

    public static BeanInfo getBeanInfo(Class<?> beanClass) throws IntrospectionException {
        if (beanClass == null) {
            throw new IntrospectionException("No bean class");
        }
        final Map<String, PropertyDescriptor> properties = new TreeMap<String, PropertyDescriptor>();
        for (Method method : beanClass.getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0) {
                continue;
            }
            String name = method.getName();
            String property = null;
            // Only no-argument getters become properties in this stub, unlike the library's
            // Introspector, which also finds each property's setX write method.
            if (name.startsWith("get") && name.length() > 3 && method.getReturnType() != void.class) {
                property = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
                property = name.substring(2);
            }
            if (property != null && !properties.containsKey(decapitalize(property))) {
                properties.put(decapitalize(property), new PropertyDescriptor(decapitalize(property), method));
            }
        }
        final PropertyDescriptor[] descriptors = properties.values().toArray(new PropertyDescriptor[0]);
        return new BeanInfo() {
            @Override
            public PropertyDescriptor[] getPropertyDescriptors() {
                return descriptors;
            }
        };
    }

    private static String decapitalize(String name) {
        if (name.length() > 1 && Character.isUpperCase(name.charAt(1)) && Character.isUpperCase(name.charAt(0))) {
            return name;
        }
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
