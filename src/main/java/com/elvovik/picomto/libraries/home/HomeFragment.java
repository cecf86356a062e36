/*
 * Home navigation page whose only change is taking its page name from the title_activity_howto
 * string resource when it is created.
 */
package com.elvovik.picomto.libraries.home;

import android.os.Bundle;

import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.HomeNavigation;
import com.elvovik.picomto.R;

public class HomeFragment extends HomeNavigation {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(getResources().getString(R.string.title_activity_howto));
    }
}
