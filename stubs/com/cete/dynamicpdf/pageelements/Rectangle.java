// Stand-in for the DynamicPDF API, handing on to Apache PDFBox.
package com.cete.dynamicpdf.pageelements;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;

import com.cete.dynamicpdf.Color;

/** A rectangle, filled with its fill colour, or outlined in black without one. */
public class Rectangle extends PageElement {
    private final float x;
    private final float y;
    private final float width;
    private final float height;
    private Color fillColor;

    public Rectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    @Override
    public void draw(PDDocument document, PDPageContentStream stream, float pageHeight,
            int pageNumber, int pageCount) throws IOException {
        stream.saveGraphicsState();
        stream.addRect(x, pageHeight - y - height, width, height);
        if (fillColor != null) {
            fillColor.applyFill(stream);
            stream.fill();
        } else {
            stream.setStrokingColor(0f, 0f, 0f);
            stream.stroke();
        }
        stream.restoreGraphicsState();
    }
}
