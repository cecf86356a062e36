/*
 * Renders one result row for a page element: position number, title, type label, a success or
 * failure icon, optional validator bounds, and the answer, shown as text, an image, or a file
 * link. bindView reads the element's preview, which is a PreviewForm, a PreviewTrigger or neither.
 * It then branches on the view type chosen by ResultsAdapter and on the form's type string.
 * Helpers show italic placeholders, load images through Glide, queue downloads carrying the
 * session cookie, and resolve type labels from string resources by name. Each bind first resets
 * the answer typeface, status icon and icon text, so a recycled holder does not carry those from
 * its previous row.
 */
package com.elvovik.peoplbrain.player.libraries.fragments.result;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.model.PreviewFormItem;
import com.elvovik.peoplbrain.model.PreviewTrigger;
import com.elvovik.peoplbrain.model.Response;
import com.elvovik.peoplbrain.model.form.DateForm;
import com.elvovik.peoplbrain.model.form.UnitForm;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.ScreenUtils;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class ResultViewholder extends RecyclerView.ViewHolder {

    public ResultViewholder(View itemView) {
        super(itemView);
    }

    /**
     * typeElement is one of the ResultsAdapter TYPE_* constants, and language is the key into
     * every localized map. response is null when no response matched the element. Several returns
     * end the bind early: a layout with no title view, a text form with no response, and a matched
     * radio or select item. Steps after the return point are then skipped.
     */
    public void bindView(PageElement element,
                         Response response,
                         int typeElement,
                         String language,
                         int adapterPosition){
        PreviewForm previewForm = getPreviewForm(element);
        PreviewTrigger previewTrigger = getPreviewTrigger(element);

        TextView textTitle = (TextView) itemView.findViewById(R.id.title_result_page_element);
        TextView textAnswer = itemView.findViewById(R.id.answer_result_page_element);
        ImageView imageIcon = itemView.findViewById(R.id.icon_result_page_element);
        ImageView answerImage = itemView.findViewById(R.id.answer_image_result_page_element);
        TextView resultPageId = itemView.findViewById(R.id.title_result_page_id);
        TextView textType = itemView.findViewById(R.id.type_result_page_element);
        TextView textIcon = itemView.findViewById(R.id.icon_text_result_page_element);
        TextView informationText = itemView.findViewById(R.id.information_result_page_element);
        // Everything below assumes textTitle is non-null, so layouts without a title view are left
        // untouched.
        if (textTitle==null) return;

        if (textAnswer != null)
            textAnswer.setTypeface(null, Typeface.NORMAL);
        // The icon starts as the negative cross and switches to the positive check only when a
        // response exists and reports success. A missing response therefore shows the cross.
        if(imageIcon != null) {
            imageIcon.setVisibility(View.VISIBLE);
            imageIcon.setImageResource(R.drawable.ic_close_black_24dp);
            imageIcon.setColorFilter(itemView.getResources().getColor(R.color.peoplbrain_player_datacapture_result_negative));
            if(response != null && response.getSuccess()) {
                imageIcon.setImageResource(R.drawable.ic_done_black_24dp);
                imageIcon.setColorFilter(itemView.getResources().getColor(R.color.peoplbrain_player_datacapture_result_positive));
            }
        }
        if(textIcon != null)
            textIcon.setVisibility(View.GONE);

        // The adapter position is zero-based, so position 0 is displayed as "1".
        if(resultPageId != null)
            resultPageId.setText(String.valueOf(adapterPosition + 1));

        // This is the default title. The view-type branches below may replace it with the question
        // text or hide it.
        if(previewForm != null && previewForm.getName() != null)
            textTitle.setText(previewForm.getName().get(language));

        // A form type is turned into a label by getTypeName; for example "unit" looks up the
        // string picomto_form_type_unit. An image element without a form gets the image label. In
        // any other case the label keeps its previous text.
        if(textType != null) {
            if(previewForm != null && previewForm.getType() != null) {
                String typeName = getTypeName(previewForm.getType());
                textType.setText(typeName);
            } else if(typeElement == ResultsAdapter.TYPE_IMAGE) {
                String typeName = itemView.getContext().getString(R.string.picomto_form_type_image);
                textType.setText(typeName);
            }
        }

        // The bounds text is shown only when the validator rule is the string "b". How the two
        // bounds are formatted depends on the form type. For example, value1 10 with a unit named
        // "kg" gives "10 kg". Types other than unit, date, input and textarea pass two empty
        // strings into the format.
        if (informationText != null) {
            if (previewForm != null && previewForm.getValidator() != null && previewForm.getValidator().getRule() != null && previewForm.getValidator().getRule().equals("b")) {
                informationText.setVisibility(View.VISIBLE);
                String unit1 = "";
                String unit2 = "";
                if (previewForm.getType().equals("unit") && previewForm.getValidator().getUnit1() != null && previewForm.getValidator().getUnit2() != null) {
                    unit1 = previewForm.getValidator().getValue1().toString().concat(" ").concat(previewForm.getValidator().getUnit1().getName());
                    unit2 = previewForm.getValidator().getValue2().toString().concat(" ").concat(previewForm.getValidator().getUnit2().getName());
                } else if (previewForm.getType().equals("date") && previewForm.getValidator().getValue1() instanceof DateForm && previewForm.getValidator().getValue2() instanceof DateForm) {
                    // Each bound is the DateForm's date followed by a space and its hour.
                    unit1 = ((DateForm) previewForm.getValidator().getValue1()).getDate() + " " + ((DateForm) previewForm.getValidator().getValue1()).getHour();
                    unit2 = ((DateForm) previewForm.getValidator().getValue2()).getDate() + " " + ((DateForm) previewForm.getValidator().getValue2()).getHour();
                } else if (previewForm.getType().equals("input") || previewForm.getType().equals("textarea")) {
                    unit1 = previewForm.getValidator().getValue1().toString();
                    unit2 = previewForm.getValidator().getValue2().toString();
                }
                informationText.setText(itemView.getContext().getString(R.string.peoplbrain_player_datacapture_validator_completed, unit1, unit2));
            } else {
                informationText.setVisibility(View.GONE);
            }
        }

        // The view type decides the layout that was inflated, so each branch touches only the
        // views that layout is expected to have.
        switch (typeElement) {
            // Unknown elements get an empty title and the "not applicable" placeholder as their
            // answer.
            case ResultsAdapter.TYPE_UNKNOWN:
                textTitle.setText("");
                textIcon.setVisibility(View.VISIBLE);
                showNotApplicable(textAnswer);
                break;

            case ResultsAdapter.TYPE_IMAGE:
                // The question text replaces the name as the title only when both the question and
                // its text exist; otherwise the title is hidden.
                if(previewForm != null && previewForm.getQuestion() != null && previewForm.getQuestionText() != null){
                    textTitle.setText(previewForm.getQuestionText().get(language));
                    textTitle.setVisibility(View.VISIBLE);
                } else
                    textTitle.setVisibility(View.GONE);

                // This branch handles plain image elements, which have no form, and treats the
                // preview as a map of URLs.
                if(previewForm == null && answerImage != null){
                    HashMap urls = (HashMap) element.getPreview();

                    Object imageUrl = null;

                    if(element.getUrl() != null){
                        // The "hd" variant is looked up first among the element's own URL values.
                        imageUrl = ScreenUtils.getAvailableElementUrl(itemView.getContext(),
                                "hd",
                                element.getUrl().getValues());
                    }

                    // fall back to the preview urls when the element has none usable
                    if(imageUrl == null){
                        imageUrl = ScreenUtils.getAvailableElementUrl(itemView.getContext(),
                                "hd",
                                urls);
                    }
                    // When neither lookup finds a URL, loadImage does nothing and the image view
                    // keeps its current visibility.
                    loadImage(imageUrl, answerImage);


                    textIcon.setVisibility(View.VISIBLE);
                    if(imageIcon != null)
                        imageIcon.setVisibility(View.GONE);
                }

                // This branch handles file and draw forms. Without a response or a form type, the
                // file text view shows the italic "no answer" placeholder.
                if(previewForm != null){
                    if(response != null && previewForm.getType() != null) {
                        switch (previewForm.getType()) {
                            case "file":
                                if (response.getPath() != null) {
                                    boolean isImage = false;
                                    TextView fileNameText = itemView.findViewById(R.id.file_text_result_page_element);
                                    // The content type is guessed from the file name's extension
                                    // only. For example, "photo.jpg" gives "image/jpeg", so the
                                    // file is shown inline. "notes.pdf" gives "application/pdf",
                                    // so it becomes a link. An unknown extension gives null and is
                                    // also shown as a link.
                                    String fileType = URLConnection.guessContentTypeFromName(response.getPath());
                                    if (fileType != null) {
                                        if (fileType.startsWith("video") || fileType.startsWith("image")) isImage = true;
                                    }
                                    if(isImage){
                                        if(fileNameText != null)
                                            fileNameText.setVisibility(View.GONE);
                                        loadImage(response.getPath(), answerImage);
                                    } else if (fileNameText != null) {
                                        setAttachmentIcon(fileNameText);
                                        fileNameText.setVisibility(View.VISIBLE);
                                        fileNameText.setTypeface(null, Typeface.NORMAL);

                                        if (answerImage != null)
                                            answerImage.setVisibility(View.GONE);

                                        // The link shows the response value, not the path. When
                                        // the value is null, the view keeps its previous text.
                                        if(response.getValue() != null){
                                            fileNameText.setText(response.getValue().toString());
                                        }

                                        // A tap queues a download of the response path through
                                        // downloadFile.
                                        fileNameText.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                downloadFile(response.getPath());
                                            }
                                        });
                                    }
                                }
                                break;
                            case "draw":
                                // A drawing is loaded from the response path as an image. A null
                                // path leaves the view unchanged.
                                loadImage(response.getPath(), answerImage);
                                break;
                        }
                    } else {
                        TextView fileAttached = itemView.findViewById(R.id.file_text_result_page_element);
                        if(fileAttached != null) {
                            fileAttached.setVisibility(View.VISIBLE);
                            answerImage.setVisibility(View.GONE);
                            fileAttached.setTypeface(null, Typeface.ITALIC);
                            // Clearing the compound drawables removes an attachment icon that a
                            // previous bind may have set on this recycled view.
                            fileAttached.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            showNoAnswer(fileAttached);
                        }
                    }
                }
                break;

            case ResultsAdapter.TYPE_TEXT:

                // With neither a form nor a trigger text, the row keeps only the common fields set
                // above.
                if(previewForm != null) {
                    // A wysiwyg form is titled by its name; other forms use the question text when
                    // it exists.
                    if(previewForm.getType() != null && previewForm.getType().equals("wysiwyg")) {
                        if(previewForm.getName() != null) {
                            textTitle.setText(previewForm.getName().get(language));
                            textTitle.setVisibility(View.VISIBLE);
                        } else
                            textTitle.setVisibility(View.GONE);
                    } else if (previewForm.getQuestion() != null && previewForm.getQuestionText() != null) {
                        textTitle.setText(previewForm.getQuestionText().get(language));
                        textTitle.setVisibility(View.VISIBLE);
                    } else
                        textTitle.setVisibility(View.GONE);

                    // With no response, a wysiwyg form hides the status icon and shows the icon
                    // text. Its answer is first set to "not applicable" and then overwritten by
                    // "no answer". Every type returns here, so the per-type switch never sees a
                    // null response.
                    if(response == null){
                        if(previewForm.getType().equals("wysiwyg")){
                            if(imageIcon != null) imageIcon.setVisibility(View.GONE);
                            textIcon.setVisibility(View.VISIBLE);
                            showNotApplicable(textAnswer);
                        }
                        showNoAnswer(textAnswer);
                        return;
                    }

                    switch (previewForm.getType()){
                        case "input":
                        case "textarea":
                            // An empty string counts as no answer, the same as a null value.
                            if(response.getValue() == null || response.getValue().toString().isEmpty()) {
                                showNoAnswer(textAnswer);
                            } else {
                                textAnswer.setText(response.getValue().toString());
                            }
                            break;

                        case "radio":
                        case "select":
                            // The stored value is compared with each item's reference. The first
                            // match sets the answer and ends the bind. With no match the answer
                            // text is left empty.
                            textAnswer.setText("");
                            if( previewForm.getList() != null &&
                                    response.getValue() != null &&
                                    response.getValue().toString() != null){
                                for (PreviewFormItem item: previewForm.getList()){
                                    if(item!=null && item.getReference() != null && item.getReference().equals(response.getValue().toString())) {
                                        textAnswer.setText(item.getName().get(language));
                                        return;
                                    }
                                }
                            }
                            break;

                        case "date":
                            // The date comes first, followed by a space, and then the hour. A
                            // missing part is skipped, so a DateForm with neither part leaves the
                            // answer empty.
                            if(response.getValue() instanceof DateForm) {
                                DateForm dateForm = (DateForm) response.getValue();
                                if (dateForm != null) {
                                    textAnswer.setText("");
                                    if (dateForm.getDate() != null) {
                                        textAnswer.append(dateForm.getDate() + " ");
                                    }
                                    if (dateForm.getHour() != null) {
                                        textAnswer.append(dateForm.getHour());
                                    }
                                }
                            } else
                                showNoAnswer(textAnswer);
                            break;

                        case "unit":
                            // The value and unit are joined with a space. If the UnitForm value is
                            // null, the answer keeps its previous text.
                            if(response.getValue() instanceof UnitForm) {
                                UnitForm unit = (UnitForm) response.getValue();
                                if (unit != null && unit.getValue() != null) {
                                    textAnswer.setText(unit.getValue() + " " + unit.getUnit());
                                }
                            } else
                                showNoAnswer(textAnswer);
                            break;

                        case "checkbox":
                            try {
                                // Each stored reference is compared against every list item, and
                                // each matching item's name is added on its own line. For example,
                                // stored ["a","c"] with items a→Red, b→Green, c→Blue gives
                                // "Red\nBlue". The order follows the stored list, and a repeated
                                // reference repeats its name. The final trim removes the trailing
                                // newline.
                                if(response.getValue() instanceof ArrayList) {
                                    ArrayList<String> responseList = (ArrayList<String>) response.getValue();
                                    textAnswer.setText("");
                                    if (responseList != null && responseList.size() > 0) {
                                        for (String value : responseList) {
                                            for (PreviewFormItem item : previewForm.getList()) {
                                                if (item != null && item.getReference() != null && item.getReference().equals(value)) {
                                                    textAnswer.append(item.getName().get(language) + "\n");
                                                }
                                            }
                                        }
                                        if (textAnswer.length() > 0) {
                                            String reformat = textAnswer.getText().toString().trim();
                                            textAnswer.setText(reformat);
                                        }
                                    }
                                } else
                                    showNoAnswer(textAnswer);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            break;

                        // The stored value is written and then immediately replaced by the "not
                        // applicable" placeholder. The status icon is hidden and the icon text
                        // shown.
                        case "wysiwyg":
                            if(response.getValue() != null && textAnswer != null) {
                                textAnswer.setText(response.getValue().toString());
                            }
                            if(imageIcon != null) imageIcon.setVisibility(View.GONE);
                            textIcon.setVisibility(View.VISIBLE);
                            showNotApplicable(textAnswer);
                            break;

                        // Unlisted form types are treated like wysiwyg: the value is replaced by
                        // "not applicable" and the icon text is shown.
                        default:
                            if(response.getValue() != null && textAnswer != null) {
                                textAnswer.setText(response.getValue().toString());
                            }
                            if(imageIcon != null) imageIcon.setVisibility(View.GONE);
                            textIcon.setVisibility(View.VISIBLE);
                            showNotApplicable(textAnswer);
                            break;
                    }
                } else if(previewTrigger != null && previewTrigger.getText() != null){
                    textTitle.setVisibility(View.VISIBLE);
                    if(previewTrigger.getText().containsKey(language))
                        textTitle.setText(previewTrigger.getText().get(language));
                    else{
                        try {
                            Object firstLang = previewTrigger.getText().keySet().iterator().next();
                            textTitle.setText(previewTrigger.getText().get(firstLang));
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }
                break;
        }
    }

    /**
     * The italic style set here is undone at the start of the next bind, where the answer typeface
     * is reset to normal.
     */
    private void showNotApplicable(TextView textAnswer) {
        if(textAnswer != null) {
            textAnswer.setTypeface(null, Typeface.ITALIC);
            textAnswer.setText(itemView.getResources().getString(R.string.error_not_applicable));
        }
    }

    /**
     * This does the same as showNotApplicable, with the "no answer" string.
     */
    private void showNoAnswer(TextView textAnswer) {
        if(textAnswer != null) {
            textAnswer.setTypeface(null, Typeface.ITALIC);
            textAnswer.setText(itemView.getResources().getString(R.string.error_no_answer));
        }
    }

    /**
     * The URL is an Object, so a string or whatever ScreenUtils returns can be passed straight to
     * Glide. A null URL is a no-op and does not change visibility. Any exception from Glide is
     * printed to standard error.
     */
    private void loadImage(Object url, ImageView image){
        if(url!=null) {
            try {
                image.setVisibility(View.VISIBLE);
                Glide.with(itemView.getContext()).load(url).into(image);
            } catch (Exception e){
                System.err.println("PLAYER - ERROR : "+e.getMessage());
            }
        }
    }

    /**
     * When the session client has cookies, they are sent as a "cookie" header, so the download is
     * made in the same session as the app's client. The snackbar is shown even when no
     * DownloadManager service was found and nothing was queued.
     */
    private void downloadFile(String downloadUrl){
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));

        PeoplbrainClientSession session = PeoplbrainClientSession.getInstance();
        if(session != null && session.getClient(itemView.getContext()) != null && session.getClient(itemView.getContext()).getCookies() != null) {
            String cookie = session.getClient(itemView.getContext()).getCookies();
            request.addRequestHeader("cookie", cookie);
        }

        // The notification shows during the download and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager downloadManager = (DownloadManager) itemView.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        if(downloadManager != null)
            downloadManager.enqueue(request);
        // notify user
        if (itemView.getRootView() != null) {
            GlobalUtils.displayNeutralSnackBar(itemView.getRootView(),
                    itemView.getContext(),
                    itemView.getResources().getString(R.string.peoplbrain_file_downloading),
                    Snackbar.LENGTH_LONG);
        }
    }

    /**
     * The attachment icon is tinted operator_black with SRC_IN, which keeps its shape and replaces
     * its colour. From Lollipop on it is read from resources; below that, AppCompatResources is
     * used. The icon is placed on the left of the text.
     */
    private void setAttachmentIcon(TextView txtLink) {
        Drawable iconToDisplay;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconToDisplay = itemView.getResources().getDrawable(R.drawable.ic_attach_file_24dp);
        } else {
            iconToDisplay = AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ic_attach_file_24dp);
        }
        if (iconToDisplay != null) {
            iconToDisplay.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(txtLink.getContext(), R.color.operator_black), PorterDuff.Mode.SRC_IN));
        }
        txtLink.setCompoundDrawablesWithIntrinsicBounds(iconToDisplay, null, null, null);
    }

    /**
     * Returns null for a null element or for any other kind of preview.
     */
    public PreviewForm getPreviewForm(PageElement element){
        if(element!=null && element.getPreview() instanceof PreviewForm) return (PreviewForm) element.getPreview();
        else return null;
    }

    protected PreviewTrigger getPreviewTrigger(PageElement element){
        if(element!=null && element.getPreview() instanceof PreviewTrigger) return (PreviewTrigger) element.getPreview();
        else return null;
    }

    /**
     * The string resource is found by reflection on R.string, using the name "picomto_form_type_"
     * plus the type; for example "file" resolves to picomto_form_type_file. If no such field
     * exists or the lookup fails, the raw type string is returned as the label.
     */
    public String getTypeName(String type){
        try {
            java.lang.reflect.Field typeField = R.string.class.getField("picomto_form_type_" + type);
            return itemView.getContext().getResources().getString(typeField.getInt(null));
        } catch (Exception e) {
            System.err.println("Cannot find field " + e.getMessage());
            return type;
        }
    }
}
