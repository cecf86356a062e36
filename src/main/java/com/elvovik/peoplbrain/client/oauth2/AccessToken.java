/*
 * Holds the tokens and lifetime returned by a token request, and decides from the local creation
 * time plus expiresIn whether the access token should be treated as expired.
 */
package com.elvovik.peoplbrain.client.oauth2;

import com.elvovik.peoplbrain.client.AbstractPeoplbrainResponse;

import java.util.Calendar;
import java.util.Date;

public class AccessToken extends AbstractPeoplbrainResponse {

	private String idToken;
	private String app;
	private String accessToken;
	private String refreshToken;
	private Long expiresIn;
	/**
	 * Set from the clock when the instance is constructed, not from the response, and has no
	 * setter, so the lifetime counts from object creation.
	 */
	private Date createdAt = Calendar.getInstance().getTime();

	public String getAccessToken() {
		return accessToken;
	}

	public String getApp() {
		return app;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public Long getExpiresIn() {
		return expiresIn;
	}

	public String getIdToken() {
		return idToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	/**
	 * Returns true once now passes createdAt plus expiresIn minus 30 seconds; with expiresIn 3600
	 * the token counts as expired 3570 seconds after creation. A null expiresIn never expires, and
	 * any expiresIn under 30 counts as expired almost at once.
	 */
	public boolean isExpires() {
		//Adjust the expiration date with safety margin of 30 seconds
		if (expiresIn != null && (createdAt.getTime() + (expiresIn - 30) * 1000L) < Calendar.getInstance().getTimeInMillis())
			//If expires
			return true;

		return false;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public void setExpiresIn(Long expiresIn) {
		this.expiresIn = expiresIn;
	}

	public void setIdToken(String idToken) {
		this.idToken = idToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	@Override
	public String toString() {
		return "AccessToken [idToken=" + idToken + ", app=" + app
				+ ", accessToken=" + accessToken + ", refreshToken="
				+ refreshToken + ", expiresIn=" + expiresIn + ", createdAt="
				+ createdAt + ", toString()=" + super.toString() + "]";
	}
}
