package com.elvovik.peoplbrain.model;

import java.io.Serializable;

/**
 * One column header of a result table, keyed by column in TableComponent. The app reads nothing
 * from it, so its JSON fields are not kept.
 */
public class Header implements Serializable {
}
