/*
 * Exposes find, get and update builders for the "completion" service, each yielding Completion.
 * Nothing here creates or deletes a completion, and only Set declares required fields.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.common.PeoplbrainFindRequest;
import com.elvovik.peoplbrain.common.PeoplbrainGetRequest;
import com.elvovik.peoplbrain.common.PeoplbrainSetRequest;
import com.elvovik.peoplbrain.model.Completion;

public class CompletionService extends AbstractPeoplbrainService {
    public static final String SERVICE_NAME = "completion";

    public CompletionService(PeoplbrainClient client) {
        super(client);
    }

    public Find find() {
        return new Find();
    }

    public Get get() {
        return new Get();
    }

    public Set set(Completion model) {
        return new Set(model);
    }

    /**
     * Plain find and get builders with no extra filters or required fields.
     */
    public class Find extends PeoplbrainFindRequest<Completion> {
        public Find() {
            super(getPeoplbrainClient(), SERVICE_NAME, Completion.class);
        }
    }

    public class Get extends PeoplbrainGetRequest<Completion> {
        public Get() {
            super(getPeoplbrainClient(), SERVICE_NAME, Completion.class);
        }
    }

    /**
     * An update needs both the completion's id and sessionId.
     */
    public class Set extends PeoplbrainSetRequest<Completion> {
        public Set(Completion model) {
            super(getPeoplbrainClient(), SERVICE_NAME, Completion.class, model);
            addRequiredFields("id", "sessionId");
        }
    }
}
