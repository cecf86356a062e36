/*
 * Callbacks that report a new application access token or an updated user, each with the caller's
 * context map.
 */
package com.elvovik.peoplbrain.client;

import com.elvovik.peoplbrain.client.oauth2.AccessToken;
import com.elvovik.peoplbrain.model.User;

import java.util.Map;

public interface PeoplbrainTokenListener {

	public abstract void appTokenUpdate(Map<String, Object> context, AccessToken result);

	public abstract void userTokenUpdate(Map<String, Object> context, User result);
}
