/*
 * Stand-in for Google Play services on the device, under Robolectric (the app's host here): the
 * app asks GoogleApiAvailability whether Play services are installed before it offers Google
 * sign-in; Robolectric's device has none, so a test that plays a device with them answers
 * SUCCESS through this shadow (@Config(shadows = ShadowGoogleApiAvailability.class,
 * instrumentedPackages = "com.google.android.gms.common.GoogleApiAvailability")). Google's account picker and sign-in
 * screens are outside activities that the test answers through AndroidHost.answerOutside.
 */
package stub.host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
