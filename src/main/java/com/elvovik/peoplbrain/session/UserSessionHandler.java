package com.elvovik.peoplbrain.session;

import com.elvovik.peoplbrain.bean.GroupSearch;
import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.client.PeoplbrainTokenListener;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.Group;
import com.elvovik.peoplbrain.model.Subscription;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.service.GroupService;
import com.elvovik.peoplbrain.service.UserService;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Holds the user, subscriptions and groups produced by the last handleSession call on this
 * instance.
 */
public class UserSessionHandler {
	public static final int USER_SESSION_STILL_ALIVE = 1;
	public static final int USER_SESSION_RENEW = 2;
	public static final int USER_SESSION_DEAD = 3;

	private static final Logger logger = Logger
			.getLogger(UserSessionHandler.class.getName());

	private User user;
	private PeoplbrainCollection<Subscription> subscriptions = null;
	private PeoplbrainCollection<Group> groups = null;

	/**
	 * @return Value of groups.
	 */
	public PeoplbrainCollection<Group> getGroups() {
		return groups;
	}
	
	/**
	 * Check if a session is valid
	 * 
	 * @param sessionId
	 * @param userId
	 * @param refreshToken
	 * @param expiresIn
	 * @param tokenTime
	 * @return 
	 * 1 -> Session alive
	 * 2 -> Session need renewal
	 * 3 -> Session dead
	 */
	public int getSessionStatus(String sessionId, long userId,
			String refreshToken, long expiresIn, long tokenTime) {
		// A null or empty sessionId, or a userId of 0 or less, always gives USER_SESSION_DEAD.
		// tokenTime is in epoch milliseconds and expiresIn in seconds, with 30 seconds subtracted
		// so renewal starts early. Example: tokenTime 1000000 and expiresIn 3600 count as expired
		// once the clock passes 1000000 + 3570000 = 4570000. An expiresIn from 1 to 30 puts that
		// point at or before tokenTime. An expiresIn of 0 or less means no token.
		if (sessionId != null) {
			// Can user log in?
			if (sessionId.length() > 0 && userId > 0) {
				// Token expired (with 30 seconds margin)
				if (expiresIn > 0 && (tokenTime + (expiresIn - 30) * 1000) < Calendar.getInstance().getTimeInMillis()) {
					// Renewal is only offered when a non-empty refresh token is available;
					// otherwise an expired token ends the session.
					if (refreshToken != null && refreshToken.length() > 0) {
						// Token renewal
						logger.info("User - Renew Token");
						return USER_SESSION_RENEW;
					} else {
						// Session dead. Login needed
						logger.info("User - Token Expired && RefreshToken null");
						return USER_SESSION_DEAD;
					}
				} else if (expiresIn > 0) {
					// Token alive
					logger.info("User - Token Still Alive");
					return USER_SESSION_STILL_ALIVE;
				} else {
					// Token dead. Login needed
					logger.info("User - No Token Available");
				}
			} else {
				// Cannot log in. Login needed
				logger.info("User - User cannot log in");
			}
		}
		// Failsafe
		return USER_SESSION_DEAD;
	}

	/**
	 * @return Value of subscriptions.
	 */
	public PeoplbrainCollection<Subscription> getSubscriptions() {
		return subscriptions;
	}

	/**
	 * This method acts upon authentication information provided.
	 * 
	 * @param apiClient
	 * @param savedSession
	 * @throws PeoplbrainException
	 * @return 
	 * 1 -> Session was still valid
	 * 2 -> Session will be renewed
	 * 3 -> Session was dead
	 */
	public int handleSession(final PeoplbrainClient apiClient,
			User savedSession, long userId, String refreshToken,
			boolean refreshUser, long expiresIn, long tokenTime, Map<String, Object> parameters)
			throws PeoplbrainException {
		// First set user to null
		user = null;

		// subscriptions
		subscriptions = null;

		// groups
		groups = null;
		
		// savedSession must not be null, because its session id is read to get the status.
		UserService userApi = new UserService(
				apiClient);

		// Check status
		int retCode = getSessionStatus(savedSession.getSessionId(), userId, refreshToken, expiresIn, tokenTime);
		
		// A live session only triggers a server call when refreshUser is set and the saved session
		// has a refresh token. A non-empty refreshToken argument selects renew; otherwise the user
		// is fetched by id. In all other cases the saved session is reused unchanged.
		if (retCode == UserSessionHandler.USER_SESSION_STILL_ALIVE) {
			// Session alive && Token alive
			// Check if user object needs to be updated
			if(refreshUser == true && savedSession.getRefreshToken() != null) {
				if (refreshToken != null && refreshToken.length() > 0) {
					// Use RefreshToken to renew information
					user = userApi.renew().setRefreshToken(refreshToken).setCallbackParameters(parameters).execute();
				} else {
					// Use getting user information. 
					// Update information
					user = userApi.get().setUserSession(savedSession).setId(userId).setCallbackParameters(parameters).execute();
				}
				
				// Update external data
				updateExternalData(apiClient, parameters);			
			} else {
				// Nothing changes
				user = savedSession;
			}
		} else if(retCode == UserSessionHandler.USER_SESSION_RENEW) {
			// Use refreshToken to renew token
			user = userApi.renew().setRefreshToken(refreshToken).setCallbackParameters(parameters).execute();
			logger.info("Token - handleSession New Token");
			
			// Notify token listeners
			if(apiClient != null && apiClient.getTokenListeners() != null && apiClient.getTokenListeners().size() > 0) {
				// Listeners only run after renew has returned. If execute throws, no listener is
				// called and user stays null. Null listener entries are skipped.
				for (PeoplbrainTokenListener tokenListener : apiClient.getTokenListeners()) {
					if(tokenListener != null) {
						tokenListener.userTokenUpdate(parameters, user);
					}
				}
			}
			
			// Update external data
			updateExternalData(apiClient, parameters);
		}
		// When USER_SESSION_DEAD is returned, user stays null because it was cleared at the start.
		return retCode;
	}

	/**
	 * @param user
	 *            Value to set for property 'user'.
	 */
	public void setUser(final User user) {
		this.user = user;
	}

	/**
	 * @return Value of user.
	 */
	public User getUser() {
		return this.user;
	}

	/**
	 * user must already be set, since its id selects the groups. If parameters is a HashMap, only
	 * its "context" entry is forwarded; any other object, including another Map type, is forwarded
	 * as it is.
	 */
	@SuppressWarnings("unchecked")
	public void updateExternalData(final PeoplbrainClient apiClient, Object parameters) throws PeoplbrainException {
		// Callback Parameters
		Object callbackParameter = null;
		if (parameters != null && parameters instanceof HashMap<?, ?>) {
			callbackParameter = ((HashMap<String, Object>) parameters)
					.get("context");
		} else {
			callbackParameter = parameters;
		}
		final GroupService groupApi = new GroupService(
				apiClient);

		// Load groups
		final GroupSearch findGroup = new GroupSearch();
		findGroup.setUserId(user.getId());
		// Replaces groups with the groups found for the current user.
		groups = groupApi
				.find().setUserSession(user)
				.setSearch(findGroup).setCallbackParameterContext(callbackParameter).execute();
	}
}
