/*
 * Runs the tutorial: it loads parallel resource arrays of titles, texts, icons and colors into
 * Steps, pages through them with a ViewPager, and keeps the dot indicators, button labels and
 * background color in step with the page. currentPosition is the shared state: the page listener
 * sets it, while navigation, back handling and the indicators read it. Moving before the first
 * step or past the last closes the activity.
 */
package com.elvovik.peoplbrain.libraries.tutorial;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.elvovik.peoplbrain.libraries.R;

import java.util.ArrayList;
import java.util.List;

public class TutorialScreensActivity extends AppCompatActivity implements View.OnClickListener {
    public static final Integer TUTO_VERSION = 1;
    public static final String TUTORIAL_KEY = "tutorial";
    private Button nextButton;
    private Button prevButton;
    private LinearLayout indicatorLayout;
    private ViewPager viewPager;
    private StepPagerAdapter adapter;
    private List<Step> steps;
    private ConstraintLayout containerLayout;
    private int currentPosition;
    //labels
    private String previousLabel;
    private String nextLabel;
    private String finishLabel;
    private String cancelLabel;

    private void loadLabels() {
        previousLabel = getResources().getString(R.string.peoplbrain_tutorial_previous);
        cancelLabel = getResources().getString(R.string.peoplbrain_tutorial_cancel);
        finishLabel = getResources().getString(R.string.peoplbrain_tutorial_finish);
        nextLabel = getResources().getString(R.string.peoplbrain_tutorial_next);
    }

    /**
     * Refreshes the pager, dots and controls after each added step, so the screen stays consistent
     * however many steps exist so far.
     */
    private void addStep(Step step) {
        steps.add(step);
        adapter.notifyDataSetChanged();
        updateIndicators();
        updateControls(currentPosition);
    }

    /**
     * With 3 steps, next on position 2 gives 3, which equals the size, and prev on position 0
     * gives -1; both finish the activity instead of paging.
     */
    private void navigate(boolean clockwise) {
        int newPos = clockwise ? currentPosition + 1 : currentPosition - 1;
        if (newPos < 0 || newPos == steps.size()) {
            finish();
        } else {
            viewPager.setCurrentItem(newPos, true);
        }
    }

    private void setupPager() {
        adapter = new StepPagerAdapter(getSupportFragmentManager(), steps);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Runs after swipes, button paging and dot taps alike, so apart from the reset in
            // findViews it is the one place currentPosition changes.
            @Override
            public void onPageSelected(int i) {
                currentPosition = i;
                updateControls(i);
            }
        });
    }

    private void updateControls(int currentPosition) {
        updateIndicators();


        // The last-step test comes first, so a single-step tutorial shows the finish and previous
        // labels rather than cancel.
        if (currentPosition == steps.size() - 1) {
            nextButton.setText(finishLabel);
            prevButton.setText(previousLabel);
        } else if (currentPosition == 0) {
            prevButton.setText(cancelLabel);
            nextButton.setText(nextLabel);
        } else {
            prevButton.setText(previousLabel);
            nextButton.setText(nextLabel);
        }

        // Needs a step at currentPosition; callers reach this only after at least one step has
        // been added.
        int backgroundColor = steps.get(currentPosition).getBackgroundColor();
        containerLayout.setBackgroundColor(backgroundColor);
    }

    private void findViews() {
        currentPosition = 0;
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        nextButton = (Button) findViewById(R.id.next);
        prevButton = (Button) findViewById(R.id.prev);
        indicatorLayout = (LinearLayout) findViewById(R.id.indicatorLayout);

        containerLayout = (ConstraintLayout) findViewById(R.id.containerLayout);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
    }

    private void goToPage(int index) {
        viewPager.setCurrentItem(index, true);
    }

    /**
     * Rebuilds every dot on each call: the one at currentPosition gets the white circle, the rest
     * black, and tapping a dot pages to its index. Padding is in pixels.
     */
    private void updateIndicators() {
        if (indicatorLayout.getChildCount() > 0) {
            indicatorLayout.removeAllViews();
        }

        for (int i = 0; i < steps.size(); i++) {
            ImageView indicator = new ImageView(this);
            indicator.setPadding(8, 8, 8, 8);
            int resId = R.drawable.circle_black;
            if (i == currentPosition) {
                resId = R.drawable.circle_white;
            }

            indicator.setImageResource(resId);
            final int current = i;
            indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToPage(current);
                }
            });

            indicatorLayout.addView(indicator);
        }
    }

    @Override
    public void onBackPressed() {
        // On the first page back behaves as usual; elsewhere it moves one page back, which cannot
        // finish here because the position is above 0.
        if (currentPosition == 0) {
            super.onBackPressed();
        } else {
            navigate(false);
        }
    }

    @Override
    public void onClick(View view) {
        boolean clockwise;
        if (view.getId() == R.id.next) {
            clockwise = true;
        } else if (view.getId() == R.id.prev) {
            clockwise = false;
        } else {
            return;
        }

        navigate(clockwise);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peoplbrain_tutorial_activity);

        // Order matters: the list must exist before setupPager hands it to the adapter, and
        // labels, views and the adapter must exist before addStep refreshes them.
        steps = new ArrayList<>();
        loadLabels();
        findViews();
        setupPager();
        String[] titles = getResources().getStringArray(R.array.peoplbrain_tutorials_title);
        String[] contents = getResources().getStringArray(R.array.peoplbrain_tutorials_content);
        TypedArray images = getResources().obtainTypedArray(R.array.peoplbrain_tutorials_icon);
        String[] colors = getResources().getStringArray(R.array.peoplbrain_tutorials_color);
        // The content, icon and color arrays must be at least as long as the titles array; each
        // color must be a string Color.parseColor accepts, or it throws IllegalArgumentException,
        // and a missing icon gives resource id 0.
        for (int i = 0; i < titles.length; i++) {
            Step step = new Step.Builder()
                    .setTitle(titles[i]).setContent(contents[i]).setBackgroundColor(Color.parseColor(colors[i]))
                    .setDrawable(images.getResourceId(i, 0))
                    .build();
            addStep(step);
        }
        // Returns the TypedArray to the framework once every resource id has been read.
        images.recycle();

    }
}
