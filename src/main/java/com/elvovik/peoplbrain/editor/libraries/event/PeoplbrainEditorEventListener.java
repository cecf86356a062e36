package com.elvovik.peoplbrain.editor.libraries.event;

/**
 * Listener for clicks on grid items in the editor
 */
public interface PeoplbrainEditorEventListener {
    /**
     * position is the index of the clicked grid item.
     */
    void OnItemGridViewClicked(int position);
}
