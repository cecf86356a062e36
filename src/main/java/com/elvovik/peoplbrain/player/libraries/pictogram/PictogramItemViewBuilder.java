/*
 * Inflates and fills one pictogram item view without a RecyclerView. It loads the pictogram image
 * through Glide, sizes it from the player's scale ratio and the page layout, and makes the item
 * open PictogramInformationActivity when a description exists in the requested language. The image
 * URL is the server's pictogram base joined to a per-language path chosen by fallback. Metadata is
 * looked up by pictogram id through the fragment's how-to.
 */
package com.elvovik.peoplbrain.player.libraries.pictogram;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.model.specific.Pictogram;
import com.elvovik.peoplbrain.model.specific.PictogramMetadata;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.Locale;

class PictogramItemViewBuilder {

    public PictogramItemViewBuilder() {}

    /**
     * Creates the item view of a pictogram element
     */
    @SuppressLint("SetTextI18n")
    public View createItemView(LayoutInflater inflater, ViewGroup parent, Page page, PageElement element,
                               final PicomtoPlayerFragment fragment, Server server, String language, int position) {

        final View itemView = inflater.inflate(R.layout.picomto_pictogramme_item_view, parent, false);

        if (itemView != null && fragment != null) {

            // The scale ratio comes from the player layout for this page. A missing layout and a
            // ratio of 0 both fall back to 1, so the sizes below never collapse to zero.
            float ratio = (fragment.getPicomtoPlayerLayout() != null) ?
                    fragment.getPicomtoPlayerLayout().getRatio(page) : 1;
            ratio = (ratio != 0) ? ratio : 1;

            ImageView imageView = (ImageView) itemView.findViewById(R.id.img);
            if (imageView != null && element != null && element.getPreview() instanceof Pictogram) {

                final Pictogram pictogram = (Pictogram) element.getPreview();
                if (pictogram != null && pictogram.getUrl() != null) {

                    // The path is looked up by the requested language first, then the device's
                    // default language, then the first entry the map's iterator yields. With an
                    // empty map the URL stays empty and is still handed to Glide.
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

                    // The width in pixels scales with the ratio: TEXT_RIGHT pages use 100 and all
                    // others 106.5. At ratio 1.5 the image is 150 or 159 pixels wide, since the
                    // int cast truncates 159.75.
                    imageView.getLayoutParams().width = (page != null && page.getLayout() != null
                            && page.getLayout().equals(Page.LayoutType.TEXT_RIGHT.getValue())) ?
                            (int)(100 * ratio) : (int)(106.5 * ratio);

                    // Each side gets a padding of 6 scaled the same way, for example 9 pixels at
                    // ratio 1.5.
                    imageView.setPadding((int)(6 * ratio), (int)(6 * ratio), (int)(6 * ratio), (int)(6 * ratio));

                    final PictogramMetadata metadata = fragment.getHowTo().getMetadata().findById(pictogram.getId());

                    LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_item_layout_picto);
                    if (linearLayout != null) {
                        // The listener is attached only when the metadata holds a description for
                        // this language, which is what PictogramInformationActivity displays;
                        // otherwise it is cleared so a tap does nothing. This if has no braces:
                        // the setOnClickListener call is its whole body, and the else below pairs
                        // with it.
                        if (metadata != null && metadata.getValues() != null
                                && metadata.getValues().getDescription() != null
                                && metadata.getValues().getDescription().containsKey(language))
                        linearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick (View view) {

                                Intent intent = new Intent(itemView.getContext(), PictogramInformationActivity.class);
                                intent.putExtra(PictogramInformationActivity.EXTRA_PICTOGRAM_METADATA, metadata);
                                // The same language used in the check above is passed on, so the
                                // activity finds the description whose presence made this listener
                                // exist.
                                intent.putExtra(PictogramInformationActivity.EXTRA_CURRENT_LANG, language);
                                fragment.startActivity(intent);
                            }
                        });
                        else linearLayout.setOnClickListener(null);
                    }
                }
            }
        }

        return itemView;
    }
}
