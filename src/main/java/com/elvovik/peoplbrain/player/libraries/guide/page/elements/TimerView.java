/*
 * Counts down to a callback while showing the time left as minutes and seconds. start cancels any
 * earlier run, posts the callback on a Handler after the duration and runs a CountDownTimer whose
 * ticks update the text and currentTimer. resetTimer cancels both, and updateTimer shows a fixed
 * value or hides the view.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimerView extends AppCompatTextView {

    private CountDownTimer countDownTimer;
    private Handler handler;
    private String language;
    /**
     * -1 means no countdown has run since the last reset; ticks overwrite it with the milliseconds
     * left.
     */
    private long currentTimer = -1;
    /**
     * When false, start schedules neither the countdown nor the callback.
     */
    private boolean displayTimerOption = true;

    private Runnable callback;

    public TimerView(Context context) {
        super(context);
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Formats in UTC so the value reads as a duration: 83500 ms gives 01:23. Minutes wrap each
     * hour, so 3725000 ms gives 02:05.
     */
    private String formatTime (long milliseconds) {
        SimpleDateFormat simpleDateFormat;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // forLanguageTag throws on a null tag, so setCurrentLanguage must be called before the
            // first tick on these versions.
            simpleDateFormat = new SimpleDateFormat("mm:ss", Locale.forLanguageTag(language));
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return simpleDateFormat.format(new Date(milliseconds));
        } else {
            simpleDateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return simpleDateFormat.format(new Date(milliseconds));
        }
    }

    public long getCurrentTimer() {
        return currentTimer;
    }

    public boolean isDisplayTimerOption() {
        return displayTimerOption;
    }

    public void resetTimer () {
        currentTimer = -1;
        if (handler != null) {
            Log.i("Action in resetTimer ", "Handler not null");
            // The pending callback is removed before its reference is cleared, so an earlier start
            // cannot fire it later.
            handler.removeCallbacks(callback);
            handler = null;
            Log.i("Action in resetTimer ", "Handler null now");
        }
        if (callback != null) {
            callback = null;
        }
        if (countDownTimer != null) {
            Log.i("Action in resetTimer ", "Timer not null");
            countDownTimer.cancel();
            countDownTimer = null;
            Log.i("Action in resetTimer ", "Timer null now");
        }
    }

    public void setCurrentLanguage(String lang) {
        this.language = lang;
    }

    public void setCurrentTimer(long currentTimer) {
        this.currentTimer = currentTimer;
    }

    public void setDisplayTimerOption(boolean displayTimerOption) {
        this.displayTimerOption = displayTimerOption;
    }

    public void start (final Runnable callback, long duration) {
        if (duration < 0) {
            duration = 0;
        }
        // Cancels the previous run first, otherwise its ticks and callback would still arrive.
        resetTimer();
        // The Handler binds to the calling thread's looper, so start must run on a thread that has
        // one.
        handler = new Handler();
        this.callback = callback;
        if (displayTimerOption) {
            // A 1 ms interval asks for updates as often as CountDownTimer can deliver them.
            countDownTimer = new CountDownTimer(duration, 1) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (millisUntilFinished > -1) {
                        currentTimer = millisUntilFinished;
                        setText(formatTime(millisUntilFinished));
                    }
                }

                @Override
                public void onFinish() {
                }
            }.start();
            // The callback is posted separately rather than from onFinish, which does nothing.
            handler.postDelayed(callback, duration);
        }
    }

    /**
     * Shows one value without counting; zero or less hides the view, and bringToFront raises a
     * visible one above its siblings.
     */
    public void updateTimer (long duration) {
        if (duration > 0) {
            setText(formatTime(duration));
            setVisibility(View.VISIBLE);
            bringToFront();
        } else {
            setVisibility(View.GONE);
        }
    }
}
