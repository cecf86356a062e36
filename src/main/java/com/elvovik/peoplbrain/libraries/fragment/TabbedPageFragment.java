/*
 * Abstract PageFragment subtype with no added members; subclasses still supply getLayoutRes.
 */
package com.elvovik.peoplbrain.libraries.fragment;

public abstract class TabbedPageFragment extends PageFragment {

}
