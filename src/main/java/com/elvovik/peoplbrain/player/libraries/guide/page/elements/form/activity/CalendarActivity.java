/*
 * Shows the date and hour fields of one date-type form element, and lets the user fill them
 * through the platform date and time picker dialogs. The parent activity's onCreate reads the
 * element, inflates this layout into its stub and sets previewForm and ratio, then initViews shows
 * each section unless its flag says otherwise. initViews also seeds each picker from the saved
 * DateForm answer, or from the current time when there is none. The picker callbacks write the
 * chosen value back to the text view and to previewForm's current answer. The validation button
 * then returns the element to the caller.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.model.form.DateForm;
import com.elvovik.peoplbrain.player.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Activity de saisie de date et heure
 */
public class CalendarActivity extends DatacaptureActivity
        implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Formate une date existante en String
     *
     * @param date date
     * @return String
     */
    @SuppressLint("SimpleDateFormat")
    private String formatDate(Date date) {
        // The "yyyy-MM-dd" pattern matches the one parseDate reads, so a date stored here can
        // later seed the picker again in initViews. A new formatter is built on each call.
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

    /**
     * Parse une date au format String
     *
     * @param date date à parser
     * @return Date
     */
    @SuppressLint("SimpleDateFormat")
    private Date parseDate(String date) {
        // Returns null when the text does not match "yyyy-MM-dd"; the exception is only logged,
        // and initViews then keeps the current date as the picker default.
        Date parsedDate = null;
        SimpleDateFormat simpleDateFormat = null;
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
        try {
            parsedDate = simpleDateFormat.parse(date);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return parsedDate;
    }

    /**
     * Met à jour la réponse de l'utilisateur. Champ Heure
     *
     * @param previewForm PreviewForm
     * @param hour        String. Heure choisie
     */
    private void setHourAnswer(PreviewForm previewForm, String hour) {
        // Reuses the existing answer, cast to DateForm, so setting the hour keeps any date already
        // chosen. A fresh DateForm is used only when there is no answer yet. Nothing happens when
        // previewForm is null.
        if (previewForm != null) {
            DateForm dateForm = new DateForm();
            if (previewForm.getCurrentAnswer() != null) {
                dateForm = (DateForm) previewForm.getCurrentAnswer();
            }
            dateForm.setHour(hour);
            previewForm.updateCurrentAnswer(dateForm);
        }
    }

    /**
     * Formate une heure existante en String
     *
     * @param date date
     * @return String
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(Date date) {
        // Formats both fields with two digits, so a value parsed by parseTime comes back
        // zero-padded.
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat("mm:ss");
        return simpleDateFormat.format(date);
    }

    /**
     * Parse une heure au format String
     *
     * @param date heure à parser
     * @return Date
     */
    @SuppressLint("SimpleDateFormat")
    private Date parseTime(String date) {
        // Reads the "a:b" text built in onTimeSet with the same "mm:ss" pattern that formatTime
        // writes, so the two numbers survive the round trip. The method returns null and only logs
        // when parsing fails.
        Date parsedDate = null;
        SimpleDateFormat simpleDateFormat = null;
        simpleDateFormat = new SimpleDateFormat("mm:ss", Locale.FRANCE);
        try {
            parsedDate = simpleDateFormat.parse(date);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return parsedDate;
    }

    /**
     * Met à jour la réponse de l'utilisateur. Champ Date
     *
     * @param previewForm PreviewForm
     * @param date        String. Date choisie
     */
    private void setDateAnswer(PreviewForm previewForm, String date) {
        // Mirror of setHourAnswer: reusing the current DateForm keeps a previously chosen hour
        // when only the date changes.
        if (previewForm != null) {
            DateForm dateForm = new DateForm();
            if (previewForm.getCurrentAnswer() != null) {
                dateForm = (DateForm) previewForm.getCurrentAnswer();
            }
            dateForm.setDate(date);
            previewForm.updateCurrentAnswer(dateForm);
        }
    }

    /**
     * Init des views
     */
    protected void initViews() {
        // Each lookup may return null and its block is then skipped. This must run after the
        // parent onCreate has inflated getViewStubLayout into the stub and set previewForm and
        // ratio.
        TextView texViewDate = this.findViewById(R.id.textview_date);
        TextView texViewHour = this.findViewById(R.id.textview_hour);
        ImageView imageViewCalendar = this.findViewById(R.id.imageview_calendar);
        ImageView imageViewHour = this.findViewById(R.id.imageview_hour);
        LinearLayout linearLayoutDate = this.findViewById(R.id.layout_calendar_date);
        LinearLayout linearLayoutHour = this.findViewById(R.id.layout_calendar_hour);

        if (this.previewForm != null) {
            if (texViewDate != null) {
                // The date section is shown when the getDate flag is null or false and stays
                // hidden only when it is true.
                if (previewForm.getDate() == null || previewForm.getDate() != null && previewForm.getDate() == false) {

                    if (linearLayoutDate != null) {
                        linearLayoutDate.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayoutDate.getLayoutParams();
                        // The top margin scales with ratio: with ratio 2 it is 16 px.
                        layoutParams.setMargins(0, (int) (ratio * 8), 0, 0);
                    }

                    texViewDate.setVisibility(View.VISIBLE);
                    // Size in pixels is ratio × (integer resource / 100) × 11.94; for example,
                    // ratio 2 with a resource value of 100 gives 23.88 px.
                    texViewDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratio * (getResources().getInteger(R.integer.peoplbrain_fontsize_calendar) / 100.0f) * 11.94f);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) texViewDate.getLayoutParams();
                    layoutParams.width = (int) (getResources().getInteger(R.integer.peoplbrain_fontsize_calendar_width) * ratio);

                    //Date par défaut
                    Calendar calendar = Calendar.getInstance();
                    // A saved date is shown as text and also moves the picker's starting day; if
                    // it fails to parse, only the text is set and the picker starts today.
                    if (previewForm.getCurrentAnswer() != null && previewForm.getCurrentAnswer() instanceof DateForm) {
                        DateForm dateForm = (DateForm) previewForm.getCurrentAnswer();
                        if (dateForm.getDate() != null) {
                            texViewDate.setText(dateForm.getDate());
                            Date date = parseDate(dateForm.getDate());
                            if (date != null) {
                                calendar.setTime(date);
                            }
                        }
                    }

                    // The activity is both the context and the OnDateSetListener, so a confirmed
                    // choice reaches onDateSet. The dialog is built once here with the starting
                    // date and reused on every click.
                    final DatePickerDialog datePickerDialog = new DatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.setTitle(null);
                    //Pour ouvrir le datepicker
                    View.OnClickListener onclickListener = new View.OnClickListener() {
                        public void onClick(View view) {
                            datePickerDialog.show();
                        }
                    };
                    // The same listener is set on the text and on the calendar icon, so both open
                    // the same dialog.
                    texViewDate.setOnClickListener(onclickListener);

                    if (imageViewCalendar != null) {
                        imageViewCalendar.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams layoutParamsIcon = (LinearLayout.LayoutParams) imageViewCalendar.getLayoutParams();
                        // The icon is a 32 × ratio square with 8 × ratio padding on every side;
                        // with ratio 1.5 that is 48 px and 12 px.
                        layoutParamsIcon.height = (int) (32 * this.ratio);
                        layoutParamsIcon.width = (int) (32 * this.ratio);
                        imageViewCalendar.setPadding((int) (8 * this.ratio), (int) (8 * this.ratio), (int) (8 * this.ratio), (int) (8 * this.ratio));
                        imageViewCalendar.setOnClickListener(onclickListener);
                    }
                }
            }

            if (texViewHour != null) {
                // The hour section follows the same rule as the date section, using the getHour
                // flag.
                if (previewForm.getHour() == null || previewForm.getHour() != null && previewForm.getHour() == false) {

                    if (linearLayoutHour != null) {
                        linearLayoutHour.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayoutHour.getLayoutParams();
                        layoutParams.setMargins(0, (int) (ratio * 8), 0, 0);
                    }

                    texViewHour.setVisibility(View.VISIBLE);
                    texViewHour.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratio * (getResources().getInteger(R.integer.peoplbrain_fontsize_calendar) / 100.0f) * 11.94f);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) texViewHour.getLayoutParams();
                    layoutParams.width = (int) (getResources().getInteger(R.integer.peoplbrain_fontsize_calendar_width) * ratio);


                    //Heure par défaut
                    Calendar calendar = Calendar.getInstance();
                    // Defaults are the current hour of day (0–23) and minute, replaced when a
                    // saved hour exists.
                    int defaultHours = calendar.get(Calendar.HOUR_OF_DAY);
                    int defaultMinute = calendar.get(Calendar.MINUTE);
                    if (previewForm.getCurrentAnswer() != null && previewForm.getCurrentAnswer() instanceof DateForm) {
                        DateForm dateForm = (DateForm) previewForm.getCurrentAnswer();
                        if (dateForm.getHour() != null) {
                            String hour = dateForm.getHour();
                            // Expects the saved hour in the "HH:mm" shape written by onTimeSet:
                            // "09:05" gives 9 and 5.
                            defaultHours = Integer.valueOf(hour.split(":")[0]);
                            defaultMinute = Integer.valueOf(hour.split(":")[1]);

                            texViewHour.setText(hour);
                        }
                    }

                    // The last argument makes the dialog use 24-hour mode, matching the 0–23 hour
                    // values used here.
                    final TimePickerDialog timePickerDialog = new TimePickerDialog(this, this, defaultHours, defaultMinute, true);
                    timePickerDialog.setTitle(null);
                    //Pour ouvrir le timepicker
                    View.OnClickListener onclickListener = new View.OnClickListener() {
                        public void onClick(View view) {
                            timePickerDialog.show();
                        }
                    };
                    texViewHour.setOnClickListener(onclickListener);

                    if (imageViewHour != null) {
                        imageViewHour.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams layoutParamsIcon = (LinearLayout.LayoutParams) imageViewHour.getLayoutParams();
                        layoutParamsIcon.height = (int) (32 * this.ratio);
                        layoutParamsIcon.width = (int) (32 * this.ratio);
                        imageViewHour.setPadding((int) (8 * this.ratio), (int) (8 * this.ratio), (int) (8 * this.ratio), (int) (8 * this.ratio));
                        imageViewHour.setOnClickListener(onclickListener);
                    }

                }
            }
        }
    }

    /**
     * Layout de l'activity
     *
     * @return Layout
     */
    @Override
    public int getViewStubLayout() {
        // The parent onCreate inflates this layout into its ViewStub before initViews looks up the
        // calendar views.
        return R.layout.peoplbrain_player_form_calendar;
    }


    /**
     * Gère le clic sur le bouton de validation
     *
     * @param view View sur laquelle a été effectuée l'action
     */
    @Override
    public void onClick(View view) {
        // The parent onCreate registers this activity as the action button's listener, so the
        // validation button ends here and returns the element.
        this.finishWithResult();
    }


    /**
     * Initialisation de l'activity
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because it inflates the stub and sets previewForm and
        // ratio, which initViews reads.
        super.onCreate(savedInstanceState);

        initViews();
    }

    /**
     * Gère le clic de la date dans le DatePickerDialog
     *
     * @param datePicker DatePicker
     * @param year       int
     * @param month      int
     * @param day        int
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The view is looked up again because initViews keeps no reference to it. The text and the
        // answer get the same formatted value.
        TextView texViewDate = this.findViewById(R.id.textview_date);
        if (texViewDate != null) {
            Calendar calendar = Calendar.getInstance();
            // month is zero-based, as in Calendar, so month 0 is formatted as "01". The time of
            // day kept in the Calendar does not matter because only the date is formatted.
            calendar.set(year, month, day);
            texViewDate.setText(formatDate(calendar.getTime()));
            setDateAnswer(previewForm, formatDate(calendar.getTime()));
        }
    }

    /**
     * Gère le clic de l'heure
     *
     * @param timePicker TimePicker
     * @param hour       int
     * @param minute     int
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // The dialog reports hour 0–23 and minute 0–59, both within the 0–59 range of the "mm:ss"
        // fields used to rebuild the text.
        TextView texViewHour = this.findViewById(R.id.textview_hour);
        if (texViewHour != null) {
            // Joins the two numbers without padding and then reformats them: hour 9 and minute 5
            // give "9:5", which parses and formats to "09:05".
            Date date = parseTime(hour + ":" + minute);
            texViewHour.setText(formatTime(date));
            setHourAnswer(previewForm, formatTime(date));
        }
    }
}
