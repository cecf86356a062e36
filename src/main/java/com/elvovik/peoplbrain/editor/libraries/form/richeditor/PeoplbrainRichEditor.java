/*
 * A rich-text editor view with a character cap and plain-text extraction. It installs its own web
 * client, so each time the editor page finishes loading, the stored maxLength is pushed into the
 * page script, the editor takes focus and the soft keyboard is requested. getText reads the
 * editor's HTML and reduces it to plain text.
 */
package com.elvovik.peoplbrain.editor.libraries.form.richeditor;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import jp.wasabeef.richeditor.RichEditor;

public class PeoplbrainRichEditor
        extends RichEditor
{
    /**
     * The page receives this value only in onPageFinished, so a change made after the page has
     * loaded reaches the script only on the next load.
     */
    private int maxLength = 0;

    public PeoplbrainRichEditor(Context context) { super(context); }

    public PeoplbrainRichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PeoplbrainRichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Converts the HTML to plain text and drops escaped line breaks.
    private String toPlainText(String html) {
        // From API 24 onward the two-argument fromHtml overload is used, and older devices use the
        // one-argument form. The pattern matches a literal backslash followed by \n or \r. For
        // example, "a\" plus a newline plus "b" becomes "ab", and trim then removes any leading or
        // trailing whitespace.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html)).toString().replaceAll("(\\\\\n|\\\\\r)", "").trim();
    }

    @Override
    protected EditorWebViewClient createWebviewClient() {
        return new RichEditorWebClient();
    }

    public String getText() {
        return toPlainText(getHtml());
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    class RichEditorWebClient
            extends EditorWebViewClient
    {
        RichEditorWebClient() {
            super();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This runs on every page finish, so a reload applies the current maxLength again.
            PeoplbrainRichEditor.this.exec("javascript:RE.setMaxLength(" + PeoplbrainRichEditor.this.maxLength + ");");
            // Focus is taken before the keyboard request on the next line because showSoftInput
            // targets a focused view. SHOW_IMPLICIT makes that request a hint, not a forced
            // display.
            PeoplbrainRichEditor.this.focusEditor();
            ((InputMethodManager)PeoplbrainRichEditor.this.getContext().getSystemService("input_method")).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
