/*
 * Records a page reference and a duration for a navigation step, with equality over id, page
 * reference and duration. hashCode folds the same three values with 31 as multiplier, keeping it
 * consistent with equals.
 */
package com.elvovik.peoplbrain.model;

public class WorkflowNavigation extends PeoplbrainObject {

    private String pageReference;

    private Double duration;

    /**
     * A null id is compared safely here; two navigations with null ids still match if the other
     * two values do.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final WorkflowNavigation navigation = (WorkflowNavigation) o;

        if (getId() != null ? !getId().equals(navigation.getId()) : navigation.getId() != null) {
            return false;
        }
        if (getPageReference() != null ? !getPageReference().equals(navigation.getPageReference()) : navigation.getPageReference() != null) {
            return false;
        }
        // Double.equals compares bit patterns, so 0.0 and -0.0 differ while two NaN durations
        // match.
        if (getDuration() != null ? !getDuration().equals(navigation.getDuration()) : navigation.getDuration() != null) {
            return false;
        }

        return true;
    }

    public Double getDuration() {
        return duration;
    }

    public String getPageReference() {
        return pageReference;
    }

    @Override
    public int hashCode() {
        int result = (getId() != null ? getId().hashCode() : 0);
        result = 31 * result + (getPageReference() != null ? getPageReference().hashCode() : 0);
        result = 31 * result + (getDuration() != null ? getDuration().hashCode() : 0);

        return result;
    }

    public void setDuration(Double duration) {
        this.duration = duration;
    }

    public void setPageReference(String pageReference) {
        this.pageReference = pageReference;
    }
}
