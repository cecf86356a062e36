/*
 * Builds a Generate request on the "generate" method of the "tokenPad" service, which returns a
 * TokenPad model.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainModelRequest;
import com.elvovik.peoplbrain.model.TokenPad;

public class TokenPadService extends AbstractPeoplbrainService {
    public static final String SERVICE_NAME = "tokenPad";

    public TokenPadService(PeoplbrainClient peoplbrainClient) {
        super(peoplbrainClient);
    }

    /**
     * Generate a token pad.
     * @return Generate
     */
    public TokenPadService.Generate generate() {
        return new TokenPadService.Generate();
    }
    /**
     * No fields are declared required, so nothing in this class insists on a session id even
     * though setSessionId is offered.
     */
    public class Generate extends PeoplbrainModelRequest<TokenPad> {
        public Generate() {
            super(
                    getPeoplbrainClient(),
                    SERVICE_NAME,
                    "generate",
                    TokenPad.class
            );
        }
        public TokenPadService.Generate setSessionId(String sessionId) {
            // Stores the session id as an ordinary "sessionId" parameter through set.
            return (TokenPadService.Generate) super.set("sessionId", sessionId);
        }
    }
}
