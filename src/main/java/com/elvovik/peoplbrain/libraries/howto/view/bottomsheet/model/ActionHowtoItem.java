/*
 * Serializable holder of a how-to item's id and four flags: favorite, editable, archivable and
 * deletable, each with a getter and setter. Being Serializable, it can be put in a Bundle or
 * Intent extras as one object.
 */
package com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model;

import java.io.Serializable;

public class ActionHowtoItem implements Serializable {

    private boolean favorite;
    private boolean editable;
    private boolean archivable;
    private boolean deletable;
    private long id;

    /**
     * Leaves id at 0 and every flag false until the setters are called.
     */
    public ActionHowtoItem() {

    }

    /**
     * Argument order is id, favorite, editable, archivable, deletable; the assignments run in
     * another order, but each flag lands in its same-named field.
     */
    public ActionHowtoItem(long id, boolean favorite, boolean editable, boolean archivable, boolean deletable) {
        this.id = id;
        this.favorite = favorite;
        this.deletable = deletable;
        this.archivable = archivable;
        this.editable = editable;

    }

    public long getId() {
        return id;
    }

    public boolean isArchivable() {
        return archivable;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setArchivable(boolean archivable) {
        this.archivable = archivable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setId(long id) {
        this.id = id;
    }
}
