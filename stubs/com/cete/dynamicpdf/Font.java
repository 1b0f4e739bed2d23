// Stand-in for the DynamicPDF API, handing on to Apache PDFBox.
package com.cete.dynamicpdf;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/** A font, wrapping one of PDFBox's standard 14 fonts. */
public class Font {
    /**
     * Only Helvetica and Helvetica bold exist here, while the library also offers the other
     * standard 14 fonts.
     */
    private static final Font HELVETICA = new Font(PDType1Font.HELVETICA);
    private static final Font HELVETICA_BOLD = new Font(PDType1Font.HELVETICA_BOLD);

    private final PDFont pdFont;

    private Font(PDFont pdFont) {
        this.pdFont = pdFont;
    }

    public static Font getHelvetica() {
        return HELVETICA;
    }

    public static Font getHelveticaBold() {
        return HELVETICA_BOLD;
    }

    /** The PDFBox font behind this font. */
    public PDFont getPdFont() {
        return pdFont;
    }
}
