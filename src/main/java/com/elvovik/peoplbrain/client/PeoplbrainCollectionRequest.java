/*
 * A request whose reply is read as a PeoplbrainCollection of the given element type. Each setter
 * narrows the superclass's return type so that chained calls keep this type and end in execute().
 * The casts only hold when the superclass returns this same request object.
 */
package com.elvovik.peoplbrain.client;

import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.User;

import java.util.Map;

public class PeoplbrainCollectionRequest<T> extends AbstractPeoplbrainRequest<PeoplbrainCollection<T>> {

	public PeoplbrainCollectionRequest(PeoplbrainClient client, String service, String method, Class<T> clazz) {
		// Passes the raw PeoplbrainCollection class as the response type and clazz as the element
		// type, so the superclass can build a typed collection.
		super(client, service, method, PeoplbrainCollection.class, clazz);
	}
	
	protected PeoplbrainCollectionRequest<T> setParameter(String key, Object value) {
		// Calls super.set, not this.set, so the override below does not recurse.
		return (PeoplbrainCollectionRequest<T>) super.set(key, value);
	}
	
	public PeoplbrainCollection<T> execute() throws PeoplbrainException {
		// Unchecked cast: the element type is not checked at run time here.
		return (PeoplbrainCollection<T>) executeRequest();
	}
	
	@Override
	protected AbstractPeoplbrainRequest set(String key, Object value) {
		return setParameter(key, value);
	}
	
	public PeoplbrainCollectionRequest<T> setCallbackParameterContext(Object context) {
		// Stores the object as the callback parameter named "context".
		return (PeoplbrainCollectionRequest<T>) setCallbackParameter("context", context);
	}
	
	public PeoplbrainCollectionRequest<T> setCallbackParameters(Map<String, Object> callbackParameters) {
		return (PeoplbrainCollectionRequest<T>) setCallbackParametersMap(callbackParameters);
	}

	@Override
	public PeoplbrainCollectionRequest<T> setIp(String ip) {
		return (PeoplbrainCollectionRequest<T>) super.setIp(ip);
	}
	
	@Override
	public PeoplbrainCollectionRequest<T> setUserSession(User userSession) {
		return (PeoplbrainCollectionRequest<T>) super.setUserSession(userSession);
	}
	
}
