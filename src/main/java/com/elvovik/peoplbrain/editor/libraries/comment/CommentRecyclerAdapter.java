/*
 * Shows comments in a RecyclerView as threads, with each top-level comment followed by its
 * replies, plus placeholder rows. Two lists work together: originalItems is the master list used
 * to look up replies and to filter from, and items is what the adapter displays. originalItems
 * also serves as the lock for changes to the master list. addItems and setOriginalList feed the
 * master list, buildTopLevel and orderReplies put each batch into thread order, and getFilter or
 * filterItems rebuild items from it. When items is empty, a single no-comment row is shown.
 */
package com.elvovik.peoplbrain.editor.libraries.comment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.comment.views.CommentView;
import com.elvovik.peoplbrain.model.Comment;
import com.elvovik.peoplbrain.model.HowTo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * HEADER is the view type of every comment row, EMPTY of EmptyItem placeholders, and NO_ITEM
     * of the single row shown when items is empty.
     */
    private static final int ITEM_VIEW_TYPE_HEADER = 1;
    private static final int ITEM_VIEW_TYPE_NO_ITEM = 2;
    private static final int ITEM_VIEW_TYPE_EMPTY = 3;
    private HowTo howTo = null;
    /**
     * Displayed rows, each a Comment or an EmptyItem; publishResults replaces this reference with
     * the filter's list.
     */
    protected ArrayList<Object> items = new ArrayList<>();
    private ArrayList<Object> originalItems = new ArrayList<>();
    private String lang = "";

    @Override
    public int getItemViewType(int position) {
        // When items is empty, getItemCount still reports 1, so position 0 maps to the no-item row
        // without indexing the list.
        if (items == null || items.size() == 0){
            return ITEM_VIEW_TYPE_NO_ITEM;
        } else {
            if (items.get(position) instanceof EmptyItem){
                return ITEM_VIEW_TYPE_EMPTY;
            } else {
                return ITEM_VIEW_TYPE_HEADER;
            }
        }
    }

    /**
     * Keeps only comments with no parent id, then lets orderReplies place replies behind them; a
     * reply whose chain of parents never reaches one of these top-level comments is left out.
     */
    private ArrayList<Comment> buildTopLevel(ArrayList<Comment> comments){
        ArrayList<Comment> topLevel = new ArrayList<>();
        for (Comment comment : comments){
            if (comment.getParentId() == null){
                topLevel.add(comment);
            }
        }
        topLevel = orderReplies(topLevel);
        return topLevel;
    }

    /**
     * Order replies and return the array list.
     * @param toOrder the array to order.
     * @return a list where all replies are ordered according to parent position.
     */
    private ArrayList<Comment> orderReplies(ArrayList<Comment> toOrder){
        // Each pass inserts, right after each comment, the replies to it that are found in
        // originalItems and not yet placed, keeping their originalItems order by moving index
        // forward. If the pass grew the list, it recurses so that replies to those replies get
        // placed, and it stops once a pass adds nothing. Example: with originalItems A(1), B(2,
        // parent 1), D(4, parent 1), C(3, parent 2), starting from [A], pass one gives [A,B,D],
        // pass two inserts C after B giving [A,B,C,D], and pass three adds nothing and returns.
        int sizeBefore = toOrder.size();
        ArrayList<Comment> ordered = new ArrayList<>();
        ordered.addAll(toOrder);
        for (Comment toCheck : toOrder){
            int index = ordered.indexOf(toCheck);
            for (Object originalItem : originalItems){
                if (originalItem instanceof Comment){
                    Comment other = (Comment) originalItem;
                    if (other.getParentId() != null){
                        if (other.getParentId().equals(toCheck.getId()) && !ordered.contains(other)){
                            ordered.add(index + 1, other);
                            index++;
                        }
                    }
                }
            }
        }
        if (sizeBefore != ordered.size()){
            ordered = orderReplies(ordered);
        }
        return ordered;
    }

    /**
     * Add a list of comments to the comment list.
     *
     */
    private void addAndSort(ArrayList<Comment> comments){
        // The new comments go into originalItems first so that orderReplies can find replies among
        // them, including earlier replies whose parent arrives in this batch. Both lists are then
        // replaced by the threaded order, which drops earlier rows, including EmptyItem
        // placeholders.
        synchronized (originalItems) {
            items.addAll(comments);
            originalItems.addAll(comments);
            comments = buildTopLevel(comments);
            items.clear();
            items.addAll(comments);
            originalItems.clear();
            originalItems.addAll(comments);
        }
    }

    public void addItems(PeoplbrainCollection<Comment> objects) {
        // A null collection or a null result changes nothing.
        if(objects != null && objects.getResult() != null) {
            addAndSort((ArrayList<Comment>) objects.getResult());
        }
    }

    /**
     * After clearing, addEmpty leaves one EmptyItem in each list, so one blank EMPTY row is shown
     * rather than the no-comment row.
     */
    public void clear() {
        items.clear();
        synchronized (originalItems) {
            originalItems.clear();
        }
        addEmpty();
    }

    public HowTo getHowTo() {
        return howTo;
    }

    public void setHowTo(HowTo howTo){
        this.howTo = howTo;
    }

    @Override
    public int getItemCount() {
        if(items != null && items.size() != 0) {
            return items.size();
        } else {
            return 1;
        }
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    public String getLang() {
        return lang;
    }

    /**
     * Initialize the layoutId to set.
     * @return the layout id.
     */
    protected int getLayoutId() {
        return R.layout.peoplbrain_editor_comment_line;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof NoItemViewHolder){
            NoItemViewHolder viewHolder = (NoItemViewHolder) holder;
            // The no-item layout is made visible on every bind.
            viewHolder.layout.setVisibility(View.VISIBLE);
        } else if (holder instanceof CommentViewHolder) {
            // Comment holders are created only for entries that are not EmptyItem, so this cast
            // holds while items contains only Comment and EmptyItem objects.
            Comment comment = (Comment) items.get(position);
            ((CommentViewHolder) holder).commentView.setInformations(comment, this, position);
        } else if (holder instanceof EmptyViewHolder){

        }
    }

    /**
     * Can be overridden together with getLayoutId: onCreateViewHolder inflates the getLayoutId
     * layout for comment rows and wraps it with this holder.
     */
    protected RecyclerView.ViewHolder createCommentHolder(View view) {
        return new CommentViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(getLayoutId(), parent, false);
            holder = createCommentHolder(itemView);
        } else if (viewType == ITEM_VIEW_TYPE_NO_ITEM){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.peoplbrain_editor_comment_line_no_comment, parent,false);
            holder = new NoItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.peoplbrain_editor_comment_line_item_empty, parent, false);
            holder = new EmptyViewHolder(view);
        }
        return holder;
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs on the filter's background thread, so it reads originalItems under
        // its lock; publishResults runs on the UI thread and swaps in the result.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Object> list = null;
                synchronized (originalItems) {
                    if (constraint == null || constraint.length() == 0){
                        // Returns a copy of originalItems, so after publishing items and
                        // originalItems are separate lists.
                        list = new ArrayList<>(originalItems);
                    } else {
                        // A non-empty constraint is lowercased with the default locale and matched
                        // exactly against each comment's publication status; EmptyItem rows are
                        // dropped, and the kept comments stay in originalItems order.
                        list = filterByPublicationStatus(constraint.toString().toLowerCase(Locale.getDefault()));
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                items = (ArrayList<Object>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Expects the caller to hold the originalItems lock, which its only caller, performFiltering,
     * does.
     */
    private List<Object> filterByPublicationStatus(String status){
        List<Object> list = new ArrayList<>();
        for (Object object : originalItems){
            if (object instanceof Comment){
                if (((Comment) object).getPublicationStatus().equals(status)){
                    list.add(object);
                }
            }
        }
        return list;
    }

    /**
     * Replaces the master list with the collection's results in the order given, without thread
     * ordering and without touching items; a null collection leaves the master list empty.
     */
    public void setOriginalList(PeoplbrainCollection<Comment> objects){
        synchronized (originalItems) {
            originalItems.clear();
            if (objects != null){
                for (Comment object : objects.getResult()){
                    originalItems.add(object);
                }
            }
        }
    }

    /**
     * Rebuilds items in thread order from the given comments, looking up replies in originalItems;
     * it neither notifies the RecyclerView nor changes originalItems.
     */
    public void filterItems(ArrayList<Comment> filteredList){
        filteredList = buildTopLevel(filteredList);
        items.clear();
        items.addAll(filteredList);
    }

    public void setLang(String lang){
        this.lang = lang;
    }

    /**
     * Adds a separate placeholder to each list; it is shown as a blank EMPTY row, and any
     * non-empty filter leaves it out.
     */
    public void addEmpty(){
        items.add(new EmptyItem());
        synchronized (originalItems) {
            originalItems.add(new EmptyItem());
        }
    }

    /**
     * Marker type for placeholder rows, recognised by getItemViewType through instanceof.
     */
    private class EmptyItem {}

    private class NoItemViewHolder extends RecyclerView.ViewHolder{
        private final ImageView icon;
        private final LinearLayout layout;

        NoItemViewHolder(View itemView){
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.peoplbrain_editor_no_item_icon);
            layout = (LinearLayout)itemView.findViewById(R.id.peoplbrain_editor_no_item_layout);
        }

    }

    private class CommentViewHolder extends  RecyclerView.ViewHolder{
        private final CommentView commentView;

        CommentViewHolder(View itemView){
            super(itemView);
            commentView = (CommentView)itemView.findViewById(R.id.container_comment);
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder{

        EmptyViewHolder(View itemView){
            super(itemView);
        }
    }
}
