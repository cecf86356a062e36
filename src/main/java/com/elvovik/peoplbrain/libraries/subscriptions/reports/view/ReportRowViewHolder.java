/*
 * Binds one report to a reports-list row and opens its detail screen on click. updateView stores
 * the report and fills whichever row views the layout has: the name in the device language, the
 * revision, a reformatted start time, the user, a status view for the duration, status, score and
 * result. A click starts the report detail activity with the stored report as an extra.
 */
package com.elvovik.peoplbrain.libraries.subscriptions.reports.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.elvovik.peoplbrain.editor.libraries.comment.views.StatusView;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.subscriptions.reports.ReportsListAdapter;
import com.elvovik.peoplbrain.libraries.subscriptions.reports.detail.ReportDetailActivity;
import com.elvovik.peoplbrain.model.Report;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ReportRowViewHolder extends ItemViewHolder {
    /**
     * Set by updateView; it stays null until the first bind, and onClick does nothing while it is
     * null.
     */
    private Report report;

    public ReportRowViewHolder(View view, ReportsListAdapter adapter) {
        super(view, adapter);
    }

    public static int getLayoutRes() {
        return R.layout.picomto_report_list_row;
    }

    private void bindReport(Report report) {

        TextView id = (TextView) itemView.findViewById(R.id.report_row_id);
        TextView name = (TextView) itemView.findViewById(R.id.report_row_name);
        TextView revision = (TextView) itemView.findViewById(R.id.report_row_revision);
        TextView username = (TextView) itemView.findViewById(R.id.report_row_username);
        TextView startedAt = (TextView) itemView.findViewById(R.id.report_row_started_at);
        StatusView duration = (StatusView) itemView.findViewById(R.id.report_row_duration);
        TextView status = (TextView) itemView.findViewById(R.id.report_row_status);
        TextView score = (TextView) itemView.findViewById(R.id.report_row_score);
        TextView result = (TextView) itemView.findViewById(R.id.report_row_result);

        // Every view lookup is null-checked, so a layout lacking any of these ids still binds the
        // rest.
        if (id != null) {
            id.setText(String.valueOf(adapter.getPositionItem(report)));
        }
        if (name != null) {
            name.setText(getLocalizedHowto(report));
        }
        if (revision != null) {
            if (itemView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //portrait: prefix the revision with its label
                String rev = itemView.getResources().getString(R.string.peoplbrain_howto_detail_revision) + " " + report.getRevision();
                revision.setText(rev);
            } else {
                // Landscape and any other non-portrait orientation show the revision value without
                // the label.
                revision.setText(report.getRevision());
            }
        }
        if (username != null) {
            username.setText(report.getUser());
        }

        if (startedAt != null) {
            try {
                // The stored start time is parsed as UTC with the same pattern used for display,
                // then getFormatedDate writes it back out in the device's default time zone, so
                // the shown time is local.
                String pattern = itemView.getResources().getString(R.string.picomto_time_formated_2);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = simpleDateFormat.parse(report.getStartedAt());
                startedAt.setText(getFormatedDate(date));
            } catch (ParseException e) {
                e.printStackTrace();
                startedAt.setText(report.getStartedAt());
            }
        }

        if (duration != null) {
            duration.bindData(report);
        }

        if (status != null) {
            status.setText(report.getStatus());
        }

        if (score != null) {
            score.setText(report.getScore());
        }

        if (result != null) {
            result.setText(report.getSuccess());
        }
    }

    /**
     * Picks the howto title for the device language: with language fr and entries for en and fr it
     * returns the fr entry; with only en it returns whichever entry the map's iterator yields
     * first; with a null or empty map it returns the language code itself.
     */
    private String getLocalizedHowto(Report report) {
        String currentLang = Locale.getDefault().getLanguage();
        if (report.getHowto() != null && report.getHowto().size() > 0 && report.getHowto().containsKey(currentLang)) {
            return report.getHowto().get(currentLang);
        } else if (report.getHowto() != null && report.getHowto().size() > 0) {
            return report.getHowto().get(report.getHowto().keySet().iterator().next());
        }
        return currentLang;
    }

    /**
     * Formats with the display pattern in the device's default time zone, since no zone is set
     * here.
     */
    public String getFormatedDate(Date date) {
        String pattern = itemView.getResources().getString(R.string.picomto_time_formated_2);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(date);
    }

    /**
     * Replaces the base click handling, so the adapter is not told about clicks on report rows;
     * clicks before any bind are ignored.
     */
    @Override
    public void onClick(View view) {
        if (this.report != null) {
            Intent intent = new Intent(itemView.getContext(), ReportDetailActivity.class);
            intent.putExtra("EXTRA_DETAIL_ACTIVITY_REPORT", report);
            itemView.getContext().startActivity(intent);
        }
    }

    @Override
    public void updateView(Object model) {
        this.report = (Report) model;
        bindReport(this.report);
    }
}
