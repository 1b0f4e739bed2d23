// Stand-in for the DynamicPDF API, handing on to Apache PDFBox.
package com.cete.dynamicpdf;

import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.util.Matrix;

import com.cete.dynamicpdf.pageelements.PageElement;

/** A PDF document made of pages. */
public class Document {
    private final List<Page> pages = new ArrayList<Page>();

    public List<Page> getPages() {
        return pages;
    }

    /** Writes the document as a PDF file. */
    public void draw(String filePath) throws Exception {
        PDDocument document = new PDDocument();
        try {
            int pageCount = pages.size();
            for (int i = 0; i < pageCount; i++) {
                Page page = pages.get(i);
                float width = page.getDimensions().getWidth();
                float height = page.getDimensions().getHeight();
                PDPage pdPage = new PDPage(new PDRectangle(width, height));
                document.addPage(pdPage);
                PDPageContentStream stream = new PDPageContentStream(document, pdPage);
                try {
                    float margin = page.getMargin();
                    if (margin != 0f) {
                        stream.transform(Matrix.getTranslateInstance(margin, -margin));
                    }
                    for (PageElement element : page.getElements()) {
                        element.draw(document, stream, height, i + 1, pageCount);
                    }
                } finally {
                    stream.close();
                }
            }
            document.save(filePath);
        } finally {
            document.close();
        }
    }
}
