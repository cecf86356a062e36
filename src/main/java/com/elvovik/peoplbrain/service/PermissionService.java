/*
 * Builds delete, find and set requests for the "permissions" remote service. Delete carries the
 * target id plus "diapoId" and "type" and requires a session, Find filters by diapoId, and Set
 * sends a whole Permission model and also requires a session. Each request is an inner class bound
 * to this service's client.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.common.PeoplbrainDeleteRequest;
import com.elvovik.peoplbrain.common.PeoplbrainFindRequest;
import com.elvovik.peoplbrain.common.PeoplbrainSetRequest;
import com.elvovik.peoplbrain.model.Permission;

/**
 * Requests for the Peoplbrain "permissions" service.
 */
public class PermissionService extends AbstractPeoplbrainService {

	public static final String SERVICE_NAME = "permissions";

	public PermissionService(PeoplbrainClient peoplbrainClient) {
		super(peoplbrainClient);
	}

	public Delete delete(Long id, Long diapoId, String type) {
		return new Delete(id, diapoId, type);
	}

	public Find find(Long diapoId) {
		return new Find(diapoId);
	}

	public Set set(Permission permission) {
		return new Set(permission);
	}

	public class Delete extends PeoplbrainDeleteRequest<Object> {

		public Delete(Long id, Long diapoId, String type) {
			// Object.class is declared as the result type here, unlike the Permission type used by
			// Find and Set.
			super(getPeoplbrainClient(), SERVICE_NAME, Object.class, id);
			setDiapoId(diapoId);
			setType(type);
			// "sessionId" is required but not set in this constructor, so the session must be
			// added on the returned request.
			addRequiredFields("sessionId");
		}

		public Delete setDiapoId(Long diapoId) {
			return (Delete) set("diapoId", diapoId);
		}

		public Delete setType(String type) {
			return (Delete) set("type", type);
		}
	}

	public class Find extends PeoplbrainFindRequest<Permission> {

		public Find(Long diapoId) {
			super(getPeoplbrainClient(), SERVICE_NAME, Permission.class);
			setDiapoId(diapoId);
		}

		public Find setDiapoId(Long diapoId) {
			return (Find) addFindParameter("diapoId", diapoId);
		}
	}

	public class Set extends PeoplbrainSetRequest<Permission> {

		public Set(Permission permission) {
			super(getPeoplbrainClient(), SERVICE_NAME, Permission.class, permission);
			addRequiredFields("sessionId");
		}
	}
}
