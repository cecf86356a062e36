/*
 * Reports a failed request in one of two forms: built from a response object, or from a bare
 * message and server code that are wrapped in a new PeoplbrainRequestResponse. Exactly one of the
 * two fields is non-null, depending on which constructor ran.
 */
package com.elvovik.peoplbrain.exception;

import com.elvovik.peoplbrain.client.AbstractPeoplbrainResponse;
import com.elvovik.peoplbrain.client.PeoplbrainRequestResponse;

public class PeoplbrainRequestException extends PeoplbrainException {

    private final AbstractPeoplbrainResponse response;
    private final PeoplbrainRequestResponse requestResponse;

    public PeoplbrainRequestException(AbstractPeoplbrainResponse response) {
        super(response.getErrorMessage() + " (Code: " + response.getErrorCode() + ")");
        this.response = response;
        this.requestResponse = null;
    }

    public PeoplbrainRequestException(String errorMessage, int errorCode) {
        super(errorMessage + " (Server Code: " + errorCode + ")");
        this.response = null;
        requestResponse = new PeoplbrainRequestResponse(errorMessage, errorCode);
    }

    public PeoplbrainRequestResponse getRequestResponse() {
        return requestResponse;
    }

    public AbstractPeoplbrainResponse getResponse() {
        return response;
    }
    
    /**
     * Only the response-based form can be mapped. The message-and-code form returns null here, and
     * so does a code that no PeoplbrainError declares.
     */
    public PeoplbrainError getPeoplbrainError() {
        return response != null ? PeoplbrainError.fromErrorCode(response.getErrorCode()) : null;
    }

}
