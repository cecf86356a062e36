/*
 * Edits a date and/or time answer for a form element. refreshViews runs on every bind. It shows
 * the date row unless the form's date flag is true, and the hour row unless its hour flag is true.
 * It fills each text from the stored DateForm answer and wires the text and icon to a date or time
 * picker, seeded from that answer or the current time. The pickers call back into onDateSet or
 * onTimeSet. These write the formatted value into the view and into the shared DateForm answer,
 * notify the player and, when the form is flagged with an error, recompute the required state.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.model.form.DateForm;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.activity.CalendarActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarViewHolder extends EditableViewholder implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {


    public CalendarViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDate(Date date){
        // Produces a four-digit year and a two-digit month and day, separated by dashes; parseDate
        // reads the same numeric pattern back.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    private Date parseDate(String stringDate){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
        try {
            // Text not matching the pattern yields null, and refreshViews then leaves the picker
            // on the current date.
            return sdf.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String formatHour(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        return sdf.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    private Date parseHour(String stringHour){
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.FRANCE);
        try {
            return sdf.parse(stringHour);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An existing answer is reused and cast to DateForm, so saving a date keeps a time already
     * chosen; saveHour does the same for the time. The player is notified of the change even when
     * the form is null, and the fragment is then told the dialog closed.
     */
    private void saveDate(PreviewForm previewForm, String date){
        if(previewForm != null){
            DateForm newValue = new DateForm();
            if(previewForm.getCurrentAnswer() != null){
                newValue = (DateForm) previewForm.getCurrentAnswer();
            }
            newValue.setDate(date);
            previewForm.updateCurrentAnswer(newValue);
        }
        if(getPeoplbrainPlayerView() != null){
            getPeoplbrainPlayerView().onFormChange();
        }
        if(getPeoplbrainPlayerView() != null && getPeoplbrainPlayerView().getPicomtoPlayerFragment() != null){
            getPeoplbrainPlayerView().getPicomtoPlayerFragment().onCloseDialog();
        }
    }

    private boolean hasDate(PreviewForm theForm){
        return theForm != null && theForm.getCurrentAnswer() != null && theForm.getCurrentAnswer() instanceof  DateForm && ((DateForm)theForm.getCurrentAnswer()).getDate() != null;
    }

    private void saveHour(PreviewForm previewForm, String hour){
        if(previewForm != null){
            DateForm newValue = new DateForm();
            if(previewForm.getCurrentAnswer() != null){
                newValue = (DateForm) previewForm.getCurrentAnswer();
            }
            newValue.setHour(hour);
            previewForm.updateCurrentAnswer(newValue);
        }
        if(getPeoplbrainPlayerView() != null){
            getPeoplbrainPlayerView().onFormChange();
        }
        if(getPeoplbrainPlayerView() != null && getPeoplbrainPlayerView().getPicomtoPlayerFragment() != null){
            getPeoplbrainPlayerView().getPicomtoPlayerFragment().onCloseDialog();
        }
    }

    private boolean hasHour(PreviewForm theForm){
        return theForm != null && theForm.getCurrentAnswer() != null && theForm.getCurrentAnswer() instanceof  DateForm && ((DateForm)theForm.getCurrentAnswer()).getHour() != null;
    }

    private void updateRequireState(){
        // This is true only when the date flag is Boolean true, the same flag that hides the date
        // row.
        Boolean requireDate = getPreviewForm().getDate() !=null && getPreviewForm().getDate()==null || getPreviewForm().getDate() !=null && getPreviewForm().getDate();
        // A hidden date never counts as missing; a shown date is missing while hasDate is false.
        // For example, with the date flag null, the hour flag true and no date chosen, requireDate
        // is true and requireHour false, so the required state is set to true.
        requireDate = requireDate? false: !hasDate(getPreviewForm());
        Boolean requireHour = getPreviewForm().getHour() !=null && getPreviewForm().getHour()==null || getPreviewForm().getHour() !=null && getPreviewForm().getHour();
        requireHour =  requireHour? false: !hasHour(getPreviewForm());
        /*
            If one of the required time is disabled (true) doesn't count it for the require state management

         */
        manageRequireState(requireHour||requireDate);
    }

    @Override
    protected void setItemEnabledState(boolean enabled) {
        // Each of the four views is toggled on its own, and any view missing from the layout is
        // skipped.
        super.setItemEnabledState(enabled);
        TextView textViewDate = (TextView) itemView.findViewById(R.id.textview_date);
        TextView textViewHour = (TextView) itemView.findViewById(R.id.textview_hour);
        ImageView imageViewDate = (ImageView) itemView.findViewById(R.id.imageview_calendar);
        ImageView imageViewHour = (ImageView) itemView.findViewById(R.id.imageview_hour);
        if(textViewDate!=null){
            textViewDate.setEnabled(enabled);
        }
        if(textViewHour!=null){
            textViewHour.setEnabled(enabled);
        }
        if(imageViewDate!=null){
            imageViewDate.setEnabled(enabled);
        }
        if(imageViewHour!=null){
            imageViewHour.setEnabled(enabled);
        }
    }

    protected void refreshViews(){
        TextView textViewDate = (TextView) itemView.findViewById(R.id.textview_date);
        TextView textViewHour = (TextView) itemView.findViewById(R.id.textview_hour);
        ImageView imageViewDate = (ImageView) itemView.findViewById(R.id.imageview_calendar);
        ImageView imageViewHour = (ImageView) itemView.findViewById(R.id.imageview_hour);
        LinearLayout layoutCalendarDate = (LinearLayout) itemView.findViewById(R.id.layout_calendar_date);
        LinearLayout layoutCalendarHour = (LinearLayout) itemView.findViewById(R.id.layout_calendar_hour);

        if(getPreviewForm() != null){
            // Only an explicit true hides the date row; a null or false flag shows it.
            if(textViewDate != null  && ((getPreviewForm().getDate() == null) || (getPreviewForm().getDate() !=null && !getPreviewForm().getDate()))){
                if(layoutCalendarDate != null){
                    layoutCalendarDate.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutCalendarDate.getLayoutParams();
                    // The row's params are cast to LinearLayout params, so its parent must be a
                    // LinearLayout.
                    linearLayoutParams.setMargins(0,(int) (8 * getRatio()),0,0);
                }
                textViewDate.setVisibility(View.VISIBLE);
                // Same size formula as the button: resource integer / 100 * ratio * 11.94 px, with
                // float division.
                textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) itemView.getResources().getInteger(R.integer.peoplbrain_fontsize_calendar)/100 * getRatio()*11.94f);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textViewDate.getLayoutParams();
                params.width = (int) (itemView.getResources().getInteger(R.integer.peoplbrain_fontsize_calendar_width) * getRatio());
                final Calendar calendar = Calendar.getInstance();
                // Cleared first so text from an earlier binding does not remain when the answer
                // has no date.
                textViewDate.setText("");

                //Read value if already exists
                if(getPreviewForm().getCurrentAnswer() != null && getPreviewForm().getCurrentAnswer() instanceof DateForm){
                    DateForm value = (DateForm) getPreviewForm().getCurrentAnswer();
                    if(value.getDate() != null){
                        textViewDate.setText(value.getDate());
                        // A stored date that fails to parse is still shown as text, but the picker
                        // then opens on today.
                        Date realDate = parseDate(value.getDate());
                        if(realDate != null){
                            calendar.setTime(realDate);
                        }
                    }
                }

                // A new dialog is built on each refresh and captured by the click listener; it
                // reports the choice to onDateSet on this holder.
                final DatePickerDialog dpd =  new DatePickerDialog(itemView.getContext(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dpd.setTitle(null);
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       dpd.show();
                    }
                };
                textViewDate.setOnClickListener(onClickListener);
                if(imageViewDate != null){
                    imageViewDate.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageViewDate.getLayoutParams();
                    // The icon is a square of 32 * ratio with 8 * ratio padding, so ratio 1.5
                    // gives 48 px with 12 px padding.
                    layoutParams.height = (int) (32 *getRatio());
                    layoutParams.width = (int) (32 *getRatio());
                    imageViewDate.setPadding((int)(8 * getRatio()),(int)(8 * getRatio()),(int)(8 * getRatio()),(int)(8 * getRatio()));
                    imageViewDate.setOnClickListener(onClickListener);
                }
            } else {
                if(layoutCalendarDate != null){
                    layoutCalendarDate.setVisibility(View.GONE);
                }
                if(textViewDate != null){
                    textViewDate.setVisibility(View.GONE);
                }
                if(imageViewDate != null){
                    imageViewDate.setVisibility(View.GONE);
                }
            }
            if(textViewHour != null  && ((getPreviewForm().getHour() == null) || (getPreviewForm().getHour() !=null && !getPreviewForm().getHour()))){
                if(layoutCalendarHour != null){
                    layoutCalendarHour.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutCalendarHour.getLayoutParams();
                    linearLayoutParams.setMargins(0,(int) (8 * getRatio()),0,0);
                }
                textViewHour.setVisibility(View.VISIBLE);
                textViewHour.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) itemView.getResources().getInteger(R.integer.peoplbrain_fontsize_calendar)/100 * getRatio()*11.94f);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textViewHour.getLayoutParams();
                params.width = (int) (itemView.getResources().getInteger(R.integer.peoplbrain_fontsize_calendar_width) * getRatio());
                final Calendar calendar = Calendar.getInstance();
                // The time picker starts at the current hour and minute unless a stored hour
                // replaces them below.
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                textViewHour.setText("");

                //Read value if already exists
                if(getPreviewForm().getCurrentAnswer() != null && getPreviewForm().getCurrentAnswer() instanceof DateForm){
                    DateForm value = (DateForm) getPreviewForm().getCurrentAnswer();
                    if(value.getHour() != null){
                        String stringHour = value.getHour();
                        // The stored text is split on ':' into two integers; a value without ':'
                        // or with non-numeric parts throws here.
                        hour = Integer.valueOf(stringHour.split(":")[0]);
                        minute = Integer.valueOf(stringHour.split(":")[1]);

                        textViewHour.setText(stringHour);
                    }
                }

                // The last argument selects the 24-hour view.
                final TimePickerDialog tpd = new TimePickerDialog(itemView.getContext(), this, hour, minute, true);
                tpd.setTitle(null);
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tpd.show();
                    }
                };
                textViewHour.setOnClickListener(onClickListener);
                if(imageViewHour != null){
                    imageViewHour.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageViewHour.getLayoutParams();
                    layoutParams.height = (int) (32 *getRatio());
                    layoutParams.width = (int) (32 *getRatio());
                    imageViewHour.setPadding((int)(8 * getRatio()),(int)(8 * getRatio()),(int)(8 * getRatio()),(int)(8 * getRatio()));
                    imageViewHour.setOnClickListener(onClickListener);
                }
            } else {
                if(layoutCalendarHour != null){
                    layoutCalendarHour.setVisibility(View.GONE);
                }
                if(textViewHour != null){
                    textViewHour.setVisibility(View.GONE);
                }
                if(imageViewHour != null){
                    imageViewHour.setVisibility(View.GONE);
                }
            }
            // A stored error flag is applied again on each refresh, so the warning persists across
            // binds.
            if(getPreviewForm().getHasError() != null){
                manageRequireState(getPreviewForm().getHasError());
            }
        }
    }

    @Override
    public void bindView(PageElement pageElement, PeoplbrainPlayerView peoplbrainPlayerView, float ratio, String resolution, Page page) {
        super.bindView(pageElement, peoplbrainPlayerView, ratio, resolution, page);
        refreshViews();
    }

    @Override
    public Class getClassActivity() {
        return CalendarActivity.class;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        TextView textViewDate = (TextView) itemView.findViewById(R.id.textview_date);
        if(textViewDate != null){
            Calendar calendar = Calendar.getInstance();
            // The month is zero-based, as both the picker and Calendar use it, so it passes
            // through unchanged. The time of day stays at now, but the date format drops it.
            calendar.set(year,monthOfYear,dayOfMonth);
            textViewDate.setText(formatDate(calendar.getTime()));
            saveDate(getPreviewForm(), formatDate(calendar.getTime()));
            // The required state is recomputed only while an error is flagged, so a new choice can
            // clear the warning once every shown value is present.
            if(getPreviewForm().getHasError() != null && getPreviewForm().getHasError()){
                updateRequireState();
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        TextView textViewHour = (TextView) itemView.findViewById(R.id.textview_hour);
        if(textViewHour != null){
            // The picked time is built as unpadded text, such as "9:5" for hour 9 and minute 5. It
            // is parsed and reformatted with the shared pattern, becoming "09:05" before it is
            // shown and saved.
            Date date = parseHour(hourOfDay + ":" + minute);
            textViewHour.setText(formatHour(date));
            saveHour(getPreviewForm(), formatHour(date));
            if(getPreviewForm().getHasError() != null && getPreviewForm().getHasError()){
                updateRequireState();
            }
        }
    }
}
