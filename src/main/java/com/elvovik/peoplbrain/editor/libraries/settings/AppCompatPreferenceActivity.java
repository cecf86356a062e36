package com.elvovik.peoplbrain.editor.libraries.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.a_2;
import androidx.appcompat.app.g;

/**
 * Content-view, menu, title and lifecycle calls are forwarded to the object returned by
 * getDelegate(), on top of a PreferenceActivity.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    private g delegate;

    /**
     * The delegate is created on first use and then kept. Any override can call this, even one the
     * platform invokes before onCreate.
     */
    private g getDelegate() {
        if (delegate == null) {
            delegate = g.a(this, null);
        }
        return delegate;
    }

    /**
     * Support library version of {@link PreferenceActivity#getActionBar}.
     *
     * @return AppCompat's support ActionBar
     */
    a_2 getSupportActionBar() {
        return getDelegate().a();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().b(view, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().b();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().f();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().a(newConfig);
    }

    /**
     * Both delegate calls run before super.onCreate. Keep them ahead of it when adding steps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getDelegate().i();
        getDelegate().a(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * The platform teardown runs first and the delegate is told afterwards, the reverse of the
     * order in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().g();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().b(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().e();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().d();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().a(title);
    }
    /**
     * All three setContentView overloads go only to the delegate, never to the PreferenceActivity
     * implementation.
     */
    @Override
    public void setContentView(int resId) {
        getDelegate().c(resId);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().a(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().a(view, params);
    }
}
