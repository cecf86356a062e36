/*
 * Stand-in for the Jitsi Meet SDK (org.jitsi.meet.sdk), which no registry serves here: the user
 * shown in a conference.
 */
package org.jitsi.meet.sdk;

import java.io.Serializable;

public class JitsiMeetUserInfo implements Serializable {

    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
