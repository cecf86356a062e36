/*
 * Holds a request status: a numeric code and a message. The code is 0 and the message null until
 * they are set.
 */
package com.elvovik.peoplbrain.client;

import java.io.Serializable;

public class PeoplbrainRequestResponse implements Serializable {

	private int code;
	private String message;

	public PeoplbrainRequestResponse() {
		super();
	}

	/**
	 * The parameter order is message, then code.
	 */
	public PeoplbrainRequestResponse(String message, int code) {
		super();
		this.message = message;
		this.code = code;
	}

	/**
	 * Return the request status code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Return more specific message
	 */
	public String getMessage() {
		return message;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
