/*
 * Renders search suggestion rows from a cursor. Each row is inflated from one layout and then
 * filled with the suggestion text and an icon chosen by the row's format column. The cursor must
 * contain the suggest_text_1 and suggest_format columns, because getColumnIndexOrThrow throws when
 * either is missing.
 */
package com.elvovik.peoplbrain.libraries.howto.list;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cursoradapter.widget.CursorAdapter;

import com.elvovik.peoplbrain.libraries.R;

class SearchSuggestionCursorAdapter extends CursorAdapter
{
    /**
     * Column order expected of cursors built for this adapter; _id is the key column the cursor
     * adapter base class requires, and howto_id is carried but not read here.
     */
    static final String[] PROJECTION = new String[]
        { "_id", "suggest_text_1", "howto_id",
            "suggest_format" };

    SearchSuggestionCursorAdapter(Context context, Cursor c, boolean autoRequery)
    {
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context mContext, Cursor mCursor, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View newView =
            inflater.inflate(R.layout.search_cursor_layout, parent, false);
        return newView;
    }

    @Override
    public void bindView(View view, Context mContext, Cursor mCursor)
    {
        TextView textView = (TextView) view.findViewById(R.id.textView);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        String text = mCursor.getString(
            mCursor.getColumnIndexOrThrow("suggest_text_1"));

        String suggest_format = mCursor.getString(
            mCursor.getColumnIndexOrThrow("suggest_format"));
        // Rows default to the clock icon, and only the exact format value KEY_HOWTO switches to
        // the search icon, so any other value keeps the clock.
        int resource_drawable = R.drawable.ic_access_time_black_24dp;
        if (suggest_format.equals("KEY_HOWTO")) {
            resource_drawable = R.drawable.ic_search_white_24px;
        }

        Drawable toBeDisplayed = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toBeDisplayed = mContext.getDrawable(resource_drawable);
        } else {
            // This call will result in better support for vector images.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            // call deprecated method
            toBeDisplayed = mContext.getResources().getDrawable(resource_drawable);
        }
        if (toBeDisplayed != null) {
            // mutate gives this drawable its own state, so the black SRC_ATOP filter does not tint
            // other drawables loaded from the same resource.
            toBeDisplayed.mutate();
            toBeDisplayed.setColorFilter(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    mContext.getResources().getColor(
                        android.R.color.black, null) :
                    mContext.getResources().getColor(android.R.color.black),
                PorterDuff.Mode.SRC_ATOP);
        }
        imageView.setImageDrawable(toBeDisplayed);
        textView.setText(text);
    }
}
