// Stand-in for the DynamicPDF API, handing on to Apache PDFBox.
package com.cete.dynamicpdf;

public enum PageOrientation {
    /**
     * Only portrait exists here; the library also has landscape.
     */
    PORTRAIT
}
