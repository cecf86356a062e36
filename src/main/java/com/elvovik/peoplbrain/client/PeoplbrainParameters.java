/*
 * A HashMap of request parameters built by chaining add calls. Keys given through addParameter are
 * converted from camel case to lower case with underscores. Whole objects are flattened into their
 * property values. Later additions overwrite earlier ones with the same key.
 */
package com.elvovik.peoplbrain.client;

import com.elvovik.peoplbrain.util.IntrospectionFactory;
import com.elvovik.peoplbrain.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class PeoplbrainParameters<T> extends HashMap<String, Object> {

	public static <T> PeoplbrainParameters<T> newInstance() {
		return new PeoplbrainParameters<T>();
	}

	public static <T> PeoplbrainParameters<T> newInstance(T object) {
		return new PeoplbrainParameters<T>().addObject(object);
	}

	public static <T> PeoplbrainParameters<T> newInstance(T object, String sessionId) {
		// The session id is added after the object, so it overwrites any object property stored
		// under the same converted key.
		return new PeoplbrainParameters<T>().addObject(object).addSessionId(sessionId);
	}

	public static <T> PeoplbrainParameters<T> newInstance(String sessionId) {
		return new PeoplbrainParameters<T>().addSessionId(sessionId);
	}

	/**
	 * Null objects are ignored. An existing parameter map is copied with its keys as they are,
	 * while any other object has its properties read and their names converted.
	 */
	public PeoplbrainParameters<T> addObject(Object object) {
		if (object != null) {
			if (PeoplbrainParameters.class.isInstance(object)) {
				putAll((PeoplbrainParameters) object);
			} else {
				try {
					for (Map.Entry<String, Object> entry : IntrospectionFactory.getIntrospectionUtils()
							.getPropertiesValues(object).entrySet()) {
						addParameter(entry.getKey(), entry.getValue());
					}
				} catch (Throwable e) {
					// Any failure while reading properties, including Errors, becomes an unchecked
					// RuntimeException. Entries added before the failure stay in the map.
					throw new RuntimeException("Could not copy object in the request", e);
				}
			}
		}
		return this;
	}

	public PeoplbrainParameters<T> addObjects(Object[] parameters) {
		if (parameters != null) {
			for (Object parameter : parameters) {
				// Objects are added in array order, so a later one overwrites the same key from an
				// earlier one.
				addObject(parameter);
			}
		}

		return this;
	}

	public PeoplbrainParameters<T> addParameter(String key, Object value) {
		// The key is always converted first, so looking up the original camel-case key with get
		// finds nothing.
		put(StringUtils.camelCaseToLowerCaseWithUnderscores(key), value);
		return this;
	}

	public PeoplbrainParameters<T> addSessionId(String sessionToken) {
		// Stored under the key that camelCaseToLowerCaseWithUnderscores makes of "sessionId".
		return addParameter("sessionId", sessionToken);
	}

}
