/*
 * Turns custom HTML tags met by Html.fromHtml into Android spans. On an opening tag each apply
 * method sets a zero-width SPAN_MARK_MARK marker at the current end of the output. On the closing
 * tag, findSpan locates the latest open marker of the same span class, which is removed and
 * replaced by a real span running from the marker to the current end. The opening element's
 * attributes are read from the parser by reflection, and the style attribute is split into a
 * key/value map that the apply methods check on both the opening and the closing call. Sizes pass
 * through scaledPixels, which uses the density and, when a Context is given, its display metrics.
 */
package com.elvovik.peoplbrain.player.libraries.utils.annotations;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.xml.sax.XMLReader;

public class PeoplbrainTagHandler implements Html.TagHandler {

    public static final String TAG_H1 = "h1";
    public static final String TAG_H2 = "h2";
    public static final String TAG_H3 = "h3";
    public static final String TAG_H4 = "h4";
    public static final String TAG_H5 = "h5";
    public static final String TAG_H6 = "h6";

    public static final String TAG_H1_PICOMTO = "h1Picomto";
    public static final String TAG_H2_PICOMTO = "h2Picomto";
    public static final String TAG_H3_PICOMTO = "h3Picomto";
    public static final String TAG_H4_PICOMTO = "h4Picomto";
    public static final String TAG_H5_PICOMTO = "h5Picomto";
    public static final String TAG_H6_PICOMTO = "h6Picomto";


    /**
     * Maps an HTML font size attribute "1" to "7" to a base size, which applyFontSize hands to
     * applyAbsoluteSize for scaling; e.g. size "3" gives 16.
     */
    private static final HashMap<String, Integer> fontSizes = new HashMap<>();

    static {
        fontSizes.put("1", 10);
        fontSizes.put("2", 13);
        fontSizes.put("3", 16);
        fontSizes.put("4", 18);
        fontSizes.put("5", 24);
        fontSizes.put("6", 32);
        fontSizes.put("7", 48);
    }

    /**
     * Base sizes keyed by plain heading names; handleTag looks up these entries for the custom
     * hNPicomto tags.
     */
    private static final HashMap<String, Integer> headingSizes = new HashMap<>();

    static {
        headingSizes.put(TAG_H1, 36);
        headingSizes.put(TAG_H2, 32);
        headingSizes.put(TAG_H3, 28);
        headingSizes.put(TAG_H4, 24);
        headingSizes.put(TAG_H5, 16);
        headingSizes.put(TAG_H6, 8);
    }

    /**
     * Null with the no-argument constructor, in which case dipToPixels returns numbers
     * unconverted.
     */
    private final Context context;
    /**
     * Multiplies sizes in scaledPixels; it is 1.0 with the no-argument constructor.
     */
    private final float density;
    /**
     * Entries persist across tags: readAttributes replaces them when it can read an opening
     * element's attributes, and otherwise leaves them as they were.
     */
    private final HashMap<String, String> attributes = new HashMap<>();
    /**
     * Rebuilt on each handleTag call for span, bg, lo, fontSize and fontColor before the apply
     * step runs; only those branches read it.
     */
    private HashMap<String, String> styles;


    public PeoplbrainTagHandler() {
        this.context = null;
        this.density = 1.0f;
    }

    public PeoplbrainTagHandler(Context context, float density) {
        this.context = context;
        this.density = density;
    }

    /**
     * Packs four channels given as fractions from 0 to 1 into one ARGB int, rounding each by
     * adding 0.5 before truncating; e.g. alpha 0.5 gives 127.5 + 0.5 = 128, which is 0x80 in the
     * top byte.
     */
    private int packArgb(float alpha, float red, float green, float blue) {
        return (int) (alpha * 255 + 0.5f) << 24 | (int) (red * 255 + 0.5f) << 16 | (int) (green * 255 + 0.5f) << 8 | (int) (blue * 255 + 0.5f);
    }

