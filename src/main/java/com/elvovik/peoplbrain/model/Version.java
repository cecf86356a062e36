/*
 * A serializable pair of Integers named current and forceUpdate, each null until set.
 */
package com.elvovik.peoplbrain.model;

import java.io.Serializable;

public class Version implements Serializable {

    private Integer current, forceUpdate;

    public Integer getCurrent() {
        return current;
    }

    public Integer getForceUpdate() {
        return forceUpdate;
    }

    public void setCurrent(Integer current) {
        this.current = current;
    }

    public void setForceUpdate(Integer forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
