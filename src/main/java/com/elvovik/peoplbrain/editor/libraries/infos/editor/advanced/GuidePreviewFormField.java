/*
 * Grid selector for the guide's cover, chosen among media elements of the HowTo's pages. The
 * selected key is the stored preview key when there is one, otherwise the first media element of
 * the first page. The options hold at most one media element per page, with no repeated keys. The
 * constructor and update both run applyPreview and then collectPreviewElements, so data and
 * options come from the same HowTo.
 */
package com.elvovik.peoplbrain.editor.libraries.infos.editor.advanced;

import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.field.GridSelectPageElementFormField;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GuidePreviewFormField extends GridSelectPageElementFormField {

    public GuidePreviewFormField(final String title, HowTo howTo) {

        super(title, "", null);

        applyPreview(howTo);
        setOptions(collectPreviewElements(howTo));
    }

    private void applyPreview(HowTo howTo) {
        // A stored preview key wins. Without one, the first page must exist, and its first element
        // of type brightcove, dailymotion, image, video or youtube becomes the data; if that page
        // has none, the data is left unchanged.
        if (howTo.getPreview() != null && howTo.getPreview().get("key") != null) {
            setData((Serializable) howTo.getPreview().get("key"));
        } else {
            Page page = howTo.getPages().get(0);
            if (page.getElements() != null) {
                for (PageElement pageElement : page.getElements()) {
                    if (pageElement.getType().equals("brightcove")
                            || pageElement.getType().equals("dailymotion")
                            || pageElement.getType().equals("image")
                            || pageElement.getType().equals("video")
                            || pageElement.getType().equals("youtube")) {
                        setData(pageElement.getKey());
                        break;
                    }
                }
            }
        }
    }

    private boolean containsElement(List<PageElement> elements, PageElement element) {
        for (PageElement e : elements) {
            // Elements match only on equal non-null keys, so an element with a null key never
            // counts as present and each such element is added.
            if (e != null && e.getKey() != null && element != null && element.getKey() != null && element.getKey().equals(e.getKey())) {
                return true;
            }
        }
        return false;
    }

    private List<PageElement> collectPreviewElements(HowTo howTo) {
        List<PageElement> elements = new ArrayList<>();

        for (Page page : howTo.getPages()) {
            if (page.getElements() != null) {
                for (PageElement pageElement : page.getElements()) {
                    if (pageElement.getType().equals("brightcove")
                            || pageElement.getType().equals("dailymotion")
                            || pageElement.getType().equals("image")
                            || pageElement.getType().equals("video")
                            || pageElement.getType().equals("youtube")) {
                        // We do not add multiple content of the same element
                        if (!containsElement(elements, pageElement)) {
                            elements.add(pageElement);
                        }

                        // Only the first media element of each page is looked at, whether or not
                        // it was added. For example, pages [image A, video B] and [youtube A] give
                        // only [A]: B comes after A on its page, and the second A is a repeat.
                        break;
                    }
                }
            }
        }
        return elements;
    }

    @Override
    public int getUpdatedFieldId() {
        return FormFieldUpdater.FORM_FIELD_ID_HOWTO_PREVIEW;
    }

    @Override
    public void update(Serializable value) {

        HowTo howTo = (HowTo) value;
        applyPreview(howTo);

        setOptions(collectPreviewElements(howTo));
    }
}
