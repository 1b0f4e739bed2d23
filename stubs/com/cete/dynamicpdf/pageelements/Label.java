// Stand-in for the DynamicPDF API, handing on to Apache PDFBox.
package com.cete.dynamicpdf.pageelements;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;

import com.cete.dynamicpdf.Color;
import com.cete.dynamicpdf.Font;
import com.cete.dynamicpdf.TextAlign;

/**
 * A single line of text whose top sits at y, aligned inside [x, x + width].
 * Text is not wrapped or clipped to the box.
 */
public class Label extends PageElement {
    private final String text;
    private final float x;
    private final float y;
    private final float width;
    private final Font font;
    private final float fontSize;
    private final TextAlign align;
    private final Color color;

    public Label(String text, float x, float y, float width, float height, Font font,
            float fontSize, TextAlign align, Color color) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.width = width;
        this.font = font;
        this.fontSize = fontSize;
        this.align = align;
        this.color = color;
    }

    /** The text to write on the given page. */
    protected String getText(int pageNumber, int pageCount) {
        return text;
    }

    @Override
    public void draw(PDDocument document, PDPageContentStream stream, float pageHeight,
            int pageNumber, int pageCount) throws IOException {
        PDFont pdFont = font.getPdFont();
        String shown = encodable(pdFont, getText(pageNumber, pageCount));
        if (shown.isEmpty()) {
            return;
        }
        float textWidth = pdFont.getStringWidth(shown) / 1000f * fontSize;
        float left = x;
        if (align == TextAlign.CENTER) {
            left = x + (width - textWidth) / 2f;
        } else if (align == TextAlign.RIGHT) {
            left = x + width - textWidth;
        }
        float baseline = pageHeight - (y + ascent(pdFont) / 1000f * fontSize);

        stream.saveGraphicsState();
        color.applyFill(stream);
        stream.beginText();
        stream.setFont(pdFont, fontSize);
        stream.newLineAtOffset(left, baseline);
        stream.showText(shown);
        stream.endText();
        stream.restoreGraphicsState();
    }

    /** Replaces each character the font can't encode with '?'. */
    private static String encodable(PDFont pdFont, String value) throws IOException {
        StringBuilder result = new StringBuilder(value.length());
        int i = 0;
        while (i < value.length()) {
            int codePoint = value.codePointAt(i);
            String ch = new String(Character.toChars(codePoint));
            try {
                pdFont.encode(ch);
                result.append(ch);
            } catch (IllegalArgumentException e) {
                result.append('?');
            }
            i += Character.charCount(codePoint);
        }
        return result.toString();
    }

    /** Font ascent in 1/1000 em. */
    private static float ascent(PDFont pdFont) {
        PDFontDescriptor descriptor = pdFont.getFontDescriptor();
        if (descriptor != null && descriptor.getAscent() > 0) {
            return descriptor.getAscent();
        }
        return 750f;
    }
}
