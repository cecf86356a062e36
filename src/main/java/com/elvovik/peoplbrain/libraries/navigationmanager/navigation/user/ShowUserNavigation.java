/*
 * User profile screen that reuses UserViewFragment without changing its behavior.
 */
package com.elvovik.peoplbrain.libraries.navigationmanager.navigation.user;

import com.elvovik.peoplbrain.libraries.user.UserViewFragment;

public class ShowUserNavigation extends UserViewFragment {
}
