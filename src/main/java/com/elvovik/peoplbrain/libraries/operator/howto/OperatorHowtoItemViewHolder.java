/*
 * Binds one how-to into a list row. It resolves a display language, then fills the name, the
 * revision and the preview image. The name and revision are filled only when their views exist in
 * the row. The name view sends its clicks to this holder. The image load is wrapped so that an
 * exception thrown while starting it is printed to standard error instead of breaking the bind.
 */
package com.elvovik.peoplbrain.libraries.operator.howto;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainListAdapter;
import com.elvovik.peoplbrain.libraries.infinitescroll.view.ItemViewHolder;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.Locale;

/**
 * This class represents the view for how to item
 */
public class OperatorHowtoItemViewHolder extends ItemViewHolder {

    /**
     * constructor
     */
    public OperatorHowtoItemViewHolder(View itemView, PeoplbrainListAdapter adapter) {
        super(itemView, adapter);
    }

    /**
     * return the layout resourece
     *
     * @return int
     */
    public static int getLayoutRes() {
        return R.layout.picomto_manufacturing_order_howto_item;
    }

    /**
     * resolve the language to use for information
     *
     * @param howTo how to item
     * @return lang
     */
    protected String resolveLanguage(HowTo howTo) {
        String lang = Locale.getDefault().getLanguage();
        // Uses the how-to's first language when the device language is not in its non-empty list.
        // For example, de with langs [fr, en] gives fr; a null or empty list keeps de.
        if (!(howTo.getLangs() != null && howTo.getLangs().size() > 0 && howTo.getLangs().contains(lang))
                && howTo.getLangs() != null && howTo.getLangs().size() > 0) {
            lang = howTo.getLangs().get(0);
        }
        return lang;
    }

    @Override
    public void updateView(Object item) {

        // A non-HowTo item would fail this cast. A null item returns early and leaves the row's
        // previous content in place.
        HowTo howTo = (HowTo) item;

        if (howTo == null) {
            return;
        }

        String langSupported = resolveLanguage(howTo);

        // display name view
        TextView nameView = (TextView) itemView.findViewById(R.id.item_list_name);
        if (nameView != null) {
            // A null or empty name map, or no non-empty name for the resolved language, gets the
            // no-name style instead of text.
            if (!(howTo.getName() != null && !howTo.getName().isEmpty() && howTo.getName().get(langSupported) != null && !howTo.getName().get(langSupported).isEmpty())) {
                GlobalUtils.setStyleNoName(itemView.getContext(), nameView);
            } else {
                nameView.setText(howTo.getLocaleName(langSupported));
            }
            nameView.setOnClickListener(this);
        }

        // display revision view
        TextView revision = (TextView) itemView.findViewById(R.id.item_list_revision);
        if (revision != null) {
            revision.setText(itemView.getResources().getString(R.string.peoplbrain_information_revision, howTo.getRevision()));
        }

        // display miniature
        ImageView imageView = (ImageView) itemView.findViewById(R.id.item_list_preview);
        try {
            // Requests the mini variant of the preview URL, with automatic disk caching and a
            // centre crop.
            Glide.with(imageView.getContext()).load(ScreenUtils.getAvailableElementUrl(imageView.getContext(), "mini", howTo.getPreview())).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerCrop()).into(imageView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The transition name includes the adapter position, so each row's image has its
                // own name. It is only set from Lollipop on, the first level with
                // setTransitionName.
                imageView.setTransitionName("trans_image" + getAdapterPosition());
            }
        } catch (Exception e) {
            System.err.println("Cannot print Glide : " + e.getMessage());
        }

    }
}
