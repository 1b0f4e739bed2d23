/*
 * Robolectric tests of the contraction report and graph screens, working on contractions written
 * into the shared OBApp by HomeTest.store. They cover the report list (newest first, with
 * long-press delete and clear-all, each behind a confirm dialog) and the PDF export. The export
 * puts 13 rows on a page and labels each page n/total. Without a prior HomeTest.signIn it opens
 * billing instead. The graph screen keeps its last chosen tab across a reopen.
 */
package com.norleria.icontrazioni;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norleria.icontrazioni.widget.BarChart;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Read again in setUp because Robolectric gives each test a new application.
     */
    private OBApp app;

    @Before
    public void setUp() {
        app = (OBApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Presses OK on the newest alert dialog, then runs the main looper until idle so anything the
     * click posted has run before the test reads the store.
     */
    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsNewestFirstDeletesOneAndClearsAll() {
        HomeTest.store(app, 20, 30, 0, 1);
        // Stored second; the test expects it at the head of the list, so row 0 is checked against
        // its id.
        Contraction newest = HomeTest.store(app, 5, 45, 900, 3);
        // setup() runs the activity through its start-up callbacks, so the list is already filled
        // from the store when it is read.
        ActivityReport report = Robolectric.buildActivity(ActivityReport.class).setup().get();
        ListView list = report.findViewById(R.id.reportList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(newest.getId(), ((Contraction) list.getAdapter().getItem(0)).getId());
        assertEquals("2", ((android.widget.TextView) report.findViewById(R.id.tv30mAverageContractions)).getText().toString());

        // The listener is called by hand with a null row view, so the handler must work from the
        // position alone; 0 is the newest contraction.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm();
        assertEquals(1, app.getContractions().size());
        // Both the store and the adapter lose the row, so the screen refreshes its list after
        // deleting.
        assertEquals(1, list.getAdapter().getCount());

        // A null View suffices because the click handler is called directly.
        report.onClickClear(null);
        confirm();
        assertTrue(app.getContractions().isEmpty());
        assertTrue(list.getAdapter().isEmpty());

        // Reset so the next check can see that clearing an already empty list opens no dialog,
        // instead of finding the earlier one.
        ShadowAlertDialog.reset();
        report.onClickClear(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pdfHoldsOneRowPerContractionOnNumberedPages() throws Exception {
        // Without this sign-in the report screen opens billing and writes no PDF, as
        // pdfWithoutPrivacyOpensBilling shows.
        HomeTest.signIn(app);
        // Fourteen contractions, one more than a page holds, so exactly one row must spill onto
        // page 2; the fifth argument cycles 1 to 5.
        for (int i = 0; i < 14; i++) HomeTest.store(app, 60 - i, 40 + i, 300, 1 + i % 5);
        File pdf = AppUtils.getReportFile();
        // Deleted first so the load below reads the file this export wrote, not one left over from
        // an earlier test.
        pdf.delete();
        ActivityReport report = Robolectric.buildActivity(ActivityReport.class).setup().get();
        report.onClickSendReport(null);

        PDDocument document = PDDocument.load(pdf);
        try {
            assertEquals(2, document.getNumberOfPages());
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setStartPage(1);
            stripper.setEndPage(1);
            String first = stripper.getText(document);
            stripper.setStartPage(2);
            stripper.setEndPage(2);
            String second = stripper.getText(document);
            String day = AppUtils.formatDate(app.getContractions().get(13).getStartTime());
            // split with limit -1 keeps trailing empty pieces, so n occurrences give n + 1 pieces:
            // 13 rows on page 1 give 14 pieces, hence the minus one. The count relies on every row
            // showing this same date.
            assertEquals(13, first.split(day, -1).length - 1);
            assertEquals(1, second.split(day, -1).length - 1);
            // The page label fills in the page number and the total, giving 1/2 and 2/2 for two
            // pages.
            assertTrue(first.contains("1/2"));
            assertTrue(second.contains("2/2"));
            assertTrue(first.contains("00:05:00"));
            // The title is repeated on the second page, so every page gets its own header.
            assertTrue(second.contains(app.getString(R.string.report_title)));
        } finally {
            document.close();
        }
        // No app to view PDFs exists under Robolectric, so opening the file ends in this toast;
        // the file has already been written, which is why the loads above succeed.
        assertEquals(app.getString(R.string.pdf_viewer_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pdfOfAFullPageEndsThere() throws Exception {
        HomeTest.signIn(app);
        // Exactly 13 rows fill one page, so no empty second page may follow and the label must
        // read 1/1.
        for (int i = 0; i < 13; i++) HomeTest.store(app, 60 - i, 40, 300, 2);
        Robolectric.buildActivity(ActivityReport.class).setup().get().onClickSendReport(null);
        PDDocument document = PDDocument.load(AppUtils.getReportFile());
        try {
            assertEquals(1, document.getNumberOfPages());
            assertTrue(new PDFTextStripper().getText(document).contains("1/1"));
        } finally {
            document.close();
        }
    }

    @Test
    public void pdfWithoutPrivacyOpensBilling() {
        HomeTest.store(app, 5, 45, 900, 3);
        File pdf = AppUtils.getReportFile();
        pdf.delete();
        ActivityReport report = Robolectric.buildActivity(ActivityReport.class).setup().get();
        report.onClickSendReport(null);
        // No sign-in means no file at all; the delete above is what makes this check mean
        // something.
        assertFalse(pdf.exists());
        assertEquals(ActivityBilling.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counts bars by walking the chart's own views: child 1 is a group whose first child holds one
     * view per bar, so this breaks if BarChart changes its layout order.
     */
    private static int bars(BarChart chart) {
        return ((ViewGroup) ((ViewGroup) chart.getChildAt(1)).getChildAt(0)).getChildCount();
    }

    @Test
    public void graphsHoldABarPerContractionAndKeepTheTab() {
        for (int i = 0; i < 3; i++) HomeTest.store(app, 30 - i, 40, 300, 2);
        ActivityGraphs graphs = Robolectric.buildActivity(ActivityGraphs.class).setup().get();
        BarChart duration = graphs.findViewById(R.id.graphDuration);
        assertEquals(3, bars(duration));
        assertEquals(3, bars((BarChart) graphs.findViewById(R.id.graphIntensity)));
        // setItems(null) is expected to empty the chart rather than throw.
        duration.setItems(null);
        assertEquals(0, bars(duration));

        // frequencyTab and durationTab are read straight from the activity, so they must stay
        // reachable from this package.
        graphs.frequencyTab.performClick();
        assertEquals(View.GONE, duration.getVisibility());
        assertEquals(View.VISIBLE, graphs.findViewById(R.id.graphFrequency).getVisibility());

        // A second, freshly built activity already shows the frequency graph, so the chosen tab is
        // kept outside the activity instance.
        ActivityGraphs reopened = Robolectric.buildActivity(ActivityGraphs.class).setup().get();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.graphFrequency).getVisibility());
        assertEquals(View.GONE, reopened.findViewById(R.id.graphIntensity).getVisibility());
        reopened.durationTab.performClick();
    }
}
