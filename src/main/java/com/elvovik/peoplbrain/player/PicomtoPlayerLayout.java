/*
 * Turns the view's measured size into scaling and placement values for a 640x360 (16:9) base
 * canvas: a scale ratio, letterbox offsets, text and nav bar sizes, and for two-column pages a
 * 16:9 picture box. onMeasure stores width, height and a resolution string, builds a LayoutObject
 * and passes its values to every registered LayoutChangeInterface. The public getters cache
 * nothing and rebuild a fresh LayoutObject from the stored fields on each call. Before the first
 * measure they therefore work from zero sizes and a null resolution. When no page is passed, the
 * current page is looked up through the child fragment, so setChildFragment must have run for
 * page-dependent adjustments to apply.
 */
package com.elvovik.peoplbrain.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.player.libraries.fragments.PicomtoChildFragment;
import com.elvovik.peoplbrain.player.libraries.guide.page.layouts.PageView;
import com.elvovik.peoplbrain.player.libraries.interfaces.LayoutChangeInterface;
import com.elvovik.peoplbrain.player.libraries.utils.ScreenUtils;
import com.elvovik.peoplbrain.util.SizeUtils;

import java.util.ArrayList;

public class PicomtoPlayerLayout extends FrameLayout {

    /**
     * Set only in onMeasure from the measured width; while it is null, the text size and nav bar
     * size stay 0.
     */
    private String resolution;

    private float width, height;

    /**
     * Listeners are called in list order on every measure pass.
     */
    private ArrayList<LayoutChangeInterface> layoutChangeInterfaces = new ArrayList<>();

    private PicomtoChildFragment childFragment;

    /**
     * Konstruktor
     */
    public PicomtoPlayerLayout(Context context) {
        super(context);
    }

    /**
     * Konstruktor
     */
    public PicomtoPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Konstruktor
     */
    public PicomtoPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Erzeugt das LayoutObject für die aktuelle Page
     */
    private LayoutObject buildLayoutObject() {
        // Passing null makes the build resolve the current page through the child fragment.
        return buildLayoutObject(null);
    }

