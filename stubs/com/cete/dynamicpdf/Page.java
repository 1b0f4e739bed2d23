// Stand-in for the DynamicPDF API, handing on to Apache PDFBox.
package com.cete.dynamicpdf;

import java.util.ArrayList;
import java.util.List;

import com.cete.dynamicpdf.pageelements.PageElement;

/** A page: its size and the elements drawn on it. */
public class Page {
    private final PageDimensions dimensions;
    private final float margin;
    private final List<PageElement> elements = new ArrayList<PageElement>();

    /**
     * The orientation argument is ignored, so a page always keeps the size's portrait width and
     * height; the library turns the page for landscape.
     */
    public Page(PageSize size, PageOrientation orientation, float margin) {
        dimensions = new PageDimensions(size.getWidth(), size.getHeight());
        this.margin = margin;
    }

    /** Full page size in points. */
    public PageDimensions getDimensions() {
        return dimensions;
    }

    public List<PageElement> getElements() {
        return elements;
    }

    /** Offset of the content from the page's top-left corner. */
    float getMargin() {
        return margin;
    }
}
