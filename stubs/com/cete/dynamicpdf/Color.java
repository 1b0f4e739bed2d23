// Stand-in for the DynamicPDF API, handing on to Apache PDFBox.
package com.cete.dynamicpdf;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

/** Base of the colours. */
public abstract class Color {
    /** Sets this colour as the fill (non-stroking) colour of the stream. */
    public abstract void applyFill(PDPageContentStream stream) throws IOException;
}
