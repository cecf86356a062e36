/*
 * Connectivity checks through ConnectivityManager, plus a user-set "mode_offline" flag kept in the
 * private "offline" preferences. isOnline combines the two: it returns false whenever the flag is
 * on, and otherwise returns whether the active network is connected or connecting.
 * isConnectionOnline ignores the flag. A null context makes both checks return false, while the
 * preference methods need a non-null context.
 */
package com.elvovik.peoplbrain.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UtilsOffline {
    public static boolean isConnectionOnline(Context context) {
        // A null context, a missing ConnectivityManager or no active network all give false.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                return activeNetwork.isConnectedOrConnecting();
            }
        }

        return false;
    }

    public static boolean isModeOffline(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("offline", Context.MODE_PRIVATE);
        // If the key is missing, the result is false, the same as when the flag is stored as off.
        if (sharedPref != null && sharedPref.contains("mode_offline")) {
            return sharedPref.getBoolean("mode_offline", false);
        }
        return false;
    }


    public static boolean isOnline(Context context) {
        if (context != null) {
            //Detect if the user has set the offline mode
            SharedPreferences sharedPref = context.getSharedPreferences("offline", Context.MODE_PRIVATE);
            // The user's offline flag takes priority: when it is on, the real network state is
            // never checked.
            if (sharedPref != null && sharedPref.contains("mode_offline") && sharedPref.getBoolean("mode_offline", false) == true) {
                return false;
            }

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                return activeNetwork.isConnectedOrConnecting();
            }
        }

        return false;
    }

    public static void setModeOffline(Context context, boolean mode_offline) {
        SharedPreferences sharedPref = context.getSharedPreferences("offline", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor sharedPrefEdit = sharedPref.edit();
            if (sharedPrefEdit != null) {
                sharedPrefEdit.putBoolean("mode_offline", mode_offline);
                // apply writes to disk in the background, but the in-memory value changes at once,
                // so the next isOnline call already sees it.
                sharedPrefEdit.apply();
            }
        }
    }
}
