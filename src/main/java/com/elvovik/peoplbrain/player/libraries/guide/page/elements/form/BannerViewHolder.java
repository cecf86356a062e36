/*
 * Shows a read-only image element on a form page. Binding stores the element context, applies
 * padding and a bottom margin scaled by the ratio, then loads an "hd" image URL into the image
 * view with Glide. The element always reports itself as unanswered and ignores require-state
 * changes.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.utils.ScreenUtils;
import com.bumptech.glide.Glide;

import java.util.HashMap;

public class BannerViewHolder extends DatacaptureViewholder{

    public BannerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void manageRequireState(Boolean state) {
        
    }

    @Override
    public boolean isAnswered() {
        return false;
    }
    
    @Override
    public void bindView(PageElement pageElement, PeoplbrainPlayerView peoplbrainPlayerView, float ratio, String resolution, Page page) {
        // Records the element, player view, ratio, resolution and page, so later getters read this
        // binding. The preview form is extracted from the element itself.
        setPageElement(pageElement);
        setPeoplbrainPlayerView(peoplbrainPlayerView);
        setRatio(ratio);
        setResolution(resolution);
        setPage(page);
        setPreviewForm(extractPreviewForm(pageElement));
        // Padding scales with the ratio and the cast truncates: at ratio 1.5 each side gets 12 *
        // 1.5 = 18 px, and at 1.1 it gets 13.2, cut to 13.
        itemView.setPadding((int)( 12 * ratio),(int)( 12 * ratio),(int)( 12 * ratio),(int)( 12 * ratio));
        /* Set default margin for layout */
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        // Layout params may be absent, so the margin is set only when they exist.
        if(params!=null){
            params.setMargins(0, 0, 0, (int) (8 * ratio));
        }
        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageview);
        try{
            HashMap<String, String> preview = (HashMap<String, String>) pageElement.getPreview();
            Object imageUrl = null;
            // The element's own URL values are tried first; the preview map is used only when they
            // give no URL.
            if(pageElement.getUrl() != null){
                imageUrl = ScreenUtils.getAvailableElementUrl(itemView.getContext(),"hd",pageElement.getUrl().getValues());
            }
            if(imageUrl == null){
                imageUrl = ScreenUtils.getAvailableElementUrl(itemView.getContext(),"hd",preview);
            }

            // When no URL is found, nothing is loaded and the image view keeps its current
            // content.
            if(imageUrl!=null){
                Glide.with(itemView.getContext())
                        .load(imageUrl)
                        .into(imageView);
            }
        }catch (Exception e){
            // Any failure, such as a preview that is not a HashMap, is only logged, and the banner
            // is left without a new image.
            System.err.println("PLAYER - ERROR : "+e.getMessage());
        }
    }
}
