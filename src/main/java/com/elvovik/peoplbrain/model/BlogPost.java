package com.elvovik.peoplbrain.model;

/**
 * A post of a blog. The app only passes it through its service requests, so it keeps no field but the id.
 */
public class BlogPost extends PeoplbrainObject {
}
