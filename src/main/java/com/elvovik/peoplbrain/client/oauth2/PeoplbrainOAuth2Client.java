package com.elvovik.peoplbrain.client.oauth2;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainTokenListener;
import com.elvovik.peoplbrain.exception.PeoplbrainError;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.http.HttpRequestFactory;
import com.elvovik.peoplbrain.json.JsonConverter;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one token shared by all calls on this client. The lock makes sure only one thread obtains
 * or refreshes at a time.
 */
public class PeoplbrainOAuth2Client extends PeoplbrainClient {

	private AccessToken accessToken;
	private Object lock = new Object();

	public PeoplbrainOAuth2Client(PeoplbrainOAuth2Configuration configuration) {
		super(configuration);
	}

	public PeoplbrainOAuth2Client(PeoplbrainOAuth2Configuration configuration, HttpRequestFactory factory) {
		super(configuration, factory);
	}

	public PeoplbrainOAuth2Client(PeoplbrainOAuth2Configuration configuration, HttpRequestFactory factory, JsonConverter converter) {
		super(configuration, factory, converter);
	}

	/**
	 * obtainNew forces a new token. The retry below passes true, so a request is repeated at most
	 * once and the second failure is thrown. formParameters must be mutable because the "token"
	 * entry is written into it.
	 */
	private <T> T executeWithToken(boolean obtainNew, String url, Map<String, Object> queryParameters, Map<String, Object> formParameters, Map<String, Object> callbackParameters, Class<T> resultType, Class<?>... entityTypes) {
		try {
			synchronized (lock) {
				//Lazy loading the accessToken
				if (obtainNew || accessToken == null) {
					// Runs on first use, or when a retry asks for a fresh token. Listeners are
					// told after the new token is stored.
					obtainAccessToken();
					//call callback
					if (getTokenListeners() != null && getTokenListeners().size() > 0)
						for (PeoplbrainTokenListener callback : getTokenListeners())
							if (callback != null)
								callback.appTokenUpdate(callbackParameters, accessToken);

				} else {
					// An expired token is refreshed. A token that has not expired is used without
					// any server call.
					if (accessToken.isExpires()) {
						//If the accessToken is expired, then refresh it
						refreshAccessToken();
						//call callback
						if (getTokenListeners() != null && getTokenListeners().size() > 0)
							for (PeoplbrainTokenListener callback : getTokenListeners())
								if (callback != null)
									callback.appTokenUpdate(callbackParameters, accessToken);
					}

				}
			}

			// Copied to a local after the lock is released, so the null check and the form entry
			// use the same token even if another thread replaces the field.
			AccessToken token = accessToken;
			//Check immediately if the accessToken is null
			if (token == null) {
				throw new PeoplbrainException("Token unvailable");
			}
			//Append the token to the form
			formParameters.put("token", token.getAccessToken());

			try {
				//Keeps the catch below legal when PeoplbrainException is a checked exception
				if (false) {
					throw (PeoplbrainException) null;
				}
				//Execute the request
				return super.execute(url, queryParameters, formParameters, callbackParameters, resultType, entityTypes);

			} catch (PeoplbrainException e) {
				//If request has invalid security token, repeat the call once with a newly obtained token
				if (!obtainNew && e instanceof PeoplbrainRequestException)
					if (PeoplbrainError.WRONG_SECURITY_TOKEN.equals(((PeoplbrainRequestException) e).getPeoplbrainError()))
						return executeWithToken(true, url, queryParameters, formParameters, callbackParameters, resultType, entityTypes);

				// Other errors are rethrown, and so is a wrong-token error on the retry itself.
				throw e;
			}
		} catch (Throwable thrown) {
			// Passes the throwable on as it is, checked or not, without wrapping it.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public <T> T execute(String url, Map<String, Object> queryParameters, Map<String, Object> formParameters, Map<String, Object> callbackParameters, Class<T> resultType, Class<?>... types) {
		// Every public request goes through the token path and gets the token and a single retry.
		return executeWithToken(false, url, queryParameters, formParameters, callbackParameters, resultType, types);
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	@Override
	public PeoplbrainOAuth2Configuration getPeoplbrainConfiguration() {
		// Fails with a RuntimeException when the client was built with a configuration that is not
		// the OAuth2 type.
		if (!PeoplbrainOAuth2Configuration.class.isInstance(super.getPeoplbrainConfiguration()))
			throw new RuntimeException("peopbrainConfiguration must be type " + PeoplbrainOAuth2Configuration.class.getCanonicalName());

		return (PeoplbrainOAuth2Configuration) super.getPeoplbrainConfiguration();
	}

	/**
	 * Calls super.execute so that no token is attached and no retry happens, which keeps this from
	 * recursing. It does not take the lock itself and replaces the stored token.
	 */
	public AccessToken obtainAccessToken() throws PeoplbrainException {
		PeoplbrainOAuth2Configuration configuration = getPeoplbrainConfiguration();
		//Prepare the query
		Map<String, Object> query = new HashMap<>();
		query.put("request", "app/connect");

		//Execute the request
		accessToken = super.execute(configuration.getApiUrl(), query, configuration.toOAuth2Request(GrantType.ACCESS_TOKEN), null, AccessToken.class);
		//Return the token
		return accessToken;
	}

	/**
	 * Refreshes the access token.
	 */
	public AccessToken refreshAccessToken() throws PeoplbrainException {
		// Falls back to a full connect when there is nothing to renew.
		if (accessToken == null || accessToken.getRefreshToken() == null) {
			//If we do not have a token, or it cannot be refreshed, retrieve a new token
			return obtainAccessToken();
		}
		//Prepare the query
		Map<String, Object> query = new HashMap<>();
		query.put("request", "app/renew");

		// The response replaces the whole token. If it carries no refresh token, the next refresh
		// does a full connect instead.
		PeoplbrainOAuth2Configuration configuration = getPeoplbrainConfiguration();
		//Execute the request
		accessToken = super.execute(configuration.getApiUrl(), query, configuration.toOAuth2Request(GrantType.REFRESH_TOKEN).addParameter("refresh_token", accessToken.getRefreshToken()), null, AccessToken.class);

		return accessToken;
	}

	public void revokeAccessToken() {
		// Does nothing when no token is held.
		if (accessToken == null)
			return;

		//Prepare the query
		Map<String, Object> query = new HashMap<>();
		query.put("request", "app/revoke");
		//Execute the request; the form map receives the token
		execute(getPeoplbrainConfiguration().getApiUrl(), query, new HashMap<String, Object>(), null, null);

		// Cleared only after the revoke call returns. If that call throws, the token stays.
		accessToken = null;
	}

	/**
	 * Replaces the token directly, without taking the lock or notifying listeners.
	 */
	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	//Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
		throw (E) thrown;
	}
}
