/*
 * Preview card for a how-to attached to a comment. bindData shows its title, description and
 * thumbnail in the given language, and tapping the card opens the how-to's URL for that language
 * in a custom tab. An optional delete button hides the card and asks the hosting comment activity
 * to delete the attachment. Nothing is bound when the how-to or the language is null.
 */
package com.elvovik.peoplbrain.editor.libraries.comment.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.comment.CommentActivity;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainCustomTab;
import com.elvovik.peoplbrain.player.libraries.utils.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class RelativeLayoutHowtoPreview extends RelativeLayout {
    public RelativeLayoutHowtoPreview(Context context) {
        super(context);
    }

    public RelativeLayoutHowtoPreview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutHowtoPreview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindData(final HowTo howTo, final String lang, boolean displayDeleteBtn) {

        if (howTo != null && lang != null) {

            // The container is looked up by id through findViewById; when this view itself carries
            // that id, the lookup returns the view itself.
            final RelativeLayout reactionnaryHowto = findViewById(R.id.container_howto_preview);

            if (reactionnaryHowto != null) {
                reactionnaryHowto.setVisibility(View.VISIBLE);
                ImageView previewView = reactionnaryHowto.findViewById(R.id.howto_image_preview);
                ImageView deleteBtn = reactionnaryHowto.findViewById(R.id.delete_howto);
                TextView title = reactionnaryHowto.findViewById(R.id.howto_title_preview);
                TextView description = reactionnaryHowto.findViewById(R.id.howto_description_preview);

                // The title is used only when a non-empty name exists for `lang`; otherwise
                // GlobalUtils applies its no-name styling.
                if (title != null && howTo.getName() != null && howTo.getName().containsKey(lang) && howTo.getName().get(lang) != null && !howTo.getName().get(lang).isEmpty()) {
                    title.setText(howTo.getName().get(lang));
                } else {
                    GlobalUtils.setStyleNoName(getContext(), title);
                }
                if (description != null) {
                    // When no description exists for `lang`, the previous text is kept.
                    if (howTo.getDescription().containsKey(lang)) {
                        description.setText(howTo.getDescription().get(lang));
                    }
                }
                // The thumbnail is loaded from the "mini" variant URL that ScreenUtils builds for
                // the preview.
                if (howTo.getPreview() != null && previewView != null) {
                    Glide.with(getContext()).load(ScreenUtils.getAvailableElementUrl(getContext(), "mini", howTo.getPreview()))
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                            .into(previewView);
                }

                // The tap opens the URL stored for the same language that was used for the title.
                reactionnaryHowto.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PeoplbrainCustomTab.launchTab(getContext(), howTo.getUrl().get(lang));
                    }
                });

                if(deleteBtn != null) {
                    // Tapping delete hides the card first, then sends the how-to under
                    // EXTRA_ATTACHMENT to the comment activity's deleteAttachement. In other hosts
                    // the card is only hidden.
                    if(displayDeleteBtn) {
                        deleteBtn.setVisibility(View.VISIBLE);
                        deleteBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reactionnaryHowto.setVisibility(View.GONE);
                                Intent intent = new Intent();
                                intent.putExtra(CommentView.EXTRA_ATTACHMENT, howTo);
                                if(getContext() != null && getContext() instanceof CommentActivity) {
                                    ((CommentActivity) getContext()).deleteAttachement(intent);
                                }
                            }
                        });
                    } else {
                        // Hiding the button when delete is not requested stops a reused card from
                        // keeping one from an earlier binding.
                        deleteBtn.setVisibility(View.GONE);
                    }
                }

            }
        }
    }
}
