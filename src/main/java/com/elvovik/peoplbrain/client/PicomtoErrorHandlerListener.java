/*
 * A callback that receives the exception from a failed request.
 */
package com.elvovik.peoplbrain.client;

import com.elvovik.peoplbrain.exception.PeoplbrainException;

public interface PicomtoErrorHandlerListener {
	
	void onPicomtoRequestException(PeoplbrainException picomtoException);
	
}
