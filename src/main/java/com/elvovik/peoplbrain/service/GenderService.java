/*
 * Read-only request builders for the gender service: find() and get() each return a new request
 * tied to this service's client and the name gender, typed to Gender. No write requests exist, and
 * neither request adds required fields.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.common.PeoplbrainFindRequest;
import com.elvovik.peoplbrain.common.PeoplbrainGetRequest;
import com.elvovik.peoplbrain.model.Gender;

public class GenderService extends AbstractPeoplbrainService {

    public static final String SERVICE_NAME = "gender";

    public GenderService(PeoplbrainClient peoplbrainClient) {
        super(peoplbrainClient);
    }

    public Find find() {
        return new Find();
    }

    public Get get() {
        return new Get();
    }

    public class Find extends PeoplbrainFindRequest<Gender> {

        public Find() {
            super(GenderService.this.getPeoplbrainClient(), SERVICE_NAME, Gender.class);
        }
    }

    public class Get extends PeoplbrainGetRequest<Gender> {

        public Get() {
            super(GenderService.this.getPeoplbrainClient(), SERVICE_NAME, Gender.class);
        }
    }
}
