/*
 * Holds a gender's name and slug as string-to-string maps that start empty rather than null; the
 * setters replace the whole map and accept null.
 */
package com.elvovik.peoplbrain.model;

import java.util.HashMap;
import java.util.Map;

public
class Gender extends PeoplbrainObject {
	private Map<String, String> name = new HashMap<>();
	private Map<String, String> slug = new HashMap<>();

	public Map<String, String> getName() {
		return name;
	}

	public Map<String, String> getSlug() {
		return slug;
	}

	public void setName(Map<String, String> name) {
		this.name = name;
	}

	public void setSlug(Map<String, String> slug) {
		this.slug = slug;
	}

}
