/*
 * Builds request objects for the difficulty service: each factory call creates a new inner request
 * bound to this service's client and the name difficulty, covering find, get and set. No create or
 * delete request is offered here.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.common.PeoplbrainFindRequest;
import com.elvovik.peoplbrain.common.PeoplbrainGetRequest;
import com.elvovik.peoplbrain.common.PeoplbrainSetRequest;
import com.elvovik.peoplbrain.model.Difficulty;

public class DifficultyService extends AbstractPeoplbrainService {

    public static final String SERVICE_NAME = "difficulty";

    public DifficultyService(PeoplbrainClient peoplbrainClient) {
        super(peoplbrainClient);
    }

    public Find find() {
        return new Find();
    }

    public Get get() {
        return new Get();
    }

    public Set set(Difficulty difficulty) {
        return new Set(difficulty);
    }

    public class Find extends PeoplbrainFindRequest<Difficulty> {

        public Find() {
            super(DifficultyService.this.getPeoplbrainClient(), SERVICE_NAME, Difficulty.class);
        }
    }

    public class Get extends PeoplbrainGetRequest<Difficulty> {

        public Get() {
            super(DifficultyService.this.getPeoplbrainClient(), SERVICE_NAME, Difficulty.class);
        }
    }

    public class Set extends PeoplbrainSetRequest<Difficulty> {

        public Set(Difficulty difficulty) {
            super(DifficultyService.this.getPeoplbrainClient(), SERVICE_NAME, Difficulty.class, difficulty);
            // The model passed in is handed to the base request, and id and sessionId are then
            // listed as required fields, which Find and Get do not do.
            addRequiredFields("id", "sessionId");
        }
    }
}
