/*
 * Holds the client settings: the API endpoint, which has a default, and an application name and
 * device name that are null until set.
 */
package com.elvovik.peoplbrain.client;

import java.io.Serializable;

public class PeoplbrainConfiguration implements Serializable {

	/**
	 * Default endpoint, used until setApiUrl is called.
	 */
	private String apiUrl = "https://core.service.example/core.php";

	private String appName;
	private String deviceName;

	public String getApiUrl() {
		return this.apiUrl;
	}

	public String getAppName() {
		return this.appName;
	}

	public String getDeviceName() {
		return this.deviceName;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

}
