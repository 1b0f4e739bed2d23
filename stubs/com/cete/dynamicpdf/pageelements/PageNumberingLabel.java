// Stand-in for the DynamicPDF API, handing on to Apache PDFBox.
package com.cete.dynamicpdf.pageelements;

import com.cete.dynamicpdf.Color;
import com.cete.dynamicpdf.Font;
import com.cete.dynamicpdf.TextAlign;

/**
 * A label whose text may hold %%CP(1)%% (current page number, 1-based) and
 * %%TP(1)%% (total page count), filled in at draw time.
 */
public class PageNumberingLabel extends Label {
    public PageNumberingLabel(String text, float x, float y, float width, float height, Font font,
            float fontSize, TextAlign align, Color color) {
        super(text, x, y, width, height, font, fontSize, align, color);
    }

    @Override
    protected String getText(int pageNumber, int pageCount) {
        // Only these two exact tokens are filled in; the library's numbering label also accepts
        // other forms, such as %%CP%% without the parentheses.
        return super.getText(pageNumber, pageCount)
                .replace("%%CP(1)%%", String.valueOf(pageNumber))
                .replace("%%TP(1)%%", String.valueOf(pageCount));
    }
}
