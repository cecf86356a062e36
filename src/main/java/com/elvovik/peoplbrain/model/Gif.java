/*
 * A list of strings that inherits all behaviour from ArrayList unchanged.
 */
package com.elvovik.peoplbrain.model;

import java.util.ArrayList;

public class Gif extends ArrayList<String> {

}
