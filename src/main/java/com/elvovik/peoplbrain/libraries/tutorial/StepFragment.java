/*
 * Shows one tutorial step as a page: newInstance stores the Step in the fragment arguments,
 * onCreate reads it back, and onCreateView inflates the layout, finds the views and fills them.
 * Keeping the Step in arguments lets the framework restore it when it recreates the fragment.
 */
package com.elvovik.peoplbrain.libraries.tutorial;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.elvovik.peoplbrain.libraries.R;

public class StepFragment extends Fragment {

    private LinearLayout containerLayout;
    private TextView titleView;
    private TextView contentView;
    private ImageView imageView;
    private Step step;

    static StepFragment newInstance(Step step) {
        StepFragment fragment = new StepFragment();
        //build args from step values
        Bundle args = new Bundle();
        args.putParcelable("step", step);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs onCreate and findViews to have run first, since it reads step and the view fields. The
     * icon is tinted with the accent color; SRC_IN keeps the drawable's shape (its alpha) and
     * replaces its colors.
     */
    private void bindStep() {
        titleView.setText(step.getTitle());
        contentView.setText(step.getContent());
        imageView.setImageResource(step.getDrawable());
        imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        containerLayout.setBackgroundColor(step.getBackgroundColor());
    }

    private void findViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        contentView = (TextView) view.findViewById(R.id.content);
        imageView = (ImageView) view.findViewById(R.id.image);
        containerLayout = (LinearLayout) view.findViewById(R.id.container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one newInstance writes.
        step = getArguments().getParcelable("step");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.peoplbrain_tutorial_step_fragment, container, false);
        findViews(view);
        bindStep();
        return view;
    }
}
