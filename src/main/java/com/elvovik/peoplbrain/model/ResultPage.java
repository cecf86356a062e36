/*
 * Serializable wrapper around a single PageComponent, which in turn holds the list of
 * TableComponent entries that make up the page.
 */
package com.elvovik.peoplbrain.model;

import java.io.Serializable;
import java.util.List;

public class ResultPage implements Serializable {

    /**
     * A non-static inner class, so each instance is tied to an enclosing ResultPage and is created
     * from outside as resultPage.new PageComponent().
     */
    public class PageComponent implements Serializable {

        List<TableComponent> components;

        public PageComponent() {}

        public PageComponent(List<TableComponent> components) {
            this.components = components;
        }

        public List<TableComponent> getComponents() {
            return components;
        }

        public void setComponents(List<TableComponent> components) {
            this.components = components;
        }
    }

    private PageComponent page;

    public PageComponent getPage() {
        return page;
    }

    public void setPage(PageComponent page) {
        this.page = page;
    }
}
