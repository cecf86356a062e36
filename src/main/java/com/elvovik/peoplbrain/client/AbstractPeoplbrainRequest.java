package com.elvovik.peoplbrain.client;

import com.elvovik.peoplbrain.client.oauth2.PeoplbrainOAuth2Client;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.exception.PeoplbrainParameterException;
import com.elvovik.peoplbrain.model.SecondaryPasswordObject;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.session.UserSessionHandler;
import com.elvovik.peoplbrain.util.IntrospectionFactory;
import com.elvovik.peoplbrain.util.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Abstract class for all the API services calls.
 * 
 * @param <T>
 *            Response object on the request
 */
public class AbstractPeoplbrainRequest<T> {

    /** All the API parameters to be send to the server. */
    private final Map<String, Object> parameters;

    /** All the callback parameters to be returned by the server when the operation has finished. */
    private final Map<String, Object> callbackParameters;

    /** The Peoplbrain Client used to make the request. */
    private final PeoplbrainClient client;

    /** The PeoplBrain Service. */
    private final String service;

    /** The Service method. */
    private final String method;

    /** The response type used to deserialize the JSON response. */
    private final Class<?> responseType;

    /** The response type arguments to be used to deserialize the JSON response. */
    private final Class<?>[] responseTypeArguments;

    /** A set of the required fields. */
    private final Set<String> requiredFields;

    /** The request info. */
    private final Map<String, Object> requestInfo;

    /**
     * Constructs a new instance of the class AbstractPeoplbrainRequest.
     * 
     * @param client
     *            The Peoplbrain Client used to make the request.
     * @param service
     *            The PeoplBrain Service.
     * @param method
     *            The Service method.
     * @param responseType
     *            The response type to be used to deserialize the JSON response.
     * @param responseTypeArguments
     *            The response type arguments to be used to deserialize the JSON response.
     */
    public AbstractPeoplbrainRequest(final PeoplbrainClient client, final String service, final String method,
            final Class<?> responseType, final Class<?>... responseTypeArguments) {
        this.client = client;
        this.service = service;
        this.method = method;
        this.responseType = responseType;
        this.responseTypeArguments = responseTypeArguments;
        parameters = new HashMap<String, Object>();
        callbackParameters = new HashMap<String, Object>();
        requiredFields = new HashSet<String>();
        requestInfo = new HashMap<String, Object>();
        // The request key joins service and method with a slash, so service "users" and method
        // "get" give "users/get".
        requestInfo.put("request", service + "/" + method);
    }

