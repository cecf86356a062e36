/*
 * Read-only access to the "country" service, with find and get builders that yield Country.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.common.PeoplbrainFindRequest;
import com.elvovik.peoplbrain.common.PeoplbrainGetRequest;
import com.elvovik.peoplbrain.model.Country;

public class CountryService extends AbstractPeoplbrainService {
    public static final String SERVICE_NAME = "country";

    public CountryService(PeoplbrainClient client) {
        super(client);
    }

    public Find find() {
        return new Find();
    }

    public Get get() {
        return new Get();
    }

    /**
     * Neither builder declares required fields, and neither adds setters beyond its base request.
     */
    public class Find extends PeoplbrainFindRequest<Country> {
        public Find() {
            super(getPeoplbrainClient(), SERVICE_NAME, Country.class);
        }
    }

    public class Get extends PeoplbrainGetRequest<Country> {
        public Get() {
            super(getPeoplbrainClient(), SERVICE_NAME, Country.class);
        }
    }
}
