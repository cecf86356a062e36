/*
 * Wraps one object returned by the service together with the common response data.
 */
package com.elvovik.peoplbrain.client;

import com.fasterxml.jackson.annotation.JsonUnwrapped;

public class PeoplbrainModel<T> extends AbstractPeoplbrainResponse {

	/**
	 * Unwrapped, so the object's properties appear at the same JSON level as the response's own
	 * fields, not under a "result" key.
	 */
	@JsonUnwrapped(enabled=true)
	private T result;

	public PeoplbrainModel() {
		super();
	}

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "PeoplbrainResponse [result=" + result + ", toString()=" + super.toString() + "]";
	}

}
