/*
 * Maps each grant kind to the grant_type code placed in OAuth2 token request parameters.
 */
package com.elvovik.peoplbrain.client.oauth2;

public enum GrantType {

	ACCESS_TOKEN("authorization_code"),
	REFRESH_TOKEN("refresh_token");

	private String code;

	private GrantType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
