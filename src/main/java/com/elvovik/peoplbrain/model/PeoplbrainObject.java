/*
 * Serializable base class holding the Long id shared by the model subclasses.
 */
package com.elvovik.peoplbrain.model;

import java.io.Serializable;

public class PeoplbrainObject implements Serializable {

	protected Long id;

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
