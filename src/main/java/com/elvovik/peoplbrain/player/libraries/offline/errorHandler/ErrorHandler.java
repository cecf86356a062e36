/*
 * Forces a logout when a request fails because the server reports an expired session or a wrong
 * session for the user. It does this by starting PeoplbrainService with a logout action, a
 * reconnect flag and the current client configuration. Any other exception is only logged.
 */
package com.elvovik.peoplbrain.player.libraries.offline.errorHandler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvovik.peoplbrain.exception.PeoplbrainError;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.service.PeoplbrainService;

public class ErrorHandler {

    public static void onPicomtoRequestException(Context context, PeoplbrainException exception) {
        Log.i("ErrorHandler-Exception:", exception.toString());
        // Only request exceptions that carry an error object are examined. Every other exception
        // stops after the log line above.
        if (exception instanceof PeoplbrainRequestException && ((PeoplbrainRequestException) exception).getPeoplbrainError() != null) {
            if(((PeoplbrainRequestException) exception).getPeoplbrainError().getCode() == PeoplbrainError.SESSION_EXPIRES.getCode() || ((PeoplbrainRequestException) exception).getPeoplbrainError().getCode() == PeoplbrainError.USER_WRONG_SESSION.getCode()) {
                try {
                    Intent intent = new Intent(context, PeoplbrainService.class);
                    Log.i("ErrorHandler", "Force LOGOUT user");
                    intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.ACTION", PeoplbrainService.SERVICE_ACTION_LOGOUT);
                    intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.EXTRA.RECONNECT", true);
                    intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", PeoplbrainClientSession.getInstance().getClient(context).getPeoplbrainConfiguration());
                    // If building the intent or starting the service throws, the logout does not
                    // happen and the original exception's message is logged instead.
                    context.startService(intent);
                } catch (Exception e) {
                    Log.i("ErrorHandler", "Exception " + exception.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }
}
