package com.elvovik.peoplbrain.editor.libraries.form.field;

import android.content.Intent;
import android.os.Parcelable;

/**
 *  The "OnActivityResultListener" interface allows you to update the results
 *  of an inter-activity call made with the "startActivityForResult" method.
 */
public interface OnActivityResultListener extends Parcelable {

    /**
     *  The "update" method allows updating the parameters and options of form fields
     *  following an inter-activity call.
     *
     * @param resultCode    An integer which corresponds to the result of the activity.
     * @param data          An intent which contains extra information.
     */
    void update(int resultCode, Intent data);

}
