/*
 * Base for the service classes: it holds the client that each inner request builder passes to its
 * request constructor.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;

public abstract class AbstractPeoplbrainService {
	private final PeoplbrainClient client;
	
	public AbstractPeoplbrainService(PeoplbrainClient client) {
		this.client = client;
	}
	
	public PeoplbrainClient getPeoplbrainClient() {
		return this.client;
	}
}
