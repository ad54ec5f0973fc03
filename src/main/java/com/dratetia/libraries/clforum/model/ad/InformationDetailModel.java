/*
 * Immutable wrapper built from one HTML string, so a list can hold the article body as its own
 * row.
 */
package com.dratetia.libraries.clforum.model.ad;

/**
 * An article's content row: the HTML filled from its template.
 */
public class InformationDetailModel {
    private final String html;

    public InformationDetailModel(String html) {
        this.html = html;
    }

    public String getHtml() {
        return html;
    }
}
