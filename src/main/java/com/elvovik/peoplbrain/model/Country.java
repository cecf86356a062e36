package com.elvovik.peoplbrain.model;

/**
 * A country. The app only passes it through its service requests, so it keeps no field but the id.
 */
public class Country extends PeoplbrainObject {
}