    /**
     * Erzeugt das LayoutObject
     */
    private LayoutObject buildLayoutObject(Page page) {
        LayoutObject layoutObject = new LayoutObject();

        // Standard Dimensionen (16:9)
        layoutObject.setRealHeight(this.height);
        layoutObject.setRealWidth(this.width);
        // The ratio is the smaller of width/640 and height/360, so the whole canvas fits. With
        // 1280x600, 600/360=1.67 is below 2, so ratio=1.67 and xDec=(1280-1066.7)/2=106.7. With
        // 1280x800, 800/360=2.22 is not below 2, so ratio=2 and yDec=(800-720)/2=40.
        layoutObject.setRatio(this.width / 640);
        if (height / 360 < layoutObject.getRatio()) {
            layoutObject.setRatio(height / 360);
            layoutObject.setXDec((width - (height * 16f / 9f)) / 2);
        } else {
            // Dann wird xDec = 0
            layoutObject.setYDec((height - (width * 9f / 16f)) / 2);
        }

        // Wenn keine Page als Parameter mitgegeben wurde
        if (page == null && getChildFragment() != null && getChildFragment().getPicomtoPlayerFragment() != null && getChildFragment().getPicomtoPlayerFragment().getPicomtoPlayerPageFragment() != null && getChildFragment().getPicomtoPlayerFragment().getPicomtoPlayerPageFragment().getPeoplbrainView() != null && getChildFragment().getPicomtoPlayerFragment().getPicomtoPlayerPageFragment().getPeoplbrainView().getPeoplbrainViewPager() != null && getChildFragment().getPicomtoPlayerFragment().getPicomtoPlayerPageFragment().getPeoplbrainView()
                .getPeoplbrainViewPager().getCurrentPage() != null) {

            // Each link of this chain is null-checked in the condition above; if any link is null,
            // page stays null and the template and two-column steps below are skipped.
            page = getChildFragment().getPicomtoPlayerFragment().getPicomtoPlayerPageFragment().getPeoplbrainView().getPeoplbrainViewPager().getCurrentPage();
        }

        // Die Schriftgröße und die Navbar-Größe anpassen
        if (resolution != null) {
            // Scales the resolution's base sizes by actual width over that resolution's nominal
            // width. The nav bar size also takes the ratio, read before the template step below,
            // so the 0.85 reduction never reaches it.
            layoutObject.setTextSize(ScreenUtils.getAnnotationSize(resolution) * (width / SizeUtils.getWidthFromResolution(resolution)));
            layoutObject.setNavbarSize(ScreenUtils.getNavBarSize(resolution) * width / SizeUtils.getWidthFromResolution(resolution) * layoutObject.getRatio());
        }

        // Ggf. Template mit kleinerer Schriftart
        if (page != null && page.getTemplate() != null && page.getTemplate().getTemplate() > 0) {
            // A page with a template number above 0 gets ratio and text size cut to 85%;
            // ratioRightColumn is computed later from the picture box and is not affected.
            layoutObject.setRatio(layoutObject.getRatio() * 0.85f);
            layoutObject.setTextSize(layoutObject.getTextSize() * 0.85f);
        }

        // Zwei-Spalten-Layout (TEXT_RIGHT)
        if (page != null && page.getLayout() != null && page.getLayout().equals(Page.LayoutType.TEXT_RIGHT.getValue())) {
            // The right column's container is width*0.625, which is 800 for a width of 1280.
            float containerWidth = width * (4 / 6.4f);
            float orPW, orPH;
            // Wenn das Bild nicht exisitert nimm 16:9
            PageElement pagePicture = PageView.getPagePicture(page);
            // Falls back to a 640x360 picture when the page has none or its width is null.
            if (pagePicture != null && pagePicture.getWidth() != null) {
                orPW = pagePicture.getWidth();
                orPH = pagePicture.getHeight();
            } else {
                orPW = 640;
                orPH = 360;
            }

            // Pictures with an aspect ratio below 10/9 are handled as portrait and sized from the
            // full view height; all others are sized from the container width.
            float orPReal = orPW / orPH;
            // portrait
            if (orPReal < 10f / 9) {
                // Here newH works out to height and newW/newH equals orPReal, which is below 16/9,
                // so the else branch sets newH=height and newW=height*16/9. For a height of 800
                // that gives a box of 1422.2x800.
                float newW = height * orPReal;
                float newH = orPH * (newW / orPW);
                if (newW / newH > 16f / 9) {
                    layoutObject.setNewW(newW);
                    layoutObject.setNewH(layoutObject.getNewW() * 9f / 16);
                } else {
                    layoutObject.setNewH(newH);
                    layoutObject.setNewW(layoutObject.getNewH() * 16f / 9);
                }
            } else {
                // newW equals containerWidth and newW/newH equals orPReal. For 1000x400 (2.5) with
                // a container of 800, the box becomes 800x450. For 800x600 (1.33), newH=600 and
                // newW=1066.7. In both branches the box comes out 16:9.
                float newH = orPH / orPW * containerWidth;
                float newW = orPW * (newH / orPH);
                if (newW / newH > 16f / 9) {
                    layoutObject.setNewW(newW);
                    layoutObject.setNewH(layoutObject.getNewW() * 9f / 16);
                } else {
                    layoutObject.setNewH(newH);
                    layoutObject.setNewW(layoutObject.getNewH() * 16f / 9);
                }
            }
            // Centers the box vertically; the value is negative when the box is taller than the
            // view.
            layoutObject.setYDec((height - layoutObject.getNewH()) / 2);

            // When the picture is narrower than 16:9, the box is wider than the container and is
            // shifted left by half the overflow, for example (1066.7-800)/2 gives -133.3.
            // Otherwise xDec keeps the letterbox value from above.
            if (orPReal < 16f / 9) {
                layoutObject.setXDec((layoutObject.getNewW() - containerWidth) / 2 * -1);
            }

            // The box is always 16:9, so newW/640 and newH/360 are equal apart from float
            // rounding, and the check below only trims that rounding.
            layoutObject.setRatioRightColumn(layoutObject.getNewW() / 640);

            if (layoutObject.getNewH() / 360 < layoutObject.getRatioRightColumn()) {
                layoutObject.setRatioRightColumn(layoutObject.getNewH() / 360);
            }
        }

        return layoutObject;
    }

    /**
     * Gibt das Child Fragment zurück
     */
    private PicomtoChildFragment getChildFragment() {
        return childFragment;
    }

    /**
     * Gibt alle LayoutChangeInterfaces zurück
     */
    private ArrayList<LayoutChangeInterface> getLayoutChangeInterface() {
        return this.layoutChangeInterfaces;
    }

    public LayoutObject getLayoutObject() {
        // Every getter reruns the full build, including the page lookup, so successive calls can
        // disagree if the size or the current page changes in between.
        return buildLayoutObject();
    }

    public LayoutObject getLayoutObject(Page page) {
        return buildLayoutObject(page);
    }

    public float getNavbarSize() {
        return buildLayoutObject().getNavbarSize();
    }

    public float getNavbarSize(Page page) {
        return this.buildLayoutObject(page).getNavbarSize();
    }

    public float getNewH() {
        return buildLayoutObject().getNewH();
    }

    public float getNewH(Page page) {
        return buildLayoutObject(page).getNewH();
    }

    public float getNewW() {
        return buildLayoutObject().getNewW();
    }

    public float getNewW(Page page) {
        return buildLayoutObject(page).getNewW();
    }

    public float getRatio() {
        return buildLayoutObject().getRatio();
    }

