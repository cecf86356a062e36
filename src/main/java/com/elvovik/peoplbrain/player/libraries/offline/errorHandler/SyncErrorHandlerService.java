/*
 * Adds request exception handling to SyncService by passing each exception, with this service as
 * context, to ErrorHandler, which starts a forced logout on session errors.
 */
package com.elvovik.peoplbrain.player.libraries.offline.errorHandler;

import com.elvovik.peoplbrain.client.PicomtoErrorHandlerListener;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.offline.service.SyncService;

public class SyncErrorHandlerService extends SyncService implements PicomtoErrorHandlerListener {

    public SyncErrorHandlerService(String name) {
        super(name);
    }

    @Override
    public void onPicomtoRequestException(PeoplbrainException exception) {
        ErrorHandler.onPicomtoRequestException(this, exception);
    }
}
