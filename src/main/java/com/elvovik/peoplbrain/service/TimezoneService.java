/*
 * Provides one Find request that lists Timezone models through the "findAll" method of the
 * "timezone" service.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.common.PeoplbrainFindRequest;
import com.elvovik.peoplbrain.model.Timezone;

public class TimezoneService extends AbstractPeoplbrainService {
    public static final String SERVICE_NAME = "timezone";

    public TimezoneService(PeoplbrainClient peoplbrainClient) {
        super(peoplbrainClient);
    }


    /**
     * Find all timezones.
     * @return Find
     */
    public TimezoneService.Find findAll() {
        return new TimezoneService.Find();
    }
    public class Find extends PeoplbrainFindRequest<Timezone> {

        public Find() {
            // Unlike the other find requests here, this one names its method explicitly as
            // "findAll" and declares sessionId required, which callers supply through
            // setSessionId.
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    "findAll",
                    Timezone.class
            );
            addRequiredFields("sessionId");
        }

        /**
         * @param sessionId User.sessionId
         * @return Find
         */
        public TimezoneService.Find setSessionId(String sessionId) {
            // The session id goes in as a find parameter rather than through set.
            return (TimezoneService.Find) super.addFindParameter("sessionId", sessionId);
        }
    }
}
