/*
 * Callbacks around a request: before it runs, as progress is reported, and after it finishes with
 * its parameters and result.
 */
package com.elvovik.peoplbrain.client;

import java.util.Map;

public interface PeoplbrainExecutionListener {

	public abstract void after(Map<String, Object> context, Map<String, Object> queryParams,
			Map<String, Object> postParams, Object result);

	public abstract void before(Map<String, Object> context);

	public abstract void publishProgress(long progress);

}
