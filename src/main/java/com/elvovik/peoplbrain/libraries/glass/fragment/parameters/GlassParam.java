/*
 * Holds one row of the glasses settings list: an icon drawable id, a display label, and an action
 * string that the settings fragment matches against its ACTION_ constants when the row is tapped.
 */
package com.elvovik.peoplbrain.libraries.glass.fragment.parameters;

import com.elvovik.peoplbrain.model.PeoplbrainObject;

public class GlassParam extends PeoplbrainObject {

    private int iconId;
    private String name;
    private String action;

    public GlassParam(int iconId, String name, String action)
    {
        this.iconId = iconId;
        this.name = name;
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public int getIconId() {
        return iconId;
    }

    public String getName() {
        return name;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
