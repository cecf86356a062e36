/*
 * An ArrayList of Unit under its own type name, adding no behaviour.
 */
package com.elvovik.peoplbrain.model;

import java.util.ArrayList;

public class Units extends ArrayList<Unit> {
}
