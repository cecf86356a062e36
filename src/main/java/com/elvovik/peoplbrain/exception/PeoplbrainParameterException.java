/*
 * Signals a required parameter missing from a service call, keeping the service, method and
 * parameter names and folding them into the message.
 */
package com.elvovik.peoplbrain.exception;

public class PeoplbrainParameterException extends PeoplbrainException {

    private final String service;
    private final String method;
    private final String parameter;


    public PeoplbrainParameterException(String service, String method, String parameter) {
        // For parameter id on service Guide, method get, this gives: Parameter 'id' is required on
        // 'Guide'::'get'.
        super("Parameter '" + parameter + "' is required on '" + service + "'::'" + method + "'");
        this.service = service;
        this.method = method;
        this.parameter = parameter;
    }

    public String getMethod() {
        return method;
    }

    public String getParameter() {
        return parameter;
    }

    public String getService() {
        return service;
    }
}
