// Stand-in for the DynamicPDF API, handing on to Apache PDFBox.
package com.cete.dynamicpdf;

/** Page sizes, in points (portrait width x height). */
public enum PageSize {
    /**
     * A4 is the only size here, while the library offers others, such as Letter.
     */
    A4(595f, 842f);

    private final float width;
    private final float height;

    PageSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    float getWidth() {
        return width;
    }

    float getHeight() {
        return height;
    }
}
