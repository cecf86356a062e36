/*
 * Binds one page element to a recycled RecyclerView row. It lays the row out for the given
 * orientation and resets any image and click listener left from a previous element. It then loads
 * the pictogram image through Glide and, when a description exists in the given language, makes
 * the row open PictogramInformationActivity. Nothing happens when the fragment is null, since the
 * metadata lookup and the activity launch go through it. Orientation 0 gives rows that wrap their
 * width and fill their height; any other value fills the width and wraps the height.
 */
package com.elvovik.peoplbrain.player.libraries.pictogram.listview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.model.specific.Pictogram;
import com.elvovik.peoplbrain.model.specific.PictogramMetadata;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.pictogram.PictogramInformationActivity;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.Locale;

class PictogramViewHolder extends RecyclerView.ViewHolder {

    public PictogramViewHolder (View itemView) {
        super(itemView);
    }

    /**
     * Binds the element's pictogram and its click action to this holder
     */
    @SuppressLint("SetTextI18n")
    public void bind(PageElement element, final PicomtoPlayerFragment fragment, Server server,
                             String language, int orientation) {

        if (fragment != null) {

            ImageView imageView = itemView.findViewById(R.id.img);

            LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_item_layout_picto);
            if (linearLayout != null) {

                // Layout params are replaced on every bind because a recycled row may have been
                // set up for the other orientation.
                linearLayout.setLayoutParams(orientation == 0
                        ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                if (orientation == 0) {

                    imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));

                    // The values are raw pixels, and the 12-pixel padding lies along the axis the
                    // row fills: top and bottom for orientation 0, left and right otherwise.
                    linearLayout.setPadding(6, 12, 6, 12);

                } else {

                    imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

                    linearLayout.setPadding(12, 6, 12, 6);
                }
            }

            // A recycled holder may still hold a pending Glide request, an image and a click
            // listener from its previous element. Clearing them first keeps a row whose element is
            // null or not a Pictogram from showing stale content or opening the wrong description.
            if (imageView != null) {
                Glide.with(itemView.getContext()).clear(imageView);
                imageView.setImageDrawable(null);
            }
            if (linearLayout != null) {
                linearLayout.setOnClickListener(null);
            }

            if (imageView != null && element != null && element.getPreview() instanceof Pictogram) {

                final Pictogram pictogram = (Pictogram) element.getPreview();
                if (pictogram != null && pictogram.getUrl() != null) {

                    // The lookup order matches PictogramItemViewBuilder: requested language, then
                    // device default language, then the map's first entry. An empty map leaves the
                    // URL empty.
                    String url = "";
                    if (pictogram.getUrl().containsKey(language)) {
                        url = GlobalUtils.getPictoUrl(server) + pictogram.getUrl().get(language);
                    } else if (pictogram.getUrl().containsKey(Locale.getDefault().getLanguage())) {
                        url = GlobalUtils.getPictoUrl(server) + pictogram.getUrl().get(Locale.getDefault().getLanguage());
                    } else if (pictogram.getUrl().size() > 0) {
                        url = GlobalUtils.getPictoUrl(server) + pictogram.getUrl().entrySet().iterator().next().getValue();
                    }

                    Glide.with(itemView.getContext())
                            .load(ScreenUtils.getElementUrl(itemView.getContext(), url))
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(imageView);

                    // The image params are set again here with the same orientation rule as above,
                    // so they match the row on this path too.
                    imageView.setLayoutParams(orientation == 0
                            ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
                            : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    // The metadata is found by pictogram id in the fragment's how-to and captured
                    // by the listener, so a tap sends the object seen at bind time.
                    final PictogramMetadata metadata = fragment.getHowTo().getMetadata().findById(pictogram.getId());

                    if (linearLayout != null) {

                        // Tapping is enabled only when the description exists in the bind
                        // language; the else branch clears the listener again.
                        if (metadata != null && metadata.getValues() != null
                                && metadata.getValues().getDescription() != null
                                && metadata.getValues().getDescription().containsKey(language)) {

                            linearLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick (View view) {

                                    Intent intent = new Intent(itemView.getContext(), PictogramInformationActivity.class);
                                    intent.putExtra(PictogramInformationActivity.EXTRA_PICTOGRAM_METADATA, metadata);
                                    // The language checked above is the bind argument, but the
                                    // activity receives the fragment's current language read at
                                    // tap time. If the two differ, the activity may not find a
                                    // description under its key.
                                    intent.putExtra(PictogramInformationActivity.EXTRA_CURRENT_LANG, fragment.getCurrentLanguage());
                                    fragment.startActivity(intent);
                                }
                            });
                        }
                        else linearLayout.setOnClickListener(null);
                    }
                }
            }
        }
    }

}
