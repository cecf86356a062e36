/*
 * Wraps a single "find" request on the "quota" service that returns a collection of Quota items.
 * With no SERVICE_NAME constant, the service name appears only as the literal inside Find.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainCollectionRequest;
import com.elvovik.peoplbrain.model.Quota;

/**
 * Requests for the Peoplbrain "quota" service.
 */
public class QuotaService extends AbstractPeoplbrainService {

	public QuotaService(PeoplbrainClient peoplbrainClient) {
		super(peoplbrainClient);
	}

	public Find find() {
		return new Find();
	}

	public class Find extends PeoplbrainCollectionRequest<Quota> {

		public Find() {
			super(getPeoplbrainClient(), "quota", "find", Quota.class);
		}
	}
}
