/*
 * Builds the two requests of the "server" endpoint group: setup returns a Setup request that
 * yields a Server, and support returns a Support request that yields a ServerSupport. Both are
 * inner classes, so each takes its client from the enclosing service instance. Every setter casts
 * the inherited result back to its own type so calls can be chained.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainModelRequest;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.model.ServerSupport;
import com.elvovik.peoplbrain.model.User;

public class ServerService extends AbstractPeoplbrainService {

    public ServerService(PeoplbrainClient peoplbrainClient) {
        super(peoplbrainClient);
    }

    /**
     * Function to configure a client by a specific device.
     * @return Setup.
     */
    public ServerService.Setup setup() {
        return new ServerService.Setup();
    }

    public class Setup extends PeoplbrainModelRequest<Server> {
        public Setup() {
            super(getPeoplbrainClient(), "server", "setup", Server.class);
        }

        /**
         * Sends the device under the parameter name "device"; Setup declares no required fields,
         * so this class does not enforce it.
         */
        public ServerService.Setup setDevice(String device) {
            return (ServerService.Setup) set("device", device);
        }
        @Override
        public ServerService.Setup setIp(String ip) {
            return (ServerService.Setup) super.setIp(ip);
        }
        @Override
        public ServerService.Setup setUserSession(User userSession) {
            return (ServerService.Setup) super.setUserSession(userSession);
        }
    }



    public ServerService.Support support() {
        return new ServerService.Support();
    }

    public class Support extends PeoplbrainModelRequest<ServerSupport> {
        public Support() {
            super(getPeoplbrainClient(), "server", "support", ServerSupport.class);
        }
        @Override
        public ServerService.Support setUserSession(User userSession) {
            return (ServerService.Support) super.setUserSession(userSession);
        }
    }

}