    /**
     * Converts using the device display metrics and truncates, e.g. 16 dip at density 2.0 gives 32
     * px; without a Context the number comes back as it was.
     */
    private int dipToPixels(int dip) {
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float pixelValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
            return (int) pixelValue;
        }
        return dip;
    }

    /**
     * Accepts "rgb(r, g, b)" with integers from 0 to 255, or "rgba(r, g, b, a)" with alpha as a
     * fraction; e.g. "rgba(255, 0, 0, 0.5)" becomes packArgb(0.5, 1, 0, 0) = 0x80FF0000. Any other
     * component count, such as "#fff", returns null, and a non-numeric component is not caught
     * here.
     */
    private Integer parseRgbColor(String colorString) {
        if (colorString == null) {
            return null;
        }
        // "rgba" must be removed before "rgb"; in the other order a stray "a" would remain in
        // front of the first number.
        colorString = colorString.replace("rgba", "");
        colorString = colorString.replace("rgb", "");
        colorString = colorString.replace("(", "");
        colorString = colorString.replace(")", "");
        String[] components = colorString.split(",");
        if (components.length == 4) {
            return packArgb(Float.valueOf(components[3].trim()), Float.valueOf(components[0].trim()) / 255, Float.valueOf(components[1].trim()) / 255, Float.valueOf(components[2].trim()) / 255);
        } else if (components.length == 3) {
            return Color.rgb(Integer.valueOf(components[0].trim()), Integer.valueOf(components[1].trim()), Integer.valueOf(components[2].trim()));
        }
        return null;
    }

    /**
     * Scans the array from getSpans backwards and returns the first span still flagged
     * SPAN_MARK_MARK, an opening marker not yet closed; finished spans use
     * SPAN_EXCLUSIVE_EXCLUSIVE and are skipped. Returns null when there is none.
     */
    private Object findSpan(Editable output, Class kind) {
        Object[] spans = output.getSpans(0, output.length(), kind);
        if (spans.length == 0) {
            return null;
        }
        for (int i = spans.length; i > 0; i--) {
            if (output.getSpanFlags(spans[i - 1]) == Spannable.SPAN_MARK_MARK) {
                return spans[i - 1];
            }
        }
        return null;
    }

    /**
     * Splits on ";" and then each declaration on ":", keeping only those with exactly two parts;
     * "font-style: italic; ;" yields just font-style → italic, and a value that itself contains
     * ":" is dropped.
     */
    private void parseStyle(HashMap<String,String> att) {
        if (att.containsKey("style")) {
            String[] styles = att.get("style").split(";");

            for(String style : styles){
                String[] s  = style.split(":");
                if(s.length == 2){
                    this.styles.put(s[0].trim(), s[1].trim());
                }
            }
        }
    }

    private void readAttributes(XMLReader xmlReader) {
        if (xmlReader != null) {
            try {
                // Looks up the fields theNewElement, theAtts, data and length by name on the
                // runtime classes of the reader and its element; any failure is printed and
                // otherwise ignored.
                Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
                elementField.setAccessible(true);
                Object element = elementField.get(xmlReader);

                if (element != null) {
                    Field attsField = element.getClass().getDeclaredField("theAtts");
                    attsField.setAccessible(true);
                    Object atts = attsField.get(element);

                    if (atts != null) {
                        Field dataField = atts.getClass().getDeclaredField("data");
                        dataField.setAccessible(true);
                        String[] data = (String[]) dataField.get(atts);

                        Field lengthField = atts.getClass().getDeclaredField("length");
                        lengthField.setAccessible(true);
                        int len = (Integer) lengthField.get(atts);

                        attributes.clear();
                        for (int i = 0; i < len; i++)
                            // Each attribute takes five entries: the name at offset 1, the value at offset 4.
                            attributes.put(data[(i * 5) + 1].trim(), data[(i * 5) + 4].trim());
                    }
                }

            } catch (Exception e) {
                System.err.println("Exception: " + e);
            }
        }
    }

    /**
     * The value goes to parseColor; a string Color.parseColor cannot parse yields null and adds
     * no span.
     */
    private void applyColor(boolean opening, Editable output) {
        int len = output.length();
        // Both the opening and the closing call must see a parseable color; the finished span
        // takes its color from the closing call's styles, not from the marker.
        if (styles.containsKey("color") && parseColor(styles.get("color")) != null) {
            if (opening) {
                output.setSpan(new ForegroundColorSpan(parseColor(styles.get("color"))), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                Object marker = findSpan(output, ForegroundColorSpan.class);
                int where = output.getSpanStart(marker);
                output.removeSpan(marker);
                // An empty range gets no span, but the marker is removed either way.
                if (where != len) {
                    output.setSpan(new ForegroundColorSpan(parseColor(styles.get("color"))), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * The margin is in pixels and is not scaled by density; the leading margin applies to the
     * paragraphs the range touches.
     */
    private void applyLeadingMargin(boolean opening, Editable output, int margin) {
        int len = output.length();
        if (opening) {
            output.setSpan(new LeadingMarginSpan.Standard(margin), len, len, Spannable.SPAN_MARK_MARK);
        } else {
            Object marker = findSpan(output, LeadingMarginSpan.Standard.class);
            int where = output.getSpanStart(marker);
            output.removeSpan(marker);
            if (where != len) {
                output.setSpan(new LeadingMarginSpan.Standard(margin), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * A heading is a bold StyleSpan plus an absolute size; each closes separately through findSpan
     * on its own class.
     */
    private void applyHeading(boolean opening, Editable output, Integer size) {
        applyBold(opening, output);
        applyAbsoluteSize(opening, output, size);
    }

    /**
     * Halves value times density, truncates, then converts dip to px; e.g. 36 at density 2.0 gives
     * 36, which becomes 108 px with display density 3, or stays 36 and is read as dip when there
     * is no Context.
     */
    private int scaledPixels(int value) {
        float scaledDensity = (value * density) / 2;
        return dipToPixels((int) scaledDensity);
    }

    /**
     * Color.parseColor takes "#RRGGBB", "#AARRGGBB" and named colors; anything else throws
     * IllegalArgumentException, which is mapped to null here.
     */
    private Integer parseColor(String colorString) {
        if (colorString == null) {
            return null;
        }
        try {
            return Color.parseColor(colorString);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A size outside "1".."7" maps to null and adds no span.
     */
    private void applyFontSize(boolean opening, Editable output) {
        if (fontSizes.get(attributes.get("size")) != null) {
            applyAbsoluteSize(opening, output, fontSizes.get(attributes.get("size")));
        }
    }

    /**
     * Callers pass a non-null size: applyFontSize checks its lookup first, and each heading lookup
     * uses a key present in headingSizes.
     */
    private void applyAbsoluteSize(boolean opening, Editable output, Integer size) {
        int len = output.length();
        if (opening) {
            // Without a Context the number is still in dip, so only then does AbsoluteSizeSpan read it as dip.
            output.setSpan(new AbsoluteSizeSpan(scaledPixels(size), context == null), len, len, Spannable.SPAN_MARK_MARK);
        } else {
            Object marker = findSpan(output, AbsoluteSizeSpan.class);
            int where = output.getSpanStart(marker);
            output.removeSpan(marker);
            if (where != len) {
                output.setSpan(new AbsoluteSizeSpan(scaledPixels(size), context == null), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * background-color accepts only the rgb and rgba forms, through parseRgbColor; a hex value
     * such as "#fff" gives null and no span.
     */
    private void applyBackgroundColor(boolean opening, Editable output) {
        int len = output.length();
        if (styles.containsKey("background-color") && parseRgbColor(styles.get("background-color")) != null) {
            if (opening) {
                output.setSpan(new BackgroundColorSpan(parseRgbColor(styles.get("background-color"))), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                Object marker = findSpan(output, BackgroundColorSpan.class);
                int where = output.getSpanStart(marker);
                output.removeSpan(marker);
                if (where != len) {
                    output.setSpan(new BackgroundColorSpan(parseRgbColor(styles.get("background-color"))), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Closing turns the latest open StyleSpan marker into a bold span over the tag's text.
     */
    private void applyBold(boolean opening, Editable output) {
        int len = output.length();
        if (opening) {
            output.setSpan(new StyleSpan(Typeface.BOLD), len, len, Spannable.SPAN_MARK_MARK);
        } else {
            Object marker = findSpan(output, StyleSpan.class);
            int where = output.getSpanStart(marker);
            output.removeSpan(marker);
            if (where != len) {
                output.setSpan(new StyleSpan(Typeface.BOLD), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * A newline is appended only on the opening call; the closing call adds nothing.
     */
    private void applyLineBreak(boolean opening, Editable output) {
        if(opening){
            output.append("\n");
        }
    }

    /**
     * Runs in the same order on opening and closing; each step acts only if its property is in
     * styles.
     */
    private void applySpanStyles(boolean opening, Editable output) {
        applyFontStyle(opening, output);
        applyFontWeight(opening, output);
        applyTextDecoration(opening, output);
    }

    /**
     * Any value other than "italic" still sets a span, with style 0, which is normal.
     */
    private void applyFontStyle(boolean opening, Editable output) {
        if (styles.containsKey("font-style")) {
            int len = output.length();
            String style = styles.get("font-style");
            int textStyle = 0;
            if (style.equals("italic")) {
                textStyle = android.graphics.Typeface.ITALIC;
            }
            if (opening) {
                output.setSpan(new StyleSpan(textStyle), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                Object marker = findSpan(output, StyleSpan.class);
                int where = output.getSpanStart(marker);
                output.removeSpan(marker);
                if (where != len) {
                    output.setSpan(new StyleSpan(textStyle), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Any value other than "bold", e.g. "700", gives weight 0 and a normal-style span.
     */
    private void applyFontWeight(boolean opening, Editable output) {
        if (styles.containsKey("font-weight")) {
            int len = output.length();
            String weight = styles.get("font-weight");
            int textWeight = 0;
            if (weight.equals("bold")) {
                textWeight = android.graphics.Typeface.BOLD;
            }
            if (opening) {
                output.setSpan(new StyleSpan(textWeight), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                Object marker = findSpan(output, StyleSpan.class);
                int where = output.getSpanStart(marker);
                output.removeSpan(marker);
                if (where != len) {
                    output.setSpan(new StyleSpan(textWeight), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * The value is split on spaces, so "underline line-through" adds both spans; unknown words are
     * skipped. On closing, the marker is found by the new span's class and that new span object is
     * set over the range.
     */
    private void applyTextDecoration(boolean opening, Editable output) {
        if (styles.containsKey("text-decoration")) {
            int len = output.length();
            String mode = styles.get("text-decoration");
            String[] modes = mode.split(" ");
            for (String s : modes) {
                String d = s.trim();
                if (!d.isEmpty()) {
                    CharacterStyle span = null;
                    if (d.equals("underline")) {
                        span = new UnderlineSpan();
                    } else if (d.equals("line-through")) {
                        span = new StrikethroughSpan();
                    }
                    if (span != null) {
                        if (opening) {
                            output.setSpan(span, len, len, Spannable.SPAN_MARK_MARK);
                        } else {
                            Object marker = findSpan(output, span.getClass());
                            int where = output.getSpanStart(marker);
                            output.removeSpan(marker);
                            if (where != len) {
                                output.setSpan(span, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Used by the strike tag; on closing, the latest open StrikethroughSpan marker becomes a
     * strikethrough over the text.
     */
    private void applyStrikethrough(boolean opening, Editable output) {
        int len = output.length();
        if (opening) {
            output.setSpan(new StrikethroughSpan(), len, len, Spannable.SPAN_MARK_MARK);
        } else {
            Object marker = findSpan(output, StrikethroughSpan.class);
            int where = output.getSpanStart(marker);
            output.removeSpan(marker);
            if (where != len) {
                output.setSpan(new StrikethroughSpan(), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Handles the custom html tags, among them:
     * 1.SPAN  - for formatting
     * 2.Strike - for strikethrough
     * 3.picomto - for line breaks support
     *
     * @param opening   checks if a tag is opening
     * @param tag       custom html tag
     * @param output    editable text content coming from Html
     * @param xmlReader xmlreader parser
     */
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // For span, styles is rebuilt from this element's style attribute, and then font-style,
        // font-weight and text-decoration are applied.
        if (tag.equalsIgnoreCase("span")) {
            readAttributes(xmlReader);
            styles = new HashMap<>();
            parseStyle(attributes);
            applySpanStyles(opening, output);
        } else if (tag.equalsIgnoreCase("strike")) {
            applyStrikethrough(opening, output);
        } else if (tag.equalsIgnoreCase("picomto")) {
            // picomto only inserts a line break on opening.
            applyLineBreak(opening, output);
        } else if (tag.equalsIgnoreCase(TAG_H1_PICOMTO)) {
            // Each hNPicomto tag takes the size of the matching plain heading; e.g. h2Picomto uses
            // 32.
            applyHeading(opening, output, headingSizes.get(TAG_H1));
        } else if (tag.equalsIgnoreCase(TAG_H2_PICOMTO)) {
            applyHeading(opening, output, headingSizes.get(TAG_H2));
        } else if (tag.equalsIgnoreCase(TAG_H3_PICOMTO)) {
            applyHeading(opening, output, headingSizes.get(TAG_H3));
        } else if (tag.equalsIgnoreCase(TAG_H4_PICOMTO)) {
            applyHeading(opening, output, headingSizes.get(TAG_H4));
        } else if (tag.equalsIgnoreCase(TAG_H5_PICOMTO)) {
            applyHeading(opening, output, headingSizes.get(TAG_H5));
        } else if (tag.equalsIgnoreCase(TAG_H6_PICOMTO)) {
            applyHeading(opening, output, headingSizes.get(TAG_H6));
        } else if (tag.equalsIgnoreCase("bg")) {
            readAttributes(xmlReader);
            styles = new HashMap<>();
            parseStyle(attributes);
            applyBackgroundColor(opening, output);
        } else if (tag.equalsIgnoreCase("lo")) {
            readAttributes(xmlReader);
            styles = new HashMap<>();
            parseStyle(attributes);
            // lo indents its paragraphs by a fixed 80-pixel leading margin.
            applyLeadingMargin(opening, output, 80);
        } else if (tag.equalsIgnoreCase("fontSize")) {
            readAttributes(xmlReader);
            styles = new HashMap<>();
            parseStyle(attributes);
            // fontSize reads the size attribute, e.g. size="5" maps to 24, rather than a style
            // declaration.
            applyFontSize(opening, output);
        } else if (tag.equalsIgnoreCase("fontColor")) {
            readAttributes(xmlReader);
            styles = new HashMap<>();
            parseStyle(attributes);
            // fontColor reads color from the style attribute, e.g. style="color:#ff0000".
            applyColor(opening, output);
        }
    }
}
