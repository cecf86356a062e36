package com.elvovik.peoplbrain.model;

/**
 * A comment on a blog post. The app only passes it through its service requests, so it keeps no field but the id.
 */
public class BlogPostComment extends PeoplbrainObject {
}
