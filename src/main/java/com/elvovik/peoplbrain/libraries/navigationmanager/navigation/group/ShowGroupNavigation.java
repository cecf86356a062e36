/*
 * Empty subclass that shows a group with GroupViewFragment's behaviour unchanged.
 */
package com.elvovik.peoplbrain.libraries.navigationmanager.navigation.group;

import com.elvovik.peoplbrain.libraries.group.GroupViewFragment;

public class ShowGroupNavigation extends GroupViewFragment {
}
