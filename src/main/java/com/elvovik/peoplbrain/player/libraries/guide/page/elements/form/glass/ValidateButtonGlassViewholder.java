package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass;

import android.view.View;
import android.widget.Button;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.ValidateButtonViewholder;

/**
 * Glass variant of the form's validate button: while the page can be edited, the button answers
 * the "validate form" voice command.
 */
public class ValidateButtonGlassViewholder extends ValidateButtonViewholder {

    public ValidateButtonGlassViewholder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindView(PageElement pageElement, PeoplbrainPlayerView peoplbrainPlayerView, float ratio, String resolution, Page page) {
        super.bindView(pageElement, peoplbrainPlayerView, ratio, resolution, page);

        Button button = itemView.findViewById(R.id.button);
        // The base class names the button "no overlay" when the page cannot be edited; that is
        // kept.
        if (button != null && button.getContentDescription() == null) {
            button.setContentDescription(itemView.getResources().getString(R.string.picomto_voice_command_option_no_overlay)
                    + "|" + itemView.getResources().getString(R.string.picomto_voice_command_validate_form));
        }
    }
}
