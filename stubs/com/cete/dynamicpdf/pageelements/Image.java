// Stand-in for the DynamicPDF API, handing on to Apache PDFBox.
package com.cete.dynamicpdf.pageelements;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * An image from encoded bytes (e.g. a GIF file), top-left corner at (x, y).
 * Its size is the image's pixel size unless set. Empty or unreadable bytes
 * draw nothing.
 */
public class Image extends PageElement {
    private final byte[] imageData;
    private final float x;
    private float y;
    private float width;
    private float height;
    private boolean widthSet;
    private boolean heightSet;

    public Image(byte[] imageData, float x, float y) {
        this.imageData = imageData;
        this.x = x;
        this.y = y;
        // Pixel size from a GIF header (logical screen size), so getWidth and
        // getHeight work before drawing; other formats report 0 until set.
        if (imageData != null && imageData.length >= 10
                && imageData[0] == 'G' && imageData[1] == 'I' && imageData[2] == 'F') {
            width = (imageData[6] & 0xff) | (imageData[7] & 0xff) << 8;
            height = (imageData[8] & 0xff) | (imageData[9] & 0xff) << 8;
        }
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
        widthSet = true;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
        heightSet = true;
    }

    @Override
    public void draw(PDDocument document, PDPageContentStream stream, float pageHeight,
            int pageNumber, int pageCount) throws IOException {
        if (imageData == null || imageData.length == 0) {
            return;
        }
        PDImageXObject image;
        try {
            image = PDImageXObject.createFromByteArray(document, imageData, "image");
        } catch (Exception e) {
            return; // unreadable image data: draw nothing
        }
        float w = widthSet ? width : image.getWidth();
        float h = heightSet ? height : image.getHeight();
        stream.drawImage(image, x, pageHeight - y - h, w, h);
    }
}
