/*
 * Callbacks through which the data capture player reports an uploaded file, a changed input as an
 * Intent, or uploaded media paths for a page element.
 */
package com.elvovik.peoplbrain.player.libraries.interfaces;

import android.content.Intent;

import com.elvovik.peoplbrain.model.PageElement;

import java.io.File;
import java.util.ArrayList;

public interface PicomtoDatacapturePlayerListener {
	void onFileUpload(PageElement element, File file);

	void onInputChanged(Intent intent);

	void onMediaUpload(PageElement element, ArrayList<String> paths);
}
