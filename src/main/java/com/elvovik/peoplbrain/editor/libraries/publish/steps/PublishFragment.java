package com.elvovik.peoplbrain.editor.libraries.publish.steps;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.player.libraries.fda.FdaActivity;

import java.io.Serializable;

/**
 * This class represent a Fragment of editing tab displayable in the activity.
 */
public class PublishFragment extends Fragment {
    /**
     * Set by the subclasses' onAttach. It stays null until then, so getEditorActivity returns null
     * before the fragment is attached.
     */
    private PeoplbrainEditorActivity editorActivity;

    public PublishFragment(){
    }

    /**
     * Launch the FDA activity with the publication message and status
     */
    private void startFdaActivity(final Serializable message, final String status) {
        final Intent intent = new Intent();
        // The message extra is left out when null, so the receiver finds no extra instead of a
        // null one. The status is always put.
        if (message != null) {
            intent.putExtra("publish.activity.extra.message", message);
        }
        intent.putExtra("publish.activity.extra.status", status);
        FdaActivity.launchFdaActivity(getEditorActivity(), intent, FdaActivity.REQUEST_CODE_PUBLISH_HOWTO);
    }

    /**
     * Submit a publication with its message and status
     */
    protected void publish(final Serializable message, final String status){
        startFdaActivity(message, status);
    }

    /**
     * Return the parent editor activity
     */
    public PeoplbrainEditorActivity getEditorActivity() {
        return editorActivity;
    }

    /**
     * Set the parent editor activity from its context
     */
    public void setEditorActivity(final Context context) {
        // The context must be a PeoplbrainEditorActivity, or this cast throws ClassCastException.
        this.editorActivity = (PeoplbrainEditorActivity) context;
    }

    /**
     * Set the parent editor activity
     */
    public void setEditorActivity(final PeoplbrainEditorActivity editorActivity) {
        this.editorActivity = editorActivity;
    }
}
