// Stand-in for the DynamicPDF API, handing on to Apache PDFBox.
package com.cete.dynamicpdf;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

/** An RGB colour, components from 0 to 1. */
public class RgbColor extends Color {
    private final float red;
    private final float green;
    private final float blue;

    public RgbColor(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public void applyFill(PDPageContentStream stream) throws IOException {
        stream.setNonStrokingColor(red, green, blue);
    }
}
