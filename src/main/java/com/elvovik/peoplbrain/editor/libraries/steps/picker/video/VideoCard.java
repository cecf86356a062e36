/*
 * Marker type for a video entry in the picker; declares no members.
 */
package com.elvovik.peoplbrain.editor.libraries.steps.picker.video;

import com.elvovik.peoplbrain.editor.libraries.steps.picker.MediaObject;

public class VideoCard implements MediaObject {

}
