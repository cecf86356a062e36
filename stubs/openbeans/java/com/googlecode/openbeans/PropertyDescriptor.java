/*
 * Stand-in for the openbeans library (com.googlecode.openbeans), which no registry serves here.
 * Only the members the app calls, written from its callers.
 */
package com.googlecode.openbeans;

import java.lang.reflect.Method;

public class PropertyDescriptor {

    private final String name;
    private final Method readMethod;

    PropertyDescriptor(String name, Method readMethod) {
        this.name = name;
        this.readMethod = readMethod;
    }

    public String getName() {
        return name;
    }

    public Method getReadMethod() {
        return readMethod;
    }
}
