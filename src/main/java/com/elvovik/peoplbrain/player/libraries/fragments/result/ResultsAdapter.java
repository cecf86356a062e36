/*
 * Supplies the result list: one row per page element, with its response found by the element's
 * reference. getItemViewType sorts elements into image, text or unknown rows. onCreateViewHolder
 * inflates the image layout for image rows and the text layout for the others. onBindViewHolder
 * passes the element, its response, the same view type, the language and the position to
 * ResultViewholder.bindView. Holder creation and layout ids are protected, so subclasses can
 * override them, but binding casts every holder to ResultViewholder.
 */
package com.elvovik.peoplbrain.player.libraries.fragments.result;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.model.PreviewTrigger;
import com.elvovik.peoplbrain.model.Response;
import com.elvovik.peoplbrain.player.R;

import java.util.List;

public class ResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values are both the RecyclerView view types and the branch keys read by
     * ResultViewholder.bindView.
     */
    public static final int TYPE_UNKNOWN                = 0;
    public static final int TYPE_IMAGE                  = 1;
    public static final int TYPE_TEXT                   = 2;

    private final List<PageElement> elements;
    private final List<Response> responses;
    private String language;

    public ResultsAdapter(List<PageElement> elements,
                          List<Response> responses,
                          String language){
        this.elements = elements;
        this.responses = responses;
        this.language = language;
    }

    protected RecyclerView.ViewHolder createViewHolder(View v){
        return new ResultViewholder(v);
    }
    protected int getImageLayoutId(){
        return R.layout.picomto_results_item_image;
    }

    protected int getTextLayoutId(){
        return R.layout.picomto_results_item_text;
    }



    /**
     * Returns null when the list is null or the position is at or past its end.
     */
    public PageElement getItem (int position){
        if(elements != null && elements.size() > position)
            return elements.get(position);
        else
            return null;
    }

    @Override
    public int getItemCount() {
        if(elements != null)
            return elements.size();
        else return 0;
    }

    /**
     * File and draw forms are image rows, other typed forms and triggers are text rows, and
     * elements typed "image" are image rows. Everything else is unknown. A form whose type is null
     * skips the first branch and goes on to the element's type check.
     */
    @Override
    public int getItemViewType(int position) {
        if(elements.get(position).getPreview() != null && elements.get(position).getPreview() instanceof PreviewForm && ((PreviewForm) elements.get(position).getPreview()).getType() != null){
            PreviewForm form = (PreviewForm) elements.get(position).getPreview();
            if(form.getType().equals("file") || form.getType().equals("draw"))
                return TYPE_IMAGE;
            return TYPE_TEXT;
        } else if(elements.get(position).getPreview() != null && elements.get(position).getPreview() instanceof PreviewTrigger){
            return TYPE_TEXT;
        } else if(elements.get(position).getType().equals("image")) {
            return TYPE_IMAGE;
        } else {
            return TYPE_UNKNOWN;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PageElement element = elements.get(position);
        if(element != null) {
            // A null result means no response matched, and bindView shows the negative icon and
            // placeholders for it.
            Response response = findResponse(element.getReference());

            ResultViewholder resultViewholder = (ResultViewholder) holder;
            resultViewholder.bindView(element, response, getItemViewType(position), language, position);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext()) ;
        View view;
        switch (viewType){
            case TYPE_IMAGE:
                layoutId = getImageLayoutId();
                break;

            case TYPE_TEXT:
                layoutId = getTextLayoutId();
                break;

            // Unknown rows reuse the text layout. Any other view type makes this method return
            // null.
            case TYPE_UNKNOWN:
                layoutId = getTextLayoutId();
                break;

            default:
                return null;
        }
        view = inflater.inflate(layoutId, parent, false);
        return createViewHolder(view);
    }

    /**
     * Returns the first response whose page-element reference equals the given one. It returns
     * null when the list is null or empty or when nothing matches. A null reference never matches,
     * because equals on a non-null string returns false for null.
     */
    private Response findResponse(String reference){
        if (responses != null && responses.size() > 0 ) {
            for (Response response : responses) {
                if (response != null && response.getDiapoPageElementReference() != null
                        && response.getDiapoPageElementReference().equals(reference)) {
                    return response;
                }
            }
        }

        return null;
    }
}
