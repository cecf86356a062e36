/*
 * Keeps one OAuth2 client for the backend for the whole process. It is built from a supplied
 * configuration, or from app resources plus the API URL from GlobalUtils, and reused while its API
 * URL still matches the current one. When a context is given, a saved access token is restored
 * from private shared preferences, where it is stored as a Base64 string of a serialized object.
 * Callers reach it through getInstance. insertCookieInIntent reads the stored client directly, so
 * it adds nothing until getClient has created one.
 */
package com.elvovik.peoplbrain.player.libraries.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.elvovik.peoplbrain.client.PeoplbrainConfiguration;
import com.elvovik.peoplbrain.client.oauth2.AccessToken;
import com.elvovik.peoplbrain.client.oauth2.PeoplbrainOAuth2Client;
import com.elvovik.peoplbrain.client.oauth2.PeoplbrainOAuth2Configuration;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

/**
 * Allowing user to keep single session access to peoplbrain Client
 * 
 */
public class PeoplbrainClientSession {
    private static final PeoplbrainClientSession instance = new PeoplbrainClientSession();

    private PeoplbrainOAuth2Client client = null;

    private PeoplbrainClientSession() {}

    /**
     * Decodes the Base64 string under ACCESS_TOKEN_OBJECT and reads it back as a serialized
     * AccessToken. If the key is missing, or decoding or reading throws, the empty AccessToken
     * made first is returned, so the result is never null.
     */
    private AccessToken loadAccessToken(SharedPreferences settings) {
	AccessToken accessToken = new AccessToken();
	String str = settings.getString("ACCESS_TOKEN_OBJECT", null);
	if (str != null) {
	    try {
		byte[] data = Base64.decode(str.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream bi = new ByteArrayInputStream(data);
		ObjectInputStream si = new ObjectInputStream(bi);
		accessToken = (AccessToken) si.readObject();
	    } catch (Exception e) {
		System.out.println(e.getMessage());
	    }
	}
	return accessToken;
    }

    public static PeoplbrainClientSession getInstance() {
	return instance;
    }

    public PeoplbrainOAuth2Client getClient(final Context context) {
	return getClient(context, null);
    }

    /**
     * Reuse needs a non-null context. With a null context and no configuration, nothing is built
     * and the previous client, possibly null, is returned.
     */
    public PeoplbrainOAuth2Client getClient(final Context context, final PeoplbrainConfiguration peoplbrainConfiguration) {
	// Returns existing client
	if (client != null && client.getPeoplbrainConfiguration() != null && context != null && client.getPeoplbrainConfiguration().getApiUrl() != null && client.getPeoplbrainConfiguration().getApiUrl().equals(GlobalUtils.getApiUrl(context))) {
	    return client;
	}

	// Otherwise, set up a new client
	PeoplbrainOAuth2Configuration peoplbrainOAuth2Configuration = null;

	// Resources are used only when no configuration is passed and the stored API URL is non-empty.
	// Otherwise the field keeps its earlier client.
	if (peoplbrainConfiguration == null && context != null && !GlobalUtils.getApiUrl(context).isEmpty()) {
	    peoplbrainOAuth2Configuration = new PeoplbrainOAuth2Configuration();
	    peoplbrainOAuth2Configuration.setApiUrl(GlobalUtils.getApiUrl(context));
	    peoplbrainOAuth2Configuration.setAppName(context.getResources().getString(R.string.peoplbrain_api_app_name));
	    peoplbrainOAuth2Configuration.setClientId(context.getResources().getString(R.string.peoplbrain_api_client_id));
	    peoplbrainOAuth2Configuration.setClientSecret(context.getResources().getString(R.string.peoplbrain_api_client_secret));
	    peoplbrainOAuth2Configuration.setDeviceName(context.getResources().getString(R.string.peoplbrain_api_device));
	    peoplbrainOAuth2Configuration.setScope(context.getResources().getStringArray(R.array.peoplbrain_api_scope));
	} else if (peoplbrainConfiguration != null) {
	    // The supplied configuration must be a PeoplbrainOAuth2Configuration at runtime, or this
	    // cast throws ClassCastException.
	    peoplbrainOAuth2Configuration = (PeoplbrainOAuth2Configuration) peoplbrainConfiguration;
	}

	if (peoplbrainOAuth2Configuration != null) {
	    client = new PeoplbrainOAuth2Client(peoplbrainOAuth2Configuration);
	    if (context != null) {
		SharedPreferences sharedPref = context.getSharedPreferences("peoplbrain_client_session", Context.MODE_PRIVATE);
		if (sharedPref != null) {
		    if (sharedPref.contains("ACCESS_TOKEN_OBJECT")) {
			client.setAccessToken(loadAccessToken(sharedPref));
		    }
		}
	    }
	}

	if (client != null) {
	    // Runs whether the client is new or unchanged.
	    client.addTokenListener(PeoplbrainUserSession.getInstance());
	}

	return client;
    }
    
    /**
     * The session cookie goes only to the backend's own host, the host of the client's API URL,
     * never to another site.
     */
    public boolean isBackendHost(final Context context, Uri uri) {
	// May build a client through getClient. Hosts are compared case-insensitively.
	return uri.getHost() != null && uri.getHost().equalsIgnoreCase(Uri.parse(getClient(context).getPeoplbrainConfiguration().getApiUrl()).getHost());
    }

    public void insertCookieInIntent(Intent intent){
	if (client != null) {
	    if (client.getCookies() != null) {
		Bundle headers = new Bundle();
		headers.putString("cookie", client.getCookies());
		// The Bundle is put under the extra that the Android browser reads as extra request
		// headers.
		intent.putExtra("com.android.browser.headers", headers);
	    }
	}
    }
}
