/*
 * Models one page of content: a set of flags, localized name and step maps, and an ordered list of
 * PageElement children. The copy constructor builds an independent page by copying the maps and
 * copy-constructing each element. equals and hashCode compare content fields and leave out id,
 * position and per-run answer state. reset clears the answer state of form pages and their
 * elements before they are filled in again. containsRealFormElements and getPagePreview look
 * through the elements to decide how a page is shown.
 */
package com.elvovik.peoplbrain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Page extends PeoplbrainObject {
    private String type;
    private String reference;
    private Map<String, String> name = new HashMap<String, String>();
    private Map<String, String> step = new HashMap<String, String>();
    private List<PageElement> elements = new LinkedList<PageElement>();
    private Integer layout;
    private Long duration;
    private String transition;
    private Long transitionDuration;
    private Integer display;
    private Boolean limitedAnswers;
    private Boolean end;
    private Boolean answered;
    /**
     * Starts as a hex colour string. It is part of equals and hashCode, so leaving it unchanged on
     * both sides still counts as a match.
     */
    private String bgcolor = "#000000";
    private Template template;
    private Boolean requirePass;
    private Boolean localAnswered;
    private Integer position;
    /**
     * Defaults to true. copyFrom does not copy it, so a copied page is always editable.
     */
    private Boolean editable = true;
    /**
     * Current epoch milliseconds plus a random value rounded into 0..100000, for example 1000000 +
     * 42317 = 1042317. Two pages built in the same millisecond can still get the same value.
     * copyFrom does not carry it over, and equals and hashCode do not use it.
     */
    private Long uniqueId = new Date().getTime()+Long.parseLong( ""+Math.round(Math.random()*100000) );

    public Page() {
    }
    /**
     * Starts from the field defaults, then overwrites them from the source page, so editable,
     * localAnswered and uniqueId keep the values of a fresh page.
     */
    public Page(Page page) {
        this();
        copyFrom(page);
    }
    /**
     * The name and step maps go into new HashMaps, so both must be non-null on the source, because
     * HashMap's copy constructor rejects null. Each element is rebuilt through PageElement's copy
     * constructor into a new ArrayList. The template is shared by reference.
     */
    private void copyFrom(Page page) {
        setId(page.getId());
        setReference(page.getReference());
        setType(page.getType());
        setName(new HashMap<String, String>(page.getName()));
        setStep(new HashMap<String, String>(page.getStep()));
        setPosition(page.getPosition());
        List<PageElement> elems = new ArrayList<PageElement>();
        for (PageElement elem : page.getElements()) {
            elems.add(new PageElement(elem));
        }
        setElements(elems);
        setLayout(page.getLayout());
        setDuration(page.getDuration());
        setTransition(page.getTransition());
        setTransitionDuration(page.getTransitionDuration());
        setDisplay(page.getDisplay());
        setLimitedAnswers(page.getLimitedAnswers());
        setEnd(page.getEnd());
        setAnswered(page.getAnswered());
        setBgcolor(page.getBgcolor());
        setTemplate(page.getTemplate());
        setRequirePass(page.getRequirePass());
    }

    /**
     * Returns true as soon as an element of type "form" has a preview whose type is set and is
     * neither "button" nor "wysiwyg". Example: elements [text, form with preview type "button",
     * form with type "radio"] gives true on the third element. An empty list gives false. The cast
     * means every form element's preview must be a PreviewForm or null.
     */
    public boolean containsRealFormElements() {
        for (PageElement elem : getElements()) {
            if (elem.getType() != null && elem.getType().equals(PageElement.ELEMENT_TYPE_FORM)) {
                PreviewForm preview = (PreviewForm) elem.getPreview();
                if (preview != null && preview.getType() != null && !preview.getType().equals("button") && !preview.getType().equals("wysiwyg")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares 14 content fields and leaves out id, position, template, answered, localAnswered,
     * editable and uniqueId. Each mismatch before transition prints the name of the field that
     * differed to standard output before returning false. The elements comparison depends on order
     * and uses PageElement.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Page page = (Page) o;

        if (getReference() != null ? !getReference().equals(page.getReference()) : page.getReference() != null) {
            System.out.println("NOT EQUALS ON Page Reference");
            return false;
        }
        if (getEnd() != null ? !getEnd().equals(page.getEnd()) : page.getEnd() != null) {
            System.out.println("NOT EQUALS ON Page End");
            return false;
        }
        if (getType() != null ? !getType().equals(page.getType()) : page.getType() != null) {
            System.out.println("NOT EQUALS ON Page Type");
            return false;
        }
        if (getName() != null ? !getName().equals(page.getName()) : page.getName() != null) {
            System.out.println("NOT EQUALS ON Page Name");
            return false;
        }
        if (getStep() != null ? !getStep().equals(page.getStep()) : page.getStep() != null) {
            System.out.println("NOT EQUALS ON Page Step");
            return false;
        }
        if (getDisplay() != null ? !getDisplay().equals(page.getDisplay()) : page.getDisplay() != null) {
            System.out.println("NOT EQUALS ON Page Display");
            return false;
        }
        if (getLimitedAnswers() != null ? !getLimitedAnswers().equals(page.getLimitedAnswers()) : page.getLimitedAnswers() != null) {
            System.out.println("NOT EQUALS ON Page LimitedAnswers");
            return false;
        }

        if (getRequirePass() != null ? !getRequirePass().equals(page.getRequirePass()) : page.getRequirePass() != null) {
            System.out.println("NOT EQUALS ON Page RequirePass");
            return false;
        }
        if (getElements() != null ? !getElements().equals(page.getElements()) : page.getElements() != null) {
            System.out.println("NOT EQUALS ON Page Elements");
            return false;
        }
        if (getLayout() != null ? !getLayout().equals(page.getLayout()) : page.getLayout() != null) {
            System.out.println("NOT EQUALS ON Page Layout");
            return false;
        }
        if (getBgcolor() != null ? !getBgcolor().equals(page.getBgcolor()) : page.getBgcolor() != null) {
            System.out.println("NOT EQUALS ON Page BgColor");
            return false;
        }
        if (getDuration() != null ? !getDuration().equals(page.getDuration()) : page.getDuration() != null) {
            System.out.println("NOT EQUALS ON Page Duration");
            return false;
        }
        if (getTransition() != null ? !getTransition().equals(page.getTransition()) : page.getTransition() != null)
            return false;
        // The double negation returns true when transitionDuration is equal on both sides or null
        // on both.
        return !(getTransitionDuration() != null ? !getTransitionDuration().equals(page.getTransitionDuration()) : page.getTransitionDuration() != null);

    }

    /**
     * Linear search that returns the first element whose reference equals the argument, skipping
     * null entries. It returns null when the list is null, empty or has no match.
     */
    public PageElement findPageElement(String elementReference){
        if(getElements() != null && getElements().size()>0){
            for(PageElement e : this.getElements()){
                if(e != null && e.getReference().equals(elementReference)){
                    return e;
                }
            }
        }

        return null;
    }
    public Boolean getAnswered() {
        return this.answered;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public Integer getDisplay() {
        return this.display;
    }

    public Long getDuration() {
        return duration;
    }

    public List<PageElement> getElements() {
        return elements;
    }

    public Boolean getEnd() {
        return end;
    }

    public Integer getLayout() {
        return this.layout;
    }

    public Boolean getLimitedAnswers() {
        return this.limitedAnswers;
    }

    public Boolean getLocalAnswered() {
        return localAnswered;
    }

    public Map<String, String> getName() {
        return name;
    }

    /**
     * Only elements whose preview is a HashMap are looked at, in list order. When size is "key"
     * and the element type is not trigger, form or svg, that element's key is returned at once,
     * even if it is null. Otherwise the preview map's entry for size is returned when it is
     * present, and the search moves on when it is missing. Example: size "thumb" over [trigger
     * with an empty map, image with {thumb: "t.png"}] skips the first element and returns "t.png".
     */
    public String getPagePreview(String size) {
        List<PageElement> pageElements = getElements();
        if (pageElements != null) {
            for (PageElement pageElement : pageElements) {
                if(pageElement.getPreview() instanceof HashMap) {
                    Map<String, String> pageElementPreview = (Map<String, String>) pageElement.getPreview();
                    if (size.compareTo("key") == 0 && pageElement.getType().compareTo("trigger") != 0 && pageElement.getType().compareTo("form") != 0 && pageElement.getType().compareTo("svg") != 0) {
                        return pageElement.getKey();
                    } else {
                        if(pageElementPreview.get(size) != null)
                            return pageElementPreview.get(size);
                    }
                }
            }
        }
        return null;
    }

    public Integer getPosition() {
        return position;
    }

    public String getReference() {
        return reference;
    }

    public Boolean getRequirePass() {
        return requirePass;
    }

    public Map<String, String> getStep() {
        return step;
    }

    public Template getTemplate() {
        return template;
    }

    public String getTransition() {
        return transition;
    }

    public Long getTransitionDuration() {
        return transitionDuration;
    }

    public String getType() {
        return type;
    }

    /**
     * Uses the same 14 fields as equals, so equal pages get equal hashes. The accumulator starts
     * at 0, is multiplied by 31 each step and wraps on int overflow.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + (getReference() != null ? getReference().hashCode() : 0);
        result = 31 * result + (getType() != null ? getType().hashCode() : 0);
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        result = 31 * result + (getStep() != null ? getStep().hashCode() : 0);
        result = 31 * result + (getElements() != null ? getElements().hashCode() : 0);
        result = 31 * result + (getLayout() != null ? getLayout().hashCode() : 0);
        result = 31 * result + (getDuration() != null ? getDuration().hashCode() : 0);
        result = 31 * result + (getTransition() != null ? getTransition().hashCode() : 0);
        result = 31 * result + (getTransitionDuration() != null ? getTransitionDuration().hashCode() : 0);
        result = 31 * result + (getDisplay() != null ? getDisplay().hashCode() : 0);
        result = 31 * result + (getLimitedAnswers() != null ? getLimitedAnswers().hashCode() : 0);
        result = 31 * result + (getRequirePass() != null ? getRequirePass().hashCode() : 0);
        result = 31 * result + (getEnd() != null ? getEnd().hashCode() : 0);
        result = 31 * result + (getBgcolor() != null ? getBgcolor().hashCode() : 0);
        return result;
    }

    public Boolean isEditable() {
        return editable;
    }

    /**
     * Acts only when the page's own type equals the "form" element constant. It then sets answered
     * to false and resets every element. Pages of any other type, and localAnswered, are left
     * unchanged.
     */
    public void reset() {
        if (getType() != null && getType().equals(PageElement.ELEMENT_TYPE_FORM)) {
            setAnswered(false);
            if (getElements() != null && !getElements().isEmpty()) {
                for (PageElement e : getElements()) {
                    e.reset();
                }
            }
        }
    }

    public void setAnswered(Boolean answered) {
        this.answered = answered;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public void setDisplay(Integer display) {
        this.display = display;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in this page.
     */
    public void setElements(List<PageElement> elements) {
        this.elements = elements;
    }

    public void setEnd(Boolean end) {
        this.end = end;
    }

    public void setLayout(Integer layout) {
        this.layout = layout;
    }

    public void setLimitedAnswers(Boolean limitedAnswers) {
        this.limitedAnswers = limitedAnswers;
    }

    public void setLocalAnswered(Boolean localAnswered) {
        this.localAnswered = localAnswered;
    }

    public void setName(Map<String, String> name) {
        this.name = name;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setRequirePass(Boolean requirePass) {
        this.requirePass = requirePass;
    }

    public void setStep(Map<String, String> step) {
        this.step = step;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    public void setTransition(String transition) {
        this.transition = transition;
    }

    public void setTransitionDuration(Long transitionDuration) {
        this.transitionDuration = transitionDuration;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Names for the Integer codes kept in the layout field. The field holds the code, not the
     * enum.
     */
    public enum LayoutType {
        DEFAULT(0), TEXT_RIGHT(1);
        private final Integer value;

        LayoutType(Integer value) {
            this.value = value;
        }
        public Integer getValue() {
            return value;
        }
    }

    /**
     * Names for the string values kept in the transition field.
     */
    public enum Transition {
        NONE("none"), FADE("fade"), EXPLODE("explode");
        private final String value;

        Transition(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
