/*
 * A coloured status badge that binds from one of two sources. For a report, it shows the printable
 * duration, with a background chosen by whether the duration is longer than the original. For a
 * publication status string, it shows a localized label looked up by resource name and the
 * background of the matching HowTo publication type.
 */
package com.elvovik.peoplbrain.editor.libraries.comment.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Report;

import java.lang.reflect.Field;

public class StatusView extends AppCompatTextView {
    public StatusView(Context context) {
        super(context);
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up the string resource named "peoplbrain_editor_status_" plus the reference by
     * reflection on R.string, so a new status needs a string with exactly that name. Any lookup
     * failure is printed and gives an empty label.
     */
    private String getStatusText(String reference) {
        String enum_item = "peoplbrain_editor_status_" + reference;

        String text = "";

        try {
            Field field = R.string.class.getField(enum_item);
            int item = field.getInt(null);
            text = getResources().getString(item);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    private void applyBackground(int backgroundId) {
        setBackground(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? getContext().getDrawable(backgroundId)
                : getContext().getResources().getDrawable(backgroundId));
    }

    /**
     * Both values are strings parsed as doubles and must be numeric. For example, original "30"
     * and duration "45" give true, so the badge gets the draft background; equal values get the
     * published one.
     */
    private boolean isDurationExtended(Report report) {
        double originalDuration = Double.valueOf(report.getOriginalDuration());
        double formattedDuration = Double.valueOf(report.getDuration());

        return formattedDuration > originalDuration;
    }

    public void bindData(Report report) {
        if (report != null && report.getPrintableDuration() != null) {
            // Spaces are removed, so a value like "1 h 30" shows as "1h30".
            setText(report.getPrintableDuration().replace(" ", ""));
            int backgroundId = isDurationExtended(report) ? R.drawable.peoplbrain_editor_background_status_draft : R.drawable.peoplbrain_editor_background_status_published;
            applyBackground(backgroundId);
        }
    }

    public void bindData(String status) {
        if (status != null) {
            setText(getStatusText(status));

            int backgroundId = 0;

            if (status.equals(HowTo.PublicationType.REVIEWED.getValue())) {
                backgroundId = R.drawable.peoplbrain_editor_background_status_reviewed;
            } else if (status.equals(HowTo.PublicationType.PUBLISHED.getValue())) {
                backgroundId = R.drawable.peoplbrain_editor_background_status_published;
            } else if (status.equals(HowTo.PublicationType.VERIFIED.getValue())) {
                backgroundId = R.drawable.peoplbrain_editor_background_status_verified;
            } else if (status.equals(HowTo.PublicationType.DRAFT.getValue())) {
                backgroundId = R.drawable.peoplbrain_editor_background_status_draft;
            } else if (status.equals(HowTo.PublicationType.ARCHIVED.getValue())) {
                backgroundId = R.drawable.peoplbrain_editor_background_status_archived;
            } else {
                if (status.equals(HowTo.PublicationType.TRAINING.getValue())) {
                    backgroundId = R.drawable.peoplbrain_editor_background_status_training;
                } else {
                    // A status that matches no type keeps the text already set and leaves the
                    // current background unchanged.
                    return;
                }
            }


            applyBackground(backgroundId);
        }
    }
}
