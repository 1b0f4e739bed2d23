// Stand-in for the DynamicPDF API, handing on to Apache PDFBox.
package com.cete.dynamicpdf.pageelements;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;

/** A straight black line. */
public class Line extends PageElement {
    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;
    private final float width;

    public Line(float x1, float y1, float x2, float y2) {
        this(x1, y1, x2, y2, 1f);
    }

    public Line(float x1, float y1, float x2, float y2, float width) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.width = width;
    }

    @Override
    public void draw(PDDocument document, PDPageContentStream stream, float pageHeight,
            int pageNumber, int pageCount) throws IOException {
        stream.saveGraphicsState();
        // Always black here: no colour can be passed, unlike the library's Line, which also takes
        // a colour.
        stream.setStrokingColor(0f, 0f, 0f);
        stream.setLineWidth(width);
        stream.moveTo(x1, pageHeight - y1);
        stream.lineTo(x2, pageHeight - y2);
        stream.stroke();
        stream.restoreGraphicsState();
    }
}
