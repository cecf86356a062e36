/*
 * Hands a tapped settings row's action string to its listener.
 */
package com.elvovik.peoplbrain.libraries.glass.fragment.parameters;

public interface ParameterEventInterface {
    void onItemSelected(String action);
}
