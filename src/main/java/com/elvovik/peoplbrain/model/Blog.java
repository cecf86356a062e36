package com.elvovik.peoplbrain.model;

/**
 * A user's blog. The app only passes it through its service requests, so it keeps no field but the id.
 */
public class Blog extends PeoplbrainObject {
}
