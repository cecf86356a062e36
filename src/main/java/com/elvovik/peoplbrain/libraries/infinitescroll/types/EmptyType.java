/*
 * Declares no fields or methods, so an instance carries nothing beyond its class.
 */
package com.elvovik.peoplbrain.libraries.infinitescroll.types;

public class EmptyType {
}
