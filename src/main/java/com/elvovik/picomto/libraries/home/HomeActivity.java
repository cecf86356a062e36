/*
 * Main screen that watches the library's session broadcasts. When a broadcast carries the USER
 * extra but no usable user, it finishes itself. It always passes the intent on to the superclass
 * handler afterwards.
 */
package com.elvovik.picomto.libraries.home;

import android.content.Context;
import android.content.Intent;

import com.elvovik.peoplbrain.libraries.activities.MainActivity;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;

public class HomeActivity extends MainActivity {

    @Override
    public void handlePeoplbrainReceiver(Context context, Intent intent) {
        if (intent != null && intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.USER")){
            PeoplbrainUserSession  user = null;
            // The session object is read only when the DATA extra is present; otherwise user stays
            // null and the screen is closed.
            if (intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.USER.DATA")){
                user = (PeoplbrainUserSession) intent.getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.USER.DATA");
            }
            // Closes the screen when the session, its user or the user id is missing, or when the
            // id is not positive, so an id of 0 also counts as logged out.
            if (user == null || user.getUser(context) == null || user.getUser(context).getId() == null || !(user.getUser(context).getId() > 0)){
                System.out.println("MAINACTIVITY: User has been logged out");
                this.finish();
            }
        }
        // Reached even after finish(), so the parent handler sees every broadcast.
        super.handlePeoplbrainReceiver(context, intent);
    }

}
