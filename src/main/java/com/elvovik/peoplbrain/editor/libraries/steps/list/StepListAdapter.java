/*
 * Lists the pages of the editor activity's howto in a RecyclerView and lets the user select,
 * duplicate, delete and reorder them through a contextual action bar. The page list is never
 * copied: each method reads and changes the list returned by the activity, and after a change
 * updatePagePositions renumbers each page from its list index. Selection is a set of adapter
 * positions held in selectedItems. toggleSelection opens the action mode on the first pick, the
 * menu callback acts on getSelectedPositions, and ending the mode clears the selection. The
 * context must be a PeoplbrainEditorActivity, since most methods cast it to reach the howto, the
 * current page and the fragment manager.
 */
package com.elvovik.peoplbrain.editor.libraries.steps.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.event.ItemClickListener;
import com.elvovik.peoplbrain.editor.libraries.event.PeoplbrainEditorEventListener;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.PickerBottomSheetDialogFragment;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class StepListAdapter extends RecyclerView.Adapter<StepViewHolder> {

    /**
     * Cast to PeoplbrainEditorActivity for page data and to Activity to start the action mode, so
     * it must be that activity and not an application context.
     */
    private final Context context;
    /**
     * Receives the adapter position of a tapped row.
     */
    private final PeoplbrainEditorEventListener eventListener;
    /**
     * Non-null only while the contextual action bar is open; onDestroyActionMode resets it, and
     * bindStepView uses null to decide whether to highlight the current page.
     */
    private ActionMode actionMode;
    /**
     * Keys are adapter positions, and an entry exists only while its row is selected. Deselecting
     * deletes the key rather than storing false, so size() equals the number of selected rows.
     */
    private final SparseBooleanArray selectedItems;

    // ActionMode callback when selecting items on list
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // The title shows the selected label followed by the count, e.g. three restored
            // positions give the label and 3.
            mode.getMenuInflater().inflate(R.menu.peoplbrain_editor_menu_page_selected, menu);
            mode.setTitle(context.getResources().getString(R.string.peoplbrain_editor_selected) + " " + getSelectedCount());

            // Replace the tintColor (use for CAB)
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    // mutate() gives this menu item its own drawable state, so the white filter
                    // does not tint other places that load the same icon resource.
                    drawable.mutate();
                    // getColor with a theme argument exists only from API 23, so older devices use
                    // the one-argument form.
                    drawable.setColorFilter((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getResources().getColor(R.color.white, null) : context.getResources().getColor(R.color.white)),
                            PorterDuff.Mode.SRC_ATOP);
                }
            }

            // Rebinds every row so the highlight follows the selection instead of the current
            // page.
            notifyDataSetChanged();
            return true;

        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }


        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

            AlertDialog.Builder builder;

            // Delete and duplicate only open a confirmation dialog, pluralised by the number of
            // selected positions. The work runs in the positive button, while cancelling ends the
            // mode and drops the selection.
            if (item.getItemId() == R.id.peoplbrain_editor_action_delete) {
                builder = new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.peoplbrain_editor_delete_step_alert_dialog_title))
                        .setMessage(context.getResources().getQuantityString(R.plurals.peoplbrain_editor_delete_step_alert_dialog_text, getSelectedPositions().size()))
                        .setPositiveButton(context.getResources().getString(R.string.peoplbrain_editor_delete_step_alert_dialog_delete), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                deletePages(mode);
                            }
                        })
                        .setNegativeButton(context.getResources().getString(R.string.peoplbrain_editor_delete_step_alert_dialog_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mode.finish();
                                clearSelection();
                            }
                        });
            } else {
                if (item.getItemId() == R.id.peoplbrain_editor_action_duplicate) {
                    builder = new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.peoplbrain_editor_duplicate_step_alert_dialog_title))
                            .setMessage(context.getResources().getQuantityString(R.plurals.peoplbrain_editor_duplicate_step_alert_dialog_text, getSelectedPositions().size()))
                            .setPositiveButton(context.getResources().getString(R.string.peoplbrain_editor_duplicate_step_alert_dialog_duplicate), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    clonePages(mode);
                                }
                            })
                            .setNegativeButton(context.getResources().getString(R.string.peoplbrain_editor_duplicate_step_alert_dialog_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    mode.finish();
                                    clearSelection();
                                }
                            });
                } else {
                    // Select all clears first, then toggles each index from 0 to the page count
                    // minus one, so every toggle adds a position instead of removing one. With 4
                    // pages, positions 0 to 3 end up selected and the title reads 4.
                    if (item.getItemId() == R.id.peoplbrain_editor_action_select_all) {
                        clearSelection();
                        int size = ((PeoplbrainEditorActivity) context).getHowto().getPages().size();
                        for (int index = 0; index < size; index++) {
                            toggleSelection(index);
                        }
                        notifyDataSetChanged();
                    }

                    // Reached by select all and by any unknown item, so builder.show() below runs
                    // only for delete and duplicate, the two cases that assign builder.
                    return false;
                }
            }

            builder.show();
            return true;

        }

        // Call when action mode destroyed
        public void onDestroyActionMode(ActionMode mode) {
            // Runs whenever the mode ends, including through mode.finish() in clonePages and
            // deletePages, so the selection is cleared there as well as by their own
            // clearSelection calls.
            actionMode = null;
            clearSelection();
        }

        /** Duplicate selected pages and create a page at the selected position **/
        void clonePages(ActionMode mode) {
            // Positions come in ascending order, since SparseBooleanArray keeps its keys sorted.
            List positions = getSelectedPositions();
            ArrayList<Page> pages = new ArrayList<>();
            List<Page> howTopages = ((PeoplbrainEditorActivity) context).getHowto().getPages();
            // Base for the clone ids: the current time in milliseconds.
            long cloneId = (new Date()).getTime();
            for (int index = 0; index < positions.size(); index++) {
                // Source pages are gathered before any clone is appended, so the selected indices
                // still point at the pages the user picked.
                pages.add(howTopages.get((Integer) positions.get(index)));
            }

            for (Page page : pages) {
                try {

                    // Create a new object
                    Page pageClone = new Page(page);
                    // The clone gets a new id from the current time in milliseconds, increased by
                    // one for each clone, and a new random reference, so it does not share either
                    // value with its source.
                    pageClone.setId(cloneId++);
                    pageClone.setReference(PeoplbrainEditorActivity.randomId());
                    // Triggers get a new reference in their preview map, and image or video
                    // elements a new element reference, so no cloned element of those types shares
                    // that reference with its source.
                    for (PageElement pageElement : pageClone.getElements()) {
                        // Trigger
                        if (pageElement.getType().equals("trigger")) {
                            ((HashMap<String, Object>) pageElement.getPreview()).put("reference", PeoplbrainEditorActivity.randomId());
                        }
                        // Image or video
                        else if (pageElement.getType().equals("image") || pageElement.getType().equals("video")) {
                            pageElement.setReference(PeoplbrainEditorActivity.randomId());
                        }
                    }
                    // Clones are appended at the end of the list, in the ascending order of their
                    // sources. Selecting positions 1 and 4 of six pages adds their copies at
                    // positions 6 and 7.
                    howTopages.add(pageClone);
                } catch (Exception exception) {
                    // A page whose copy fails is skipped, and the remaining pages are still
                    // cloned.
                    System.err.println("Cannot clone page");
                }
            }

            // Update page position
            updatePagePositions();

            PeoplbrainEditorActivity activity = (PeoplbrainEditorActivity) context;
            // The plural message is chosen by the number of selected pages.
            GlobalUtils.displayNeutralSnackBar(activity.findViewById(R.id.peoplbrain_editor_content), activity,
                    activity.getResources().getQuantityString(R.plurals.peoplbrain_editor_page_cloned, pages.size()),
                    Toast.LENGTH_SHORT);

            // Close CAB
            mode.finish();
            // The activity refreshes its data only after the list has been extended and
            // renumbered.
            activity.updateData();
            // clear selection
            clearSelection();
        }

        /** Delete pages **/
        void deletePages(ActionMode mode) {

            PeoplbrainEditorActivity activity = (PeoplbrainEditorActivity) context;

            // Get all positions
            List positions = getSelectedPositions();

            // Get all pages to be deleted
            ArrayList<Page> pages = new ArrayList<>();
            // Pages are collected as objects before any removal, because removing by index would
            // shift the later positions and hit the wrong pages.
            List<Page> howTopages = activity.getHowto().getPages();
            for (int index = 0; index < positions.size(); index++) {
                pages.add(howTopages.get((Integer) positions.get(index)));
            }

            // For each image or video element of a deleted page, the offline sync queue is asked
            // to delete its task, identified by element id, the UPLOAD action value and the
            // element's simple class name.
            for (Page page : pages) {

                // Get all elements
                List<PageElement> pageElements = page.getElements();
                if (pageElements != null) {
                    for (PageElement pageElement : pageElements) {

                        // Remove pending upload tasks of the element
                        if (pageElement.getType().compareTo("image") == 0 || pageElement.getType().compareTo("video") == 0) {

                            try {
                                SyncOffline.getInstance().deleteTask(pageElement.getId().toString(), String.valueOf(OfflineDatabase.ActionType.UPLOAD.getValue()), pageElement.getClass().getSimpleName(), null, null);
                            } catch (Exception exception) {
                                // A failure here is only printed, and the pages are still deleted.
                                exception.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Delete preview if deleted
            boolean reloadPreview = false;
            // The howto preview carries a key naming the media element it came from. If a deleted
            // image or video element has that key, the preview is emptied and marked for
            // rebuilding.
            if (activity.getHowto().getPreview() != null && activity.getHowto().getPreview().containsKey("key")
                    && activity.getHowto().getPreview().get("key") != null) {

                for (Page page : pages) {

                    // Get all elements
                    List<PageElement> pageElements = page.getElements();
                    if (pageElements != null) {
                        for (PageElement pageElement : pageElements) {
                            if (pageElement.getType().equals("image") || pageElement.getType().equals("video")) {
                                if (pageElement.getKey() != null && pageElement.getKey().equals(activity.getHowto().getPreview().get("key"))) {
                                    activity.getHowto().setPreview(new HashMap<String, String>());
                                    reloadPreview = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // If the current page is deleted
            boolean reDefineCurrentPage = false;

            // Delete pages
            for (Page page : pages) {

                // Compared by identity, so only the very object the activity holds as its current
                // page sets the flag.
                if (page == activity.getCurrentPage()) {
                    reDefineCurrentPage = true;
                }

                // Delete page
                howTopages.remove(page);
            }

            // If image or video has been deleted, define a new preview
            if (reloadPreview) {
                // Rebuilds the preview from media elements of the remaining pages. An element's
                // url value is used when it is not empty, otherwise its preview if that is a
                // HashMap. Either way the element key is added, so a later deletion can match it
                // again.
                for (Page page : howTopages) {

                    // Get all elements
                    List<PageElement> pageElements = page.getElements();
                    if (pageElements != null) {
                        for (PageElement pageElement : pageElements) {

                            // New preview with the first image or video
                            if (pageElement.getType().equals("image") || pageElement.getType().equals("video")
                                    || pageElement.getType().equals("youtube") || pageElement.getType().equals("dailymotion")
                                    || pageElement.getType().equals("brightcove")) {

                                if (pageElement.getUrl() != null && pageElement.getUrl().size() > 0) {
                                    activity.getHowto().setPreview(pageElement.getUrl());
                                    activity.getHowto().getPreview().put("key", pageElement.getKey());
                                    break;
                                } else if (pageElement.getPreview() != null && pageElement.getPreview() instanceof HashMap) {
                                    activity.getHowto().setPreview((Map) pageElement.getPreview());
                                    activity.getHowto().getPreview().put("key", pageElement.getKey());
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Update page position
            updatePagePositions();

            // Deleting every page empties the preview, adds a page and opens the type picker as a
            // non-cancellable sheet, so the user must choose a type before going on.
            if (activity.getHowto().getPages().size() == 0) {

                // Delete preview
                activity.getHowto().setPreview(new HashMap<String, String>());

                // Add the first page
                ((PeoplbrainEditorActivity) context).addPage();

                // Create bottomSheet for type choice
                PickerBottomSheetDialogFragment modalBottomSheet = new PickerBottomSheetDialogFragment();
                modalBottomSheet.setEmptyGuide(true);
                modalBottomSheet.setCancelable(false);
                modalBottomSheet.show(((PeoplbrainEditorActivity) context).getSupportFragmentManager(), modalBottomSheet.getTag());
            }

            if (reDefineCurrentPage) {
                // Runs after the empty-list branch, so index 0 is read once any page added there
                // is in the list.
                activity.setCurrentPage(activity.getHowto().getPages().get(0));
            }

            GlobalUtils.displayNeutralSnackBar(activity.findViewById(R.id.peoplbrain_editor_content), activity, activity.getResources().getQuantityString(R.plurals.peoplbrain_editor_page_removed, pages.size()), Toast.LENGTH_SHORT);

            // Close CAB
            mode.finish();
            // mode.finish() above has already run onDestroyActionMode, so the activity refreshes
            // with the shortened list and an empty selection.
            activity.updateData();
            // Clear selection
            clearSelection();
        }
    };

    /**
     * Contructor
     **/
    StepListAdapter(Context context, PeoplbrainEditorEventListener eventListener, List<Integer> selectedStep) {
        this.context = context;
        this.eventListener = eventListener;
        this.actionMode = null;

        // Create selection array
        if (selectedStep != null && selectedStep.size() > 0) {

            // A non-empty list of positions restores that selection and reopens the action bar for
            // it.
            selectedItems = createSelectionArray(selectedStep);

            // Reopen CAB
            if (null == actionMode) {
                // selectedItems is assigned first because starting the mode runs
                // onCreateActionMode, which reads the selected count for the title.
                actionMode = ((Activity) this.context).startActionMode(actionModeCallback);
            }

        } else {
            selectedItems = new SparseBooleanArray();
        }
    }

    /**
     * Create selection array
     **/
    private SparseBooleanArray createSelectionArray(List<Integer> selectedStep) {
        SparseBooleanArray selection = new SparseBooleanArray();
        for (Integer index : selectedStep) {
            // Duplicate positions collapse into one key, so the count can be smaller than the list
            // size; [2, 2, 5] selects two rows.
            selection.put(index, true);
        }
        return selection;
    }

    /**
     * Clear selection
     **/
    private void clearSelection() {
        // Removes every key and rebinds all rows, so highlights fall back to the current page once
        // the mode is gone.
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Return the number of selection
     **/
    private int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Update pages position after a swap
     **/
    private void updatePagePositions() {

        // Numbers pages 0, 1, 2 and so on in list order. After swapping the first two of three
        // pages, the page now first gets 0. The current page and each page reference must be
        // non-null here.
        int index = 0;
        PeoplbrainEditorActivity editorActivity = ((PeoplbrainEditorActivity) context);
        for (Page page : editorActivity.getHowto().getPages()) {

            // Define position for new page and rebuild position
            page.setPosition(index);

            // Set new position for the current page
            if (page.getReference().equals(editorActivity.getCurrentPage().getReference())) {
                // Also updates the current page when its reference matches, which covers a current
                // page held as a separate object with the same reference.
                editorActivity.getCurrentPage().setPosition(index);
            }

            index++;
        }
    }

    /**
     * Returns null when no contextual action bar is open.
     */
    ActionMode getActionMode() {
        return actionMode;
    }

    @Override
    public StepViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final StepViewHolder holder, final int position) {
        bindStepView(holder, position);
    }

    public StepViewHolder inflateViewHolder(final ViewGroup parent, int viewType) {

        // Inflate and return the view holder
        View stepListView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.peoplbrain_editor_step_view_item, parent, false);
        return new StepViewHolder(stepListView);
    }

    /**
     * Initial ViewHolder with all elements on it
     **/
    public void bindStepView(final StepViewHolder holder, final int position) {

        ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.peoplbrain_editor_item_image_view);
        TextView titleView = (TextView) holder.itemView.findViewById(R.id.peoplbrain_editor_item_guide_name);
        ImageView typeView = (ImageView) holder.itemView.findViewById(R.id.peoplbrain_editor_item_page_type);

        // Taken from the row view's context, which must be the editor activity.
        PeoplbrainEditorActivity activity = (PeoplbrainEditorActivity) holder.itemView.getContext();
        // The row's page is read from the live list at bind time, so the list and the positions
        // notified to the RecyclerView must stay in step.
        Page page = activity.getHowto().getPages().get(position);

        // Select view
        holder.itemView.setSelected(false);
        // A selected position is highlighted. Otherwise, only while no action mode is open, the
        // row whose page reference equals the current page's reference is highlighted.
        if (getSelectedPositions().indexOf(position) > -1) {
            holder.itemView.setSelected(true);
        } else if (actionMode == null && activity.getCurrentPage() != null && activity.getCurrentPage().getReference() != null &&
                activity.getCurrentPage().getReference().equals(page.getReference())) {
            // Add selected item on the current one
            holder.itemView.setSelected(true);
        }
        holder.setStepAdapter(this);

        // Add click listener on view holder
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean onLongClick) {
                System.out.println("PAGE : " + position);
                // The listener gets the tapped position, then every row is rebound so the
                // highlight can move.
                eventListener.OnItemGridViewClicked(position);
                holder.itemView.setSelected(true);
                notifyDataSetChanged();
            }
        });

        // Hide image by default
        imageView.setVisibility(View.INVISIBLE);
        // Holders are recycled, so the image and its visibility are reset before a new cover is
        // looked up; otherwise a row could keep another page's picture.
        imageView.setImageDrawable(null);

        // Display preview image or video image
        if (page.getElements() != null) {
            F:
            for (PageElement pageElement : page.getElements()) {
                // Only the first non-null element of type video, image or youtube is a cover
                // candidate.
                if (pageElement != null && pageElement.getType() != null && (pageElement.getType().equals("video") || pageElement.getType().equals("image") ||
                        pageElement.getType().equals("youtube")
                )) {

                    HashMap<String, Object> preview = new HashMap<>();
                    // A preview that is not a HashMap leaves this an empty map.
                    if (pageElement.getPreview() instanceof HashMap)
                        preview = (HashMap<String, Object>) pageElement.getPreview();

                    Object bestImageUrl = null;
                    if (pageElement.getUrl() != null) {
                        // First choice, the converted value of the video link
                        bestImageUrl = ScreenUtils.getAvailableElementUrl(imageView.getContext(), "mini",
                                pageElement.getUrl().getValues());
                    }
                    if (bestImageUrl == null && pageElement.getPreview() != null) {
                        // Second choice, the element preview
                        bestImageUrl = ScreenUtils.getAvailableElementUrl(imageView.getContext(), "mini", (Map) preview);
                    }
                    // When neither source yields a URL, the image stays hidden.
                    if (bestImageUrl != null) {
                        try {
                            Glide.with(context)
                                    .load(bestImageUrl).apply(new RequestOptions().centerCrop()).into(imageView);
                            imageView.setVisibility(View.VISIBLE);
                        } catch (Exception exception) {
                            // A failing Glide call is only printed, and the image stays hidden
                            // because visibility is set after the load call returns.
                            exception.printStackTrace();
                            System.err.println("Cannot print Glide : " + exception.getMessage());
                        }
                    }
                    // Only the first media element is used as the cover
                    break F;
                }
            }
        }

        // Switching on a String needs a non-null page type; a type not listed here gets the text
        // icon.
        switch (page.getType()) {
            case "text":
                typeView.setImageResource(R.drawable.ic_type_text_white_border_black);
                break;
            case "image":
                typeView.setImageResource(R.drawable.ic_type_image_white_border_black);

                // Manage background color
                if (page.getBgcolor() != null) {
                    // An image page with a background colour shows the image view even without a
                    // cover, painted in that colour. Color.parseColor accepts forms such as
                    // #RRGGBB and throws IllegalArgumentException on a string it cannot parse.
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setBackgroundColor(Color.parseColor(page.getBgcolor()));
                }
                break;
            case "3d":
                typeView.setImageResource(R.drawable.ic_type_3d_white_border_black);
                break;
            case "embed":
                typeView.setImageResource(R.drawable.ic_embed_24dp);
                break;
            case "youtube":
            case "brightcove":
            case "dailymotion":
            case "video":
                typeView.setImageResource(R.drawable.ic_type_video_white_border_black);
                break;
            case "form":
                typeView.setImageResource(R.drawable.ic_type_form_white_border_black);
                break;
            case "table":
                typeView.setImageResource(R.drawable.ic_type_table_white_border_black);
                break;
            default:
                typeView.setImageResource(R.drawable.ic_type_text_white_border_black);
                break;
        }

        // Manage step name or title
        String title = (position + 1) + ".";

        // Manage step name
        if (page.getStep() != null && page.getStep().get(activity.getCurrentLang()) != null &&
                page.getStep().get(activity.getCurrentLang()).length() > 0) {
            // A step name is used only when it is non-empty in the current language; otherwise the
            // page name is tried.
            title += page.getStep().get(activity.getCurrentLang());
        }
        // Else manage page name
        else if (page.getName() != null && page.getName().get(activity.getCurrentLang()) != null) {

            // Html.fromHtml drops markup from the name. The flag form exists from API 24, and
            // older devices use the one-argument form.
            String text = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    ? Html.fromHtml(page.getName().get(activity.getCurrentLang()), Html.FROM_HTML_MODE_LEGACY).toString()
                    : Html.fromHtml(page.getName().get(activity.getCurrentLang())).toString();

            // Trimming and removing newlines strip the line breaks that fromHtml adds for block
            // tags, so "<p>Hello</p>" ends up as "Hello".
            text = text.trim();

            // Replace occurrences
            text = text.replaceAll("\n", "");

            // Save text
            title += text;
        }

        // Add title
        titleView.setText(title);
    }

    /**
     * Swap one page with another
     **/
    void swapPages(int fromPosition, int toPosition) {
        // Exchanges the two entries in the activity's list, tells the RecyclerView the row moved,
        // then renumbers every page so stored positions match the new order.
        Collections.swap(((PeoplbrainEditorActivity) context).getHowto().getPages(), fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        // Update page position
        updatePagePositions();
    }

    /**
     * Finish modification on pages, on the action mode or on a swap
     **/
    void finishActionModeAndRefresh(int fromPosition, int toPosition, Context context) {

        // On change pages, finish ActionMode
        if (actionMode != null) {

            // Update data and comeback to the current context
            if (context instanceof PeoplbrainEditorActivity) {
                ((PeoplbrainEditorActivity) context).updateData();
            }

            // Only acts while the action bar is open: the activity refreshes first, then finish()
            // runs onDestroyActionMode, which clears the selection.
            actionMode.finish();
        }
    }

    /**
     * Invert the state of a selected page on the grid view
     **/
    boolean toggleSelection(int position) {

        // If actionMode is clean, relaunch it
        if (actionMode == null) {
            // The first toggle opens the action bar. onCreateActionMode runs before this position
            // is added, so its title counts the old selection until the title is set again below.
            actionMode = ((Activity) context).startActionMode(actionModeCallback);
        }

        // Add or remove the position from the actual selection
        boolean isSelected = false;
        // Toggling position 2 twice first stores it and returns true, then deletes it and returns
        // false.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
            isSelected = true;
        }
        // Only this row is rebound to show its new state.
        notifyItemChanged(position);

        // Update title
        actionMode.setTitle(context.getResources().getString(R.string.peoplbrain_editor_selected) + " " + getSelectedCount());

        return isSelected;
    }

    /**
     * Get the selected page positions
     **/
    public ArrayList<Integer> getSelectedPositions() {

        // Keys come out in ascending order, so the positions are sorted; selecting 4 and then 1
        // returns [1, 4].
        ArrayList<Integer> selectedPositions = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            selectedPositions.add(selectedItems.keyAt(i));
        }
        return selectedPositions;
    }

    @Override
    public int getItemCount() {
        // The count is read from the activity's list on each call, so changes made elsewhere need
        // a notify call to reach the view.
        return ((PeoplbrainEditorActivity) context).getHowto().getPages().size();
    }
}
