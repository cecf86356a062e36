/*
 * Binds a HowTo card row. It picks a display language, shows selection marks when the adapter
 * holds the item's id, fills the title and the group or author line, and loads a centre-cropped
 * preview with Glide. It also wires the menu icon to a bottom sheet and shows a download indicator
 * for offline-enabled items. The bound HowTo and the chosen language are kept in fields, so the
 * menu click and later updateDownloader calls use the most recent bind.
 */
package com.elvovik.peoplbrain.libraries.infinitescroll.view;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.activities.MainActivity;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.HowtoItemBottomSheetDialogFragment;
import com.elvovik.peoplbrain.libraries.howto.view.ressources.DownloaderLayout;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainListAdapter;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Locale;

public class HowtoItemViewHolder extends ItemViewHolder {

    /**
     * Last bound item, read when the menu is clicked and by updateDownloader, so both act on
     * whatever was bound most recently.
     */
    private HowTo howTo;
    /**
     * Language chosen in bindHowTo. It is used to look up the localized name and is handed to the
     * bottom sheet.
     */
    private String currentLang = null;

    public HowtoItemViewHolder(View view, PeoplbrainListAdapter adapter) {
        super(view, adapter);
    }

    /**
     * Shows a status with no progress: -1 for both progress and total is passed through to
     * DownloaderLayout.update.
     */
    private void setDownloadStatus(int status) {
        updateDownloader(status, -1, -1);
    }

    private void bindHowTo(final HowTo item) {
        // A null item leaves the row showing its previous content and the howTo field unchanged.
        if (item == null) return;
        this.howTo = item;

        // Prefers the device language if the item offers it, else the item's first language, else
        // the device language anyway; for example device "fr" with langs [en, de] gives "en".
        String language = Locale.getDefault().getLanguage();
        if (item.getLangs() != null && item.getLangs().size() > 0 && item.getLangs().contains(language)) {
            currentLang = language;
        } else if (item.getLangs() != null && item.getLangs().size() > 0) {
            currentLang = item.getLangs().get(0);
        } else {
            currentLang = language;
        }
        RelativeLayout checkedLayout = itemView.findViewById(R.id.layout_check_select);
        if (checkedLayout != null) {
            // Selection visibility is recomputed from the adapter's ids on every bind, so a
            // recycled row never keeps another item's check mark.
            if (adapter != null && adapter.contains(item.getId())) {
                checkedLayout.setVisibility(View.VISIBLE);
            } else {
                checkedLayout.setVisibility(View.GONE);
            }
        }
        ImageView checkedImage = itemView.findViewById(R.id.image_check_select);
        if (checkedImage != null) {
            if (adapter != null && adapter.contains(item.getId())) {
                checkedImage.setVisibility(View.VISIBLE);
            } else {
                checkedImage.setVisibility(View.GONE);
            }
        }
        TextView titleText = itemView.findViewById(R.id.item_list_name);
        TextView infoText = itemView.findViewById(R.id.item_list_author);

        if (titleText != null) {
            // The styled title is set only when a non-empty name exists for the chosen language;
            // otherwise only the no-name style is applied and the text is left as it was.
            if (item.getName() != null && !item.getName().isEmpty() && item.getName().get(currentLang) != null && !item.getName().get(currentLang).isEmpty()) {
                GlobalUtils.setStyleName(itemView.getContext(), titleText);
                titleText.clearComposingText();
                titleText.setText(item.getLocaleName(currentLang));
            } else {
                GlobalUtils.setStyleNoName(itemView.getContext(), titleText);
            }
        }

        // The group name takes priority over the author's username; with neither, the previous
        // text stays.
        if (item.getGroup() != null) {
            String text = item.getGroup().getName();
            infoText.setText(text);
        } else {
            if (item.getUser() != null) {
                String text = item.getUser().getUsername();
                infoText.setText(text);
            }
        }

        ImageView image = itemView.findViewById(R.id.item_list_preview);
        try {
            Glide.with(image.getContext())
                    .load(ScreenUtils.getAvailableElementUrl(image.getContext(), "mini", item.getPreview()))
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerCrop()).into(image);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The transition name is made unique per adapter position, and setTransitionName
                // exists only from Lollipop on.
                image.setTransitionName("trans_image" + getAdapterPosition());
            }
        } catch(Exception e) {
            System.err.println("Cannot print Glide : " + e.getMessage());
        }

        ImageView popupMenu = itemView.findViewById(R.id.item_list_popupmenu);
        if (popupMenu != null) {
            popupMenu.setVisibility(View.VISIBLE);
            // The listener reads the howTo and currentLang fields at click time and casts the
            // row's context to MainActivity to get its fragment manager.
            popupMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HowtoItemBottomSheetDialogFragment bottomSheetDialogFragment = new HowtoItemBottomSheetDialogFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("howto", howTo);
                    args.putString("currentLang", currentLang);
                    bottomSheetDialogFragment.setArguments(args);
                    bottomSheetDialogFragment.show(((MainActivity) itemView.getContext()).getSupportFragmentManager(), "BottomSheetDialogFragment");
                }
            });
        }

        DownloaderLayout downloaderLayout = itemView.findViewById(R.id.item_downloader_layout);
        if (downloaderLayout != null) {
            if (item.getOffline() != null && item.getOffline()) {
                downloaderLayout.setVisibility(View.VISIBLE);
                // Status is 1 by default, 4 if the activity lists the id among its syncing ids,
                // and 3 if SyncOffline reports it downloaded for the session user; the sync check
                // is tested first and wins.
                int newStatus = 1;
                if (itemView.getContext() instanceof MainActivity && ((MainActivity) itemView.getContext()).getSynchroniseOfflineIds() != null && ((MainActivity) itemView.getContext()).getSynchroniseOfflineIds().contains(item.getId())) {
                    newStatus = 4;
                } else {
                    if (SyncOffline.getInstance().offlineHowtoIsDownloaded(itemView.getContext(), item, PeoplbrainUserSession.getInstance().getUser(itemView.getContext()).getId())) {
                        newStatus = 3;
                    }
                }
                setDownloadStatus(newStatus);
            } else {
                downloaderLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks the layout up on each call and hides it unless the last bound item is offline-enabled,
     * so calls made before any bind only hide it.
     */
    public void updateDownloader(int status, int progress, int total) {
        if (itemView != null) {
            DownloaderLayout downloaderLayout = itemView.findViewById(R.id.item_downloader_layout);
            if (downloaderLayout != null) {
                if (howTo != null && howTo.getOffline() != null && howTo.getOffline()) {
                    downloaderLayout.setVisibility(View.VISIBLE);
                    downloaderLayout.update(status, progress, total);
                } else {
                    downloaderLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void updateView(Object item) {
        // Casts to HowTo, so any other item type throws ClassCastException.
        bindHowTo((HowTo) item);
    }

    public static int getLayoutRes() {
        return R.layout.peoplbrain_libraries_howto_list_view_item_card;
    }
}
