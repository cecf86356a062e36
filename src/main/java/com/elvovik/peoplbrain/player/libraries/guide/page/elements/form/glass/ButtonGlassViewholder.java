/*
 * Resizes the base button for glass: its font, padding and height all scale with ratio. It also
 * replaces the required-state handling with an empty method.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.ButtonViewholder;

public class ButtonGlassViewholder extends ButtonViewholder {

    public ButtonGlassViewholder(View itemView) {
        super(itemView);
    }


    @Override
    public void bindView(PageElement pageElement, PeoplbrainPlayerView plbrainPlayerView, float ratio, String langue, Page currentPage) {
        super.bindView(pageElement, plbrainPlayerView, ratio, langue, currentPage);

        Button button = (Button) itemView.findViewById(R.id.button);
        if(button != null) {
            // The font size in px is integer / 100 × ratio × 11.94. For example, 120 with ratio
            // 1.5 gives 1.2 × 1.5 × 11.94 ≈ 21.49 px.
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getResources().getInteger(R.integer
                    .picomto_glass_size_font_button) / 100.0f * ratio * 11.94f);
            // Padding is 10 units left and right and 6 units top and bottom, each multiplied by
            // ratio and truncated to int.
            button.setPadding((int)(10 * ratio),(int)(6 * ratio),(int)(10 * ratio),(int)(6 * ratio));
            // The height is written into the existing params object, and the cast requires the
            // button's parent to be a LinearLayout.
            ViewGroup.LayoutParams lp =  button.getLayoutParams();
            (( LinearLayout.LayoutParams)lp).height = (int)(itemView.getResources().getInteger(R.integer
                    .picomto_glass_size_button_height) * ratio);
        }
    }

    /**
     * The empty body means a required-state change has no visible effect on glass buttons.
     */
    @Override
    public void manageRequireState(Boolean state) {

    }

    @Override
    public boolean isEnableForGlass() {
        return enableForGlassConditions();
    }
}
