/*
 * Extends the base configuration with OAuth2 client credentials, scope and access type, and turns
 * them into the parameter set sent to the token endpoint.
 */
package com.elvovik.peoplbrain.client.oauth2;

import com.elvovik.peoplbrain.client.PeoplbrainConfiguration;
import com.elvovik.peoplbrain.client.PeoplbrainParameters;

public class PeoplbrainOAuth2Configuration extends PeoplbrainConfiguration {

	private String clientId;
	private String clientSecret;
	private String[] scope;
	private String accessType;

	public String getAccessType() {
		return accessType;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public String[] getScope() {
		return scope;
	}

	public void setAccessType(String type) {
		this.accessType = type;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public void setScope(String[] scope) {
		this.scope = scope;
	}

	/**
	 * Builds a fresh parameter set on each call: code takes the app name, grant_type comes from
	 * the given GrantType, redirect_uri is added as null, and scope passes the array unchanged.
	 * The set is returned unsent, so callers such as the refresh path can chain more parameters,
	 * like refresh_token.
	 */
	public PeoplbrainParameters<PeoplbrainOAuth2Configuration> toOAuth2Request(GrantType grantType) {
		PeoplbrainParameters<PeoplbrainOAuth2Configuration> parameters = PeoplbrainParameters
				.<PeoplbrainOAuth2Configuration> newInstance()
				.addParameter("code", getAppName())
				.addParameter("grant_type", grantType.getCode())
				.addParameter("redirect_uri", null)
				.addParameter("client_id", getClientId())
				.addParameter("client_secret", getClientSecret())
				.addParameter("access_type", getAccessType())
				.addParameter("scope", getScope());
		return parameters;
	}
}
