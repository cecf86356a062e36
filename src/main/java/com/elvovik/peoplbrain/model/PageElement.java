/*
 * Models one element on a page. A type string, chosen from the constants here, decides how the
 * other fields are read. The preview is an untyped Object that Jackson fills through custom
 * (de)serializers; Page treats it either as a map of strings or as a PreviewForm. The copy
 * constructor gives Page its per-element copy. equals and hashCode cover only the identifying and
 * content fields. reset passes form resets on to the PreviewForm.
 */
package com.elvovik.peoplbrain.model;

import com.elvovik.peoplbrain.deserializer.PreviewDeserializer;
import com.elvovik.peoplbrain.model.pageElement.LangData;
import com.elvovik.peoplbrain.serializer.PreviewSerializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PageElement extends PeoplbrainObject {
    /**
     * Values for the type field. "form" also serves as the page type that Page.reset checks, and
     * Page.getPagePreview compares type against the literal strings "trigger", "form" and "svg".
     */
    public static final String ELEMENT_TYPE_EMBED = "embed";
    public static final String ELEMENT_TYPE_IMAGE = "image";
    public static final String ELEMENT_TYPE_VIDEO = "video";
    public static final String ELEMENT_TYPE_TRIGGER = "trigger";
    public static final String ELEMENT_TYPE_JSON = "json";
    public static final String ELEMENT_TYPE_TEXT = "text";
    public static final String ELEMENT_TYPE_3D = "3d";
    public static final String ELEMENT_TYPE_SVG = "svg";
    public static final String ELEMENT_TYPE_HOWTO = "howto";
    public static final String ELEMENT_TYPE_BRIGHTCOVE = "brightcove";
    public static final String ELEMENT_TYPE_YOUTUBE = "youtube";
    public static final String ELEMENT_TYPE_DAILYMOTION = "dailymotion";
    public static final String ELEMENT_TYPE_FORM = "form";
    public static final String ELEMENT_TYPE_TABLE = "table";
    private String type;
    /**
     * Declared as Object so that each element type can carry its own preview shape. Reading code
     * has to check the runtime type: Page.getPagePreview wants a HashMap and reset wants a
     * PreviewForm.
     */
    @JsonDeserialize(using = PreviewDeserializer.class)
    @JsonSerialize(using = PreviewSerializer.class)
    private Object preview;
    private ComplexType<String> url;
    private String mpd;
    private Boolean link;
    private String key;
    private String hrefType;
    /**
     * Public fields, reachable both directly and through the accessors. They are copied by the
     * copy constructor but do not take part in equals or hashCode.
     */
    public Integer width, height;
    private String reference;
    private Map<String, LangData> langs = new HashMap<String, LangData>();
    private Integer position;
    /**
     * Same derivation as in Page: epoch milliseconds plus a random value in 0..100000. It is not
     * copied and not compared.
     */
    private Long uniqueId = new Date().getTime()+Long.parseLong( ""+Math.round(Math.random()*100000) );

    private Long getUniqueId() {
        return uniqueId;
    }

    public PageElement() {
    }
    public PageElement(PageElement pe) {
        this();
        copyFrom(pe);
    }
    /**
     * The preview object and the langs map are assigned by reference, so the copy and its source
     * share them. Resetting a copied form element therefore also resets the original's
     * PreviewForm. The url is wrapped in a new ComplexType. link, hrefType and position are not
     * copied.
     */
    protected void copyFrom(PageElement pe) {
        setId(pe.getId());
        setType(pe.getType());
        setKey(pe.getKey());
        if (pe.getPreview() != null) {
            setPreview(pe.getPreview());
        }
        if (pe.getUrl() != null) {
            setUrl(new ComplexType<String>(pe.getUrl()));
        }
        if (pe.getMpd() != null) {
            setMpd(pe.getMpd());
        }
        setWidth(pe.getWidth());
        setHeight(pe.getHeight());
        setReference(pe.getReference());

        if (pe.getLangs() != null) {
            setLangs(pe.getLangs());
        }

    }

    /**
     * Compares type, key, reference, mpd, langs and url. It leaves out id, preview, width, height,
     * link, hrefType, position and uniqueId. Every mismatch except url prints a line to standard
     * output before returning false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PageElement that = (PageElement) o;


        if (getType() != null ? !getType().equals(that.getType()) : that.getType() != null){
            System.out.println("NOT EQUALS ON Element Type");
            return false;
        }
        if (getKey() != null ? !getKey().equals(that.getKey()) : that.getKey() != null) {
            System.out.println("NOT EQUALS ON Element Key " + getKey() + " != " + that.getKey());
            return false;
        }
        if (getReference() != null ? !getReference().equals(that.getReference()) : that.getReference() != null) {
            System.out.println("NOT EQUALS ON Element Reference");
            return false;
        }
        if (getMpd() != null ? !getMpd().equals(that.getMpd()) : that.getMpd() != null) {
            System.out.println("NOT EQUALS ON Element Reference");
            return false;
        }

        if (getLangs() != null ? !getLangs().equals(that.getLangs()) : that.getLangs() != null) {
            System.out.println("NOT EQUALS ON Element Langs");
            return false;
        }

        // The url is checked last and without a log line. Equality here depends on ComplexType's
        // own equals.
        if(getUrl() != null)
            return getUrl().equals(that.getUrl());
        else {return that.getUrl() == null;
        }
    }
    public Integer getHeight() {
        return this.height;
    }

    public String getHrefType() {
        return hrefType;
    }

    public String getKey() {
        return this.key;
    }

    public Map<String, LangData> getLangs() {
        return langs;
    }

    public Boolean getLink() {
        return link;
    }

    public String getMpd() {
        return mpd;
    }

    public Integer getPosition() {
        return position;
    }

    public Object getPreview() {
        return this.preview;
    }

    public String getReference() {
        return this.reference;
    }

    public String getType() {
        return type;
    }

    public ComplexType<String> getUrl() {
        return this.url;
    }

    public Integer getWidth() {
        return this.width;
    }

    /**
     * Hashes the same six fields that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        int result = getType() != null ? getType().hashCode() : 0;
        result = 31 * result + (getKey() != null ? getKey().hashCode() : 0);
        result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
        result = 31 * result + (getMpd() != null ? getMpd().hashCode() : 0);
        result = 31 * result + (getReference() != null ? getReference().hashCode() : 0);
        result = 31 * result + (getLangs() != null ? getLangs().hashCode() : 0);
        return result;
    }

    /**
     * Acts only for "form" elements whose preview is a PreviewForm. Any other preview shape is
     * left alone.
     */
    public void reset() {
        if (getType() != null && getType().equals(PageElement.ELEMENT_TYPE_FORM)) {
            if (getPreview() instanceof PreviewForm) {
                PreviewForm elem = (PreviewForm) getPreview();
                if (elem != null) {
                    elem.reset();
                }
            }
        }
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setHrefType(String hrefType) {
        this.hrefType = hrefType;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Stores the given map itself; copies made through copyFrom share it.
     */
    public void setLangs(Map<String, LangData> langs) {
        this.langs = langs;
    }

    public void setLink(Boolean link) {
        this.link = link;
    }

    public void setMpd(String mpd) {
        this.mpd = mpd;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setPreview(Object preview) {
        this.preview = preview;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(ComplexType<String> url) {
        this.url = url;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }
}
