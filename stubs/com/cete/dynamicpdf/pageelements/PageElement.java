// Stand-in for the DynamicPDF API, handing on to Apache PDFBox.
package com.cete.dynamicpdf.pageelements;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;

/**
 * Base of everything drawn on a page. Elements are placed from the page's
 * top-left corner with y growing downwards; draw converts to PDF's
 * bottom-left origin using the page height.
 */
public abstract class PageElement {
    /**
     * Draws this element.
     *
     * @param pageNumber 1-based number of the page being drawn
     * @param pageCount  number of pages in the document
     */
    public abstract void draw(PDDocument document, PDPageContentStream stream, float pageHeight,
            int pageNumber, int pageCount) throws IOException;
}
