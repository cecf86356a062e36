/*
 * A request whose reply is read as a PeoplbrainModel wrapping one object of the given type.
 * execute() returns just the inner object. The overriding setters narrow their return types so
 * that chained calls keep this type.
 */
package com.elvovik.peoplbrain.client;

import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.User;

import java.util.Map;

public class PeoplbrainModelRequest<T> extends AbstractPeoplbrainRequest<PeoplbrainModel<T>> {

	public PeoplbrainModelRequest(PeoplbrainClient client, String service, String method, Class<T> clazz) {
		// Passes the raw PeoplbrainModel class as the wrapper type and clazz as the type of the
		// inner object.
		super(client, service, method, PeoplbrainModel.class, clazz);
	}

	public T execute() throws PeoplbrainException {
		PeoplbrainModel<T> peoplbrainResponse = (PeoplbrainModel<T>) executeRequest();
		// A null response gives null instead of a NullPointerException, the same result as a
		// response without an object.
		return peoplbrainResponse == null ? null : peoplbrainResponse.getResult();
	}
	
	@Override
	public PeoplbrainModelRequest<T> set(final String key, Object value) {
		return (PeoplbrainModelRequest<T>) super.set(key, value);
	}
	
	public PeoplbrainModelRequest<T> setCallbackParameterContext(Object context) {
		return (PeoplbrainModelRequest<T>) setCallbackParameter("context", context);
	}
	
	public PeoplbrainModelRequest<T> setCallbackParameters(Map<String, Object> callbackParameters) {
		return (PeoplbrainModelRequest<T>) setCallbackParametersMap(callbackParameters);
	}
	
	@Override
	public PeoplbrainModelRequest<T> setIp(String ip) {
		return (PeoplbrainModelRequest<T>) super.setIp(ip);
	}
	
	@Override
	public PeoplbrainModelRequest<T> setUserSession(User userSession) {
		return (PeoplbrainModelRequest<T>) super.setUserSession(userSession);
	}
	
}
