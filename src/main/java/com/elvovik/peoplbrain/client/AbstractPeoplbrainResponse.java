package com.elvovik.peoplbrain.client;

import java.io.Serializable;

/**
 * Abstract class for all the API services responses.
 */
public abstract class AbstractPeoplbrainResponse implements Serializable {

    /** The response status. */
    private String status;

    /** When an exception occurs, an error message will be returned here. */
    private String errorMessage;

    /** When an exception occurs, an error code will be returned here. */
    private Integer errorCode;

    /** The response unavailable value. */
    private String unavailable;

    /**
     * Returns the error code.
     * 
     * @return The error code.
     */
    public Integer getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the error message.
     * 
     * @return The error message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the response status.
     * 
     * @return The response status.
     */
    public String getStatus() {
        return status;
    }
    
    public String getUnavailable() {
		return unavailable;
	}
    
    /**
     * Indicates if the response was a success.
     * 
     * @return true if success.
     */

    public boolean isSuccess() {
        // The check ignores case, and a null status counts as not successful.
        return "success".equalsIgnoreCase(status);
    }

    /**
     * Sets the error code.
     * 
     * @param errorCode
     *            The value to set.
     */
    public void setErrorCode(final Integer errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Sets the error message.
     * 
     * @param errorMessage
     *            The value to set.
     */

    public void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Sets the response status.
     * 
     * @param status
     *            The value to set.
     */
    public void setStatus(final String status) {
        this.status = status;
    }
    
    public void setUnavailable(String unavailable) {
		this.unavailable = unavailable;
	}

    @Override
    public String toString() {
        // The unavailable value is left out of this text.
        return "AbstractPeoplbrainResponse [status=" + status + ", errorMessage=" + errorMessage + ", errorCode=" + errorCode + "]";
    }

}
