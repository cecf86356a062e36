/*
 * Stand-in for the Jitsi Meet SDK (org.jitsi.meet.sdk), which no registry serves here. The
 * video-call service is not rebuilt: this keeps the default conference options the app sets.
 */
package org.jitsi.meet.sdk;

public class JitsiMeet {

    private static JitsiMeetConferenceOptions defaultConferenceOptions;

    private JitsiMeet() {
    }

    public static JitsiMeetConferenceOptions getDefaultConferenceOptions() {
        return defaultConferenceOptions;
    }

    public static void setDefaultConferenceOptions(JitsiMeetConferenceOptions options) {
        defaultConferenceOptions = options;
    }
}
