/*
 * Shows one positioned trigger element of a guide page: text over a background colour or image,
 * optionally framed by a white border. setConfiguration must run first. It stores the
 * PreviewTrigger and language, then fills in the text, colours, alignment and typeface, and adds
 * or updates the border child. resize then reads that stored configuration to place and size the
 * view, its frame, its text and the border for a zoom factor and offset, and can be called again
 * whenever the zoom changes. Colour strings from the configuration are converted by toColor.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvovik.peoplbrain.model.PreviewTrigger;
import com.elvovik.peoplbrain.player.R;
import com.bumptech.glide.Glide;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TriggerView extends RelativeLayout {

    private FrameLayout frameLayout;
    private TextView textView;
    private ImageView imageView;
    /**
     * Stays null until setConfiguration runs, and resize reads it without a null check, so resize
     * must not be called before setConfiguration.
     */
    private PreviewTrigger configuration = null;
    /**
     * Key used to pick this trigger's entries from the per-language text and URL maps.
     */
    private String language;

    public TriggerView(Context context) {
        super(context);
        // Clears the will-not-draw flag that ViewGroups set by default, so this layout's own draw
        // pass runs.
        setWillNotDraw(false);

        // With attachToRoot true, inflate adds the layout's children to this view and returns this
        // view itself. The cast to RelativeLayout therefore holds, and the lookups below search
        // this view's own subtree.
        RelativeLayout layout = (RelativeLayout) ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.peoplbrain_player_trigger_view, this, true);
        if (layout != null) {
            frameLayout = (FrameLayout) layout.findViewById(R.id.peoplbrain_trigger_framelayout);
            textView = (TextView) layout.findViewById(R.id.peoplbrain_trigger_textview);
            imageView = (ImageView) layout.findViewById(R.id.peoplbrain_trigger_imageView);
        }
    }

    // Converts a CSS-like colour string (#rgb, hex, rgb(), rgba()) into a colour int
    private static int toColor(String color) {
        // Length is tested before format, so any 4, 6 or 7 character string is treated as hex.
        // Three-digit shorthand doubles each digit, so "#f0a" becomes "#ff00aa".
        if (color.length() == 4) {
            color = "#" + color.substring(1,2) + color.substring(1,2) + color.substring(2,3) +  color.substring(2,3) + color.substring(3,4) + color.substring(3,4);
            return Color.parseColor(color);
        };
        // Six characters are taken as bare hex without the '#', so "336699" becomes "#336699".
        if (color.length() == 6) {
            color = "#" + color;
            return Color.parseColor(color);
        }
        if (color.length() == 7) {
            return Color.parseColor(color);
        }
        
        // rgba is tested before rgb because "^rgb.*" also matches every rgba string.
        if (color.matches("^rgba.*")) {
            int r = -1, g= -1, b = -1, a = -1;
            int flags = Pattern.CASE_INSENSITIVE | Pattern.MULTILINE;
            // Group 4 is the optional alpha part including its comma, and group 5 is the alpha
            // value itself.
            Pattern pattern = Pattern.compile("^rgba\\( *([0-9]+) *, *([0-9]+) *, *([0-9]+) *(, *([0-9]|.+))? *\\)", flags);
            Matcher matcher = pattern.matcher(color);
            // With MULTILINE, ^ can match at each line start, so the last matching line decides
            // the values.
            while(matcher.find()) {
                if (matcher.groupCount() > 0) {
                    r = (int)Float.parseFloat(matcher.group(1));
                    g = (int)Float.parseFloat(matcher.group(2));
                    b = (int)Float.parseFloat(matcher.group(3));
                    if(matcher.group(4) != null && matcher.group(5) != null) {
                        // Alpha is read as a fraction and scaled to 0..255: "rgba(10, 20, 30,
                        // 0.5)" gives a = (int)(0.5 * 255) = 127.
                        a = (int)(Float.parseFloat(matcher.group(5)) * 255);
                    }
                }
            }

            return Color.argb(a, r, g, b);
        }
        
        if (color.matches("^rgb.*")) {
            int r = -1, g= -1, b = -1;
            int flags = Pattern.CASE_INSENSITIVE | Pattern.MULTILINE;
            Pattern pattern = Pattern.compile("^rgb\\( *([0-9]+) *, *([0-9]+) *, *([0-9]+) *\\)", flags);
            Matcher matcher = pattern.matcher(color);
            while(matcher.find()) {
                if (matcher.groupCount() > 0) {
                    r = (int)Float.parseFloat(matcher.group(1));
                    g = (int)Float.parseFloat(matcher.group(2));
                    b = (int)Float.parseFloat(matcher.group(3));
                }
            }

            return Color.rgb(r, g, b);
        }

        // Any other format falls back to opaque white.
        return Color.parseColor("#FFFFFF");
    }

    public PreviewTrigger getConfiguration() {
        return configuration;
    }

    public String getLanguage() {
        return language;
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Scales every dimension from the configuration by zoom and shifts the position by deltaX and
     * deltaY. For example, x = 100, zoom = 1.5 and deltaX = 20 place the view at 20 + 150 = 170.
     */
    public void resize(float deltaX, float deltaY, float zoom) {
        // Finds the border that setConfiguration added, using the same "BORDER_" + tag key. When
        // the trigger has no URL there is no border and this step is skipped.
        BorderView borderView = (BorderView)findViewWithTag("BORDER_" + getTag());
        if (borderView != null) {
            borderView.resize(deltaX, deltaY, zoom);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)borderView.getLayoutParams();
            params.height = (int)(this.configuration.getH() * zoom);
        }

        // Only a RelativeLayout or FrameLayout parent gets a scaled width. Any other parent layout
        // type leaves the width unchanged.
        if (this.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
            params.width = (int)(this.configuration.getW() * zoom);
        } else if (this.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
            params.width = (int)(this.configuration.getW() * zoom);
        }
        

        if (frameLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)frameLayout.getLayoutParams();
            params.height = (int)(this.configuration.getH() * zoom);
        }

        if (textView != null) {
            // The minimum height lets long text grow the view. A scrollable trigger is also fixed
            // at that height, so any extra text scrolls inside it.
            textView.setMinHeight((int)(this.configuration.getH() * zoom));

            if (this.configuration != null && this.configuration.getScrollable() != null && this.configuration.getScrollable()) {
                textView.setHeight((int)(this.configuration.getH() * zoom));
            }
        }
        
        this.setX(deltaX + this.configuration.getX() * zoom);
        this.setY(deltaY + this.configuration.getY() * zoom);
        
        String fontSize = this.configuration.getFontSize();
        float fontScale = 1.0f;
        if (fontSize != null && !fontSize.isEmpty()) {
            // Font size is a percentage string: "150%" gives 1.5, so at zoom 2 the text is 2 * 1.5
            // * 11.94 = 35.82 px. With no size set, the text is 11.94 px per unit of zoom.
            fontScale = Float.parseFloat(fontSize.replace("%", "")) / 100.0f;
        }
        if (this.textView != null) {
            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, zoom * fontScale * 11.94f);
        }
        
        // Changes to layout params take effect only after requestLayout is called on the affected
        // views.
        frameLayout.requestLayout();
        textView.requestLayout();

        this.requestLayout();
    }
    
    @SuppressLint("RtlHardcoded")
    public void setConfiguration(PreviewTrigger configuration, String language) {
        this.configuration = configuration;
        this.language = language;

        if (this.configuration.getUrl() != null) {
            String url = this.configuration.getUrl().get(language);
            if (url != null && !url.isEmpty()) {
                // A white border, 5 wide on every side, is drawn only when a non-empty URL exists
                // for the language. The array order is top, bottom, right, left.
                Border topBorderConfiguration = new Border(BorderView.BORDER_TOP);
                Border bottomBorderConfiguration = new Border(BorderView.BORDER_BOTTOM);
                Border leftBorderConfiguration = new Border(BorderView.BORDER_LEFT);
                Border rightBorderConfiguration = new Border(BorderView.BORDER_RIGHT);
                topBorderConfiguration.setWidth(5);
                rightBorderConfiguration.setWidth(5);
                leftBorderConfiguration.setWidth(5);
                bottomBorderConfiguration.setWidth(5);
                topBorderConfiguration.setColor(Color.WHITE);
                bottomBorderConfiguration.setColor(Color.WHITE);
                rightBorderConfiguration.setColor(Color.WHITE);
                leftBorderConfiguration.setColor(Color.WHITE);
                
                // The tag lookup keeps one border per trigger, so repeated calls update the
                // existing BorderView instead of stacking new ones.
                if (findViewWithTag("BORDER_" + this.getTag()) == null) {
                    BorderView borderView = new BorderView(this.getContext());
                    borderView.setTag("BORDER_" + this.getTag());
                    borderView.setConfiguration(new Border[]{topBorderConfiguration, bottomBorderConfiguration, rightBorderConfiguration, leftBorderConfiguration });
                    // The border is attached only when the inflated layout contains
                    // container_trigger. Otherwise it is configured but never added, and resize
                    // will not find it.
                    if (this.findViewById(R.id.container_trigger) != null) {
                        ((RelativeLayout)this.findViewById(R.id.container_trigger)).addView(borderView,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                } else {
                    BorderView borderView = ((BorderView)findViewWithTag("BORDER_" + this.getTag()));
                    borderView.setConfiguration(new Border[]{topBorderConfiguration, bottomBorderConfiguration, rightBorderConfiguration, leftBorderConfiguration });
                }
            }
        }

        if (this.textView != null && this.configuration.getText() != null && this.configuration.getText().get(language) != null) {
            this.textView.setText(this.configuration.getText().get(language));
        }

        // ScrollingMovementMethod lets the text scroll within the fixed height that resize sets
        // for scrollable triggers.
        if (this.textView != null && this.configuration.getScrollable() != null && this.configuration.getScrollable()) {
            this.textView.setMovementMethod(new ScrollingMovementMethod());
        }
        
        if (frameLayout != null && this.configuration.getBackgroundColor() != null && !this.configuration.getBackgroundColor().isEmpty()) {
            int color = toColor(this.configuration.getBackgroundColor());
            frameLayout.setBackgroundColor(color);
        }

        if (imageView != null && this.configuration.getBackgroundImage()!= null && !this.configuration.getBackgroundImage().isEmpty()) {
            // Glide loads the image asynchronously into imageView.
            Glide.with(this.getContext()).load(this.configuration.getBackgroundImage()).into(imageView);
        }
        
        // Text falls back to black when no colour is configured.
        if (this.textView != null && this.configuration.getColor() != null && !this.configuration.getColor().isEmpty()) {
            this.textView.setTextColor(toColor(this.configuration.getColor()));
        } else if (this.textView != null) {
            this.textView.setTextColor(Color.BLACK);
        }
        
        String textAlign = "left";
        
        if (this.configuration.getTextAlign() != null && !this.configuration.getTextAlign().isEmpty()) {
            textAlign = this.configuration.getTextAlign();
        }

        String verticalAlign = "top";
        if (this.configuration.getVerticalAlign() != null && !this.configuration.getVerticalAlign().isEmpty()) {
            verticalAlign = this.configuration.getVerticalAlign();
        }
        
        // The horizontal and vertical choices are OR-ed into one gravity, so "center" with
        // "bottom" gives CENTER_HORIZONTAL | BOTTOM. Unknown values fall to the default branches,
        // which are left and top.
        int gravity = 0;
        switch (textAlign) {
            case "justify":
                // justify is mapped to CENTER.
                gravity = Gravity.CENTER;
                break;
            case "right":
                gravity = Gravity.RIGHT;
                break;
            case "center":
                gravity = Gravity.CENTER_HORIZONTAL;
                break;
            default:
            case "left":
                gravity = Gravity.LEFT;
                break;
        }

        switch (verticalAlign) {
            case "middle":
                gravity |= Gravity.CENTER_VERTICAL;
                break;
            case "bottom":
                gravity |= Gravity.BOTTOM;
                break;
            default:
            case "top":
                gravity |= Gravity.TOP;
                break;
        }
        
        this.textView.setGravity(gravity);

        // Weights follow CSS-style values: "600" selects bold, "300" the light family, and null,
        // "500" or any other value the normal sans-serif face.
        String textFont = this.configuration.getFontWeight();
        
        if (textFont == null) {
            textFont = "500";
        }
        
        if (this.textView != null) {
            switch (textFont) {
                case "600":
                    this.textView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD), Typeface.BOLD);
                    break;
                case "300":
                    this.textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL), Typeface.NORMAL);
                    break;
                default:
                case "500":
                    this.textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL), Typeface.NORMAL);
                    break;
            }
        }
    }

    

    
}
