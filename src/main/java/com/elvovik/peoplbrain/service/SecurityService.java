/*
 * Provides one request, "getUserPermissions" on the "security" service, which returns a collection
 * of String values for the given user. The session comes from the constructor argument, and
 * "sessionId" is registered as required.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainCollectionRequest;
import com.elvovik.peoplbrain.model.User;

/**
 * The Peoplbrain API has a "Security" model that is used to get security
 * specific information.
 */
public class SecurityService extends AbstractPeoplbrainService {

	public SecurityService(PeoplbrainClient peoplbrainClient) {
		super(peoplbrainClient);
	}

	public GetUserPermissions getUserPermissions(User userSession) {
		return new GetUserPermissions(userSession);
	}

	public class GetUserPermissions extends PeoplbrainCollectionRequest<String> {

		public GetUserPermissions(User userSession) {
			super(getPeoplbrainClient(), "security", "getUserPermissions", String.class);
			setUserSession(userSession);
			addRequiredFields("sessionId");
		}
	}
}