    public float getRatio(Page page) {
        return buildLayoutObject(page).getRatio();
    }

    public float getRatioRightColumn() {
        return buildLayoutObject().getRatioRightColumn();
    }

    public float getRatioRightColumn(Page page) {
        return buildLayoutObject(page).getRatioRightColumn();
    }

    public String getResolution() {
        this.buildLayoutObject();
        // Returns the value stored by the last onMeasure, or null before it; the build above does
        // not change it.
        return this.resolution;
    }

    public String getResolution(Page page) {
        this.buildLayoutObject(page);
        return this.resolution;
    }

    public float getTextSize() {
        return buildLayoutObject().getTextSize();
    }

    public float getTextSize(Page page) {
        return buildLayoutObject(page).getTextSize();
    }

    public float getxDec() {
        return buildLayoutObject().getxDec();
    }

    public float getxDec(Page page) {
        return buildLayoutObject(page).getxDec();
    }

    public float getyDec() {
        return buildLayoutObject().getyDec();
    }

    public float getyDec(Page page) {
        return buildLayoutObject(page).getyDec();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calling super first keeps FrameLayout's own measuring of its children; only the size
        // part of each spec is used here and its mode is ignored.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = View.MeasureSpec.getSize(widthMeasureSpec);
        height = View.MeasureSpec.getSize(heightMeasureSpec);
        // The resolution is chosen from the width alone.
        resolution = SizeUtils.getResolution(width);

        LayoutObject layoutObject = buildLayoutObject();

        if (getLayoutChangeInterface() != null && getLayoutChangeInterface().size() > 0) {
            for (LayoutChangeInterface lci : this.getLayoutChangeInterface()) {
                // Listeners run inside the measure pass and get neither ratioRightColumn nor the
                // real width and height.
                lci.onMeasureChanged(layoutObject.getxDec(), layoutObject.getyDec(), layoutObject.getNewH(), layoutObject.getNewW(), layoutObject.getRatio(), layoutObject.getTextSize(), layoutObject.getNavbarSize(), resolution);
            }
        }
    }

    /**
     * Löscht ein LayoutChangeInterface
     */
    public void removeLayoutChangeInterface(LayoutChangeInterface lci) {
        try {
            // Removes only the first occurrence and does nothing when the listener is absent; any
            // exception is only printed.
            layoutChangeInterfaces.remove(lci);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Speichert das Child Fragment
     */
    public void setChildFragment(PicomtoChildFragment childFragment) {
        // This fragment is the start of the chain that supplies the current page when none is
        // passed.
        this.childFragment = childFragment;
    }

    /**
     * Hinzufügen eines LayoutChangeInterfaces
     */
    public void setLayoutChangeInterface(LayoutChangeInterface lci) {
        // There is no duplicate check, so a listener added twice is called twice per measure and
        // needs two removals.
        this.layoutChangeInterfaces.add(lci);
    }

    /**
     * Holds the result of one build; its setters are package-private, so only code in this package
     * writes it.
     */
    public class LayoutObject {

        float xDec, yDec, newH, newW, ratio, textSize, ratioRightColumn, navbarSize, realWidth, realHeight;

        LayoutObject() {
            xDec = yDec = newH = newW = navbarSize = textSize = realWidth = realHeight = 0;
            // ratioRightColumn stays 1, and newW and newH stay 0, unless the page uses the
            // TEXT_RIGHT layout.
            ratio = ratioRightColumn = 1;
        }

        void setXDec(float xDec) {
            this.xDec = xDec;
        }

        void setYDec(float yDec) {
            this.yDec = yDec;
        }

        void setNewH(float newH) {
            this.newH = newH;
        }

        void setNewW(float newW) {
            this.newW = newW;
        }

        void setRatio(float ratio) {
            this.ratio = ratio;
        }

        void setRatioRightColumn(float ratioRightColumn) {
            this.ratioRightColumn = ratioRightColumn;
        }

        void setTextSize(float textSize) {
            this.textSize = textSize;
        }

        public float getNavbarSize() {
            return navbarSize;
        }

        public float getNewH() {
            return newH;
        }

        public float getNewW() {
            return newW;
        }

        public float getRatio() {
            return ratio;
        }

        public float getRatioRightColumn() {
            return ratioRightColumn;
        }

        public float getRealHeight() {
            return realHeight;
        }

        public float getRealWidth() {
            return realWidth;
        }

        public float getTextSize() {
            return textSize;
        }

        public float getxDec() {
            return xDec;
        }

        public float getyDec() {
            return yDec;
        }

        void setNavbarSize(float navbarSize) {
            this.navbarSize = navbarSize;
        }

        public void setRealHeight(float realHeight) {
            this.realHeight = realHeight;
        }

        public void setRealWidth(float realWidth) {
            this.realWidth = realWidth;
        }
    }
}
