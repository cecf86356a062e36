/*
 * Holds a visibility entry with per-key name and slug maps plus a numeric position, and defines
 * identity over id, position and name. equals and hashCode read the same three values, so two
 * entries differing only in slug count as equal and hash alike.
 */
package com.elvovik.peoplbrain.model;

import java.util.HashMap;
import java.util.Map;

public class Visibility extends PeoplbrainObject {

    private Map<String, String> name = new HashMap<>();

    private Integer position;

    private Map<String, String> slug = new HashMap<>();

    /**
     * Requires a non-null id on this object, since getId() is dereferenced without a check;
     * position and name are compared null-safely.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Visibility visibility = (Visibility) o;

        return getId().equals(visibility.getId())
                && !(getPosition() != null ? !getPosition().equals(visibility.getPosition()) : visibility.getPosition() != null)
                && !(getName() != null ? !getName().equals(visibility.getName()) : visibility.getName() != null);
    }

    public Map<String, String> getName() {
        return name;
    }

    public Integer getPosition() {
        return position;
    }

    public Map<String, String> getSlug() {
        return slug;
    }

    @Override
    public int hashCode() {
        int result = getId().hashCode();
        result = 31 * result + (getPosition() != null ? getPosition().hashCode() : 0);
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        return result;
    }

    /**
     * Stores the caller's map itself, so later changes to it show through getName and alter
     * equality.
     */
    public void setName(Map<String, String> name) {
        this.name = name;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setSlug(Map<String, String> slug) {
        this.slug = slug;
    }
}
