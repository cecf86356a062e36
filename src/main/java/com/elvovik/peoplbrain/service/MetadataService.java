/*
 * Creates find, get and set requests for the "metadata" remote service, each an inner class bound
 * to this service's client and the Metadata result type. Find adds optional filters (having,
 * local_id, type, version) plus sort and user session through chained setters. Set requires a type
 * and local_id alongside the supplied model.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.common.PeoplbrainFindRequest;
import com.elvovik.peoplbrain.common.PeoplbrainGetRequest;
import com.elvovik.peoplbrain.common.PeoplbrainSetRequest;
import com.elvovik.peoplbrain.model.Metadata;
import com.elvovik.peoplbrain.model.User;

/**
 * Requests for the Peoplbrain "metadata" service.
 */
public class MetadataService extends AbstractPeoplbrainService {

	public static final String SERVICE_NAME = "metadata";

	public MetadataService(PeoplbrainClient peoplbrainClient) {
		super(peoplbrainClient);
	}

	public Find find() {
		return new Find();
	}

	public Get get() {
		return new Get();
	}

	public Set set(Metadata metadata) {
		return new Set(metadata);
	}

	public class Find extends PeoplbrainFindRequest<Metadata> {

		public Find() {
			super(getPeoplbrainClient(), SERVICE_NAME, Metadata.class);
		}

		public Find setHaving(String having) {
			return (Find) addFindParameter("having", having);
		}

		public Find setLocalId(Long localId) {
			return (Find) addFindParameter("local_id", localId);
		}

		/**
		 * The override only narrows the return type to Find, so sort can appear anywhere in a
		 * chain of filter setters.
		 */
		@Override
		public Find setSort(String sort) {
			return (Find) super.setSort(sort);
		}

		public Find setType(String type) {
			return (Find) addFindParameter("type", type);
		}

		@Override
		public Find setUserSession(User userSession) {
			return (Find) super.setUserSession(userSession);
		}

		public Find setVersion(Long version) {
			return (Find) addFindParameter("version", version);
		}
	}

	public class Get extends PeoplbrainGetRequest<Metadata> {

		public Get() {
			super(getPeoplbrainClient(), SERVICE_NAME, Metadata.class);
		}
	}

	public class Set extends PeoplbrainSetRequest<Metadata> {

		public Set(Metadata metadata) {
			super(getPeoplbrainClient(), SERVICE_NAME, Metadata.class, metadata);
			// Both "type" and "local_id" are registered as required for every metadata write,
			// whatever model is passed in.
			addRequiredFields("type", "local_id");
		}
	}
}