    /**
     * Sets the values of an object in the parameters of the API.
     * 
     * @param object
     *            Object to retrieve the attributes from.
     * @return The request itself.
     * @throws RuntimeException
     *             Throws an exception if any of the object attributes can't be introspected.
     */
    @SuppressWarnings("unchecked")
    protected AbstractPeoplbrainRequest<T> addParameters(final Object object) {
        if (object != null) {
            // Another request's parameters are copied as they are, because their keys are already
            // converted. Its required fields and callback parameters are not copied.
            if (object instanceof AbstractPeoplbrainRequest) {
                parameters.putAll(((AbstractPeoplbrainRequest<T>) object).getParameters());
            } else {
                try {
                    final Map<String, Object> map = IntrospectionFactory.getIntrospectionUtils().getPropertiesValues(
                            object);
                    // Each property goes through set, so its name is converted the same way as
                    // names set by hand.
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        set(entry.getKey(), entry.getValue());
                    }
                } catch (final Throwable exception) {
                    // Any failure while reading the properties, including errors, is rethrown
                    // unchecked so callers need not declare it.
                    throw new RuntimeException("Could not copy object in the request", exception);
                }
            }
        }
        return this;
    }

    /**
     * Validates if all the required fields have been set on the request.
     * 
     * @exception PeoplbrainParameterException
     *                Throws an exception if a required field was not set.
     */
    protected void validateRequiredFields() throws PeoplbrainParameterException {
        for (String requiredField : requiredFields) {
            // Required fields are converted only here, so they can be listed under the same names
            // passed to set. A parameter set to null still counts as present.
            if (!parameters.containsKey(StringUtils.camelCaseToLowerCaseWithUnderscores(requiredField))) {
                throw new PeoplbrainParameterException(service, method, requiredField);
            }
        }
    }

    /**
     * Adds a list required fields for the request.
     * 
     * @param newRequiredFields
     *            List of required fields.
     */
    public void addRequiredFields(final String... newRequiredFields) {
        if (newRequiredFields != null) {
            requiredFields.addAll(Arrays.asList(newRequiredFields));
        }
    }

    /**
     * Validates if the service is in scope.
     * 
     * @exception PeoplbrainException
     *                Throws an exception if the service is not in scope.
     */
    protected void validateScope() throws PeoplbrainException {
        // Only OAuth2 clients are checked. Any other client skips the scope check.
        if (PeoplbrainOAuth2Client.class.isInstance(client)) {
            int i = 0;
            final String[] scope = ((PeoplbrainOAuth2Client) client).getPeoplbrainConfiguration().getScope();
            while (true) {
                // A null scope counts as empty, so every service is rejected. Matching ignores
                // case.
                if (i >= (scope == null ? 0 : scope.length)) {
                    // The service was not found in the scope
                    i = -1;
                    break;
                }
                if (scope[i].equalsIgnoreCase(service)) {
                    break;
                }
                i++;
            }

            if (i == -1) {
                throw new PeoplbrainException("The service '" + service + "' is not in the scope");
            }
        }
    }

    /**
     * Executes the API operation.
     * 
     * @return The Response of the API operation.
     * @throws PeoplbrainException
     *             Throws an exception if some error is found with any of the required parameters.
     */
    @SuppressWarnings("unchecked")
    protected T executeRequest() throws PeoplbrainException {
        // Scope is checked before required fields, so an out-of-scope service fails first even
        // when fields are missing.
        this.validateScope();
        this.validateRequiredFields();
        
        // Checks if the parameter UserSession is present to refresh the token.
        final User user = (User) parameters.get("user_session");
        final UserSessionHandler handler = new UserSessionHandler();
        
        if (user != null) {
            try {
                // A missing expiry or token creation time is passed as 0.
                handler.handleSession(client, user, user.getId(), user.getRefreshToken(), false,
                        user.getExpiresIn() != null ? user.getExpiresIn().longValue() : 0L,
                        user.getTokenCreatedAt() != null ? user.getTokenCreatedAt().getTime() : 0L, callbackParameters);
                
                // This puts the handler's user back into the parameters and refreshes the session
                // id, so the call below sends the updated session.
                this.setUserSession(handler.getUser());
            } catch (final Exception exception) {
                // The stack trace is printed and the same exception is rethrown unchanged.
                exception.printStackTrace();
                throw exception;
            }
        }
        
        // The cast is unchecked. A response type that does not match T fails only where the caller
        // uses the result.
        return (T) client.execute(client.getPeoplbrainConfiguration().getApiUrl(), requestInfo, parameters, callbackParameters, responseType,
                responseTypeArguments);
    }

    /**
     * Returns the request parameters.
     * 
     * @return The request parameters.
     */
    public Map<String, Object> getParameters() {
        // This is the live map, so changes made through it affect the request.
        return parameters;
    }

    /**
     * Returns the required fields of the request.
     * 
     * @return Set of required fields of the request.
     */
    public Set<String> getRequiredFields() {
        return requiredFields;
    }
 
    /**
     * Sets a parameter on the API's object.
     * 
     * @param parameterName
     *            Name of the parameter to be set.
     * @param value
     *            Value of the parameter to be set.
     */
    protected AbstractPeoplbrainRequest<T> set(final String parameterName, final Object value) {
        // Names are converted before storing, so setting the same name twice keeps only the last
        // value.
        parameters.put(StringUtils.camelCaseToLowerCaseWithUnderscores(parameterName), value);
        return this;
    }

    /**
     * Sets a callback parameter on the API's object.
     * 
     * @param parameterName
     *            Name of the parameter to be passed as callback.
     * @param value
     *            Value of the parameter to be passed as callback.
     */
    public AbstractPeoplbrainRequest<T> setCallbackParameter(final String parameterName, final Object value) {
        callbackParameters.put(StringUtils.camelCaseToLowerCaseWithUnderscores(parameterName), value);
        return this;
    }

    /**
     * Sets a map of callback's parameters.
     * 
     * @param parameters
     *            Map of callback parameters.
     */
    public AbstractPeoplbrainRequest<T> setCallbackParametersMap(final Map<String, Object> parameters) {
        // Unlike setCallbackParameter, these keys are stored without conversion. A null map throws
        // NullPointerException.
        callbackParameters.putAll(parameters);
        return this;
    }

    /**
     * Sets the FDA reason parameter.
     * 
     * @param reason
     *            Reason of the action.
     */
    public AbstractPeoplbrainRequest<T> setFdaReason(final String reason) {
        return set("fda-reason", reason);
    }

    /**
     * Sets the FDA secondary password parameter.
     * 
     * @param secondaryPassword
     *            Password object.
     */
    public AbstractPeoplbrainRequest<T> setFdaSecondaryPassword(final SecondaryPasswordObject secondaryPassword) {
        Object password = secondaryPassword;

        // The simple password wins over the token. With neither set, the object itself is sent. A
        // null object stores null.
        if (secondaryPassword != null) {
            if (secondaryPassword.getSimplePassword() != null) {
                password = secondaryPassword.getSimplePassword();
            } else if (secondaryPassword.getToken() != null) {
                password = secondaryPassword.getPassword();
            }
        }

        return set("fda-secondary-password", password);
    }

    /**
     * Sets the IP address of the user.
     * 
     * @param ip
     *            IP address of the user.
     */
    public AbstractPeoplbrainRequest<T> setIp(final String ip) {
        return set("ip", ip);
    }

    /**
     * Sets the user session and its session id.
     * 
     * @param userSession
     *            PeoplBrain User object holding needed user properties.
     */
    public AbstractPeoplbrainRequest<T> setUserSession(final User userSession) {
        // Passing null clears the user but leaves any earlier session id in place, and execute
        // then skips the session refresh.
        if (userSession != null) {
            set("sessionId", userSession.getSessionId());
        }
        return set("userSession", userSession);
    }
}
