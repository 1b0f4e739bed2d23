/*
 * Shows the stored contractions in a list with running averages, lets the user delete one entry or
 * all of them, and exports them as an A4 PDF that is handed to a PDF viewer. onResume rebuilds the
 * adapter and the averages from the application's contraction list, and each delete path updates
 * the store, the adapter and the averages fragment together. Export runs through
 * onClickSendReport: writePdf lays out pages built by createPage, then openPdf launches a viewer
 * on the written file. Page geometry is written in millimetres and turned into PDF points by
 * scaleX and scaleY.
 */
package com.norleria.icontrazioni;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cete.dynamicpdf.Color;
import com.cete.dynamicpdf.Document;
import com.cete.dynamicpdf.Font;
import com.cete.dynamicpdf.Page;
import com.cete.dynamicpdf.PageOrientation;
import com.cete.dynamicpdf.PageSize;
import com.cete.dynamicpdf.RgbColor;
import com.cete.dynamicpdf.TextAlign;
import com.cete.dynamicpdf.pageelements.Label;
import com.cete.dynamicpdf.pageelements.Line;
import com.cete.dynamicpdf.pageelements.PageNumberingLabel;
import com.cete.dynamicpdf.pageelements.Rectangle;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norleria.icontrazioni.widget.ItemLabelLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityReport extends AnalyticsFragmentActivity {

	private View backButton;
	private ReportAdapter reportAdapter;
	private ListView reportList;
	private boolean dataChanged;

	private FragmentAverages averagesFragment;
	private ItemLabelLayout sendReportBar;
	private Tracker tracker;

    /**
     * Converts millimetres across an A4 page to points, rounding up, because 595 points span 210
     * mm: 16 mm gives ceil(45.33) = 46.
     */
    private int scaleX(float value) {
        // A4 Width - 210 mm
        return (int) Math.ceil(value * 595 / 210);
    }

    /**
     * Converts millimetres down an A4 page to points, rounding up, because 842 points span 297 mm:
     * 45 mm gives ceil(127.58) = 128.
     */
    private int scaleY(float value) {
        // A4 Height - 297 mm
        return (int) Math.ceil(value * 842 / 297);
    }

	private OBApp getApp()
	{
		return (OBApp)getApplication();
	}

	private Color blueColor() {
		return new RgbColor(0.17f, 0.27f, 0.51f);
	}

	private Color whiteColor() { return new RgbColor(1f, 1f, 1f); }

	private Color grayColor() {
		return new RgbColor(0.5f, 0.5f, 0.5f);
	}

	/**
	 * Builds one empty page carrying what every report page repeats: the title and rule at the
	 * top, five grey column headings at 45 mm, and a blue footer band with a caption and page
	 * counter. The heading x positions (36, 65, 96, 128 and 160 mm) line up with the row offsets
	 * writePdf adds to its 36 mm left margin.
	 */
	private Page createPage() {
        Page page = new Page(PageSize.A4, PageOrientation.PORTRAIT, 0f);

        float pageWidth = page.getDimensions().getWidth();

		String reportTitle = getString(R.string.report_title);

		Label title = new Label(reportTitle, scaleX(16), scaleY(25), pageWidth, 100, Font.getHelveticaBold(), 22f, TextAlign.LEFT, blueColor());
		Line line = new Line(scaleX(16), scaleY(38), page.getDimensions()
				.getWidth() - scaleX(16), scaleY(38), scaleY(0.3f));

		Label dataTitle = new Label(
				getString(R.string.report_data),
				scaleX(36), scaleY(45), page.getDimensions().getWidth() - scaleX(62),
				scaleY(6), Font.getHelveticaBold(), 15.0f,
				TextAlign.LEFT, grayColor());
		page.getElements().add(dataTitle);

		Label oraTitle = new Label(
				getString(R.string.report_ora),
				scaleX(65), scaleY(45), page.getDimensions().getWidth() - scaleX(62),
				scaleY(6), Font.getHelveticaBold(), 15.0f,
				TextAlign.LEFT, grayColor());
		page.getElements().add(oraTitle);

		Label durataTitle = new Label(
				getString(R.string.report_durata),
				scaleX(96), scaleY(45), page.getDimensions().getWidth() - scaleX(62),
				scaleY(6), Font.getHelveticaBold(), 15.0f,
				TextAlign.LEFT, grayColor());
		page.getElements().add(durataTitle);

		Label freqTitle = new Label(
				getString(R.string.report_frequenza),
				scaleX(128), scaleY(45), page.getDimensions().getWidth() - scaleX(62),
				scaleY(6), Font.getHelveticaBold(), 15.0f,
				TextAlign.LEFT, grayColor());
		page.getElements().add(freqTitle);

		Label livTitle = new Label(
				getString(R.string.report_livello),
				scaleX(160), scaleY(45), page.getDimensions().getWidth() - scaleX(62),
				scaleY(6), Font.getHelveticaBold(), 15.0f,
				TextAlign.LEFT, grayColor());
		page.getElements().add(livTitle);

		// Footer: page caption + current/total page number
		String pageLabel = getString(R.string.valigia_pdf_pagine);
		Label lblPages = new Label(pageLabel, scaleX(155),
				scaleY(278), scaleX(25), scaleY(6), Font.getHelvetica(), 16f,
				TextAlign.RIGHT, whiteColor());

        // The band covers the bottom 30 mm (from 267 mm down). The caption and counter at 278 mm
        // sit inside it, which is why their text is white.
        Rectangle rectangle = new Rectangle(0, page.getDimensions().getHeight() - scaleY(30), page.getDimensions()
                .getWidth(), scaleY(30));
        rectangle.setFillColor(blueColor());

        // The CP and TP tokens are filled in by the PDF library at draw time with the current and
        // total page numbers, so the count is right even though pages are built one at a time.
        PageNumberingLabel lblPage = new PageNumberingLabel("%%CP(1)%%/%%TP(1)%%", scaleX(185), scaleY(278),
				scaleX(25), scaleY(6), Font.getHelveticaBold(), 16f, TextAlign.LEFT,
				whiteColor());

		// The rectangle is added before the two footer labels so they come after the band they sit
		// on.
		page.getElements().add(line);
		page.getElements().add(title);
        page.getElements().add(rectangle);
		page.getElements().add(lblPages);
		page.getElements().add(lblPage);

		return page;
	}

    /**
     * Lays the contractions out one row each, in list order, and writes the document to the report
     * file. With an empty list no page is created and a document with no pages is drawn. Returns
     * false, after a toast, when the file could not be written.
     */
    private boolean writePdf(List<Contraction> reports) {
        Document doc = new Document();

        // Top of the first row on each page
        int pageTopMargin = scaleY(50);
        // With these values a page holds 13 rows. y starts at 142 points and grows by 43 per row.
        // It first passes the limit of 681 after the 13th row, at 701, because the check runs
        // after a row is placed.
        int pageLength = scaleY(240);
        int entryHeight = scaleY(15);
        float rowLeftMargin = scaleX(36);

        // y is the top of the next row, in points from the page top.
        int y = 0;
        Page page = null;
        List<Page> pages = new ArrayList<>();
        Font font = Font.getHelvetica();

        for (int i=0; i<reports.size(); i++) {
            Contraction c = reports.get(i);
            // start a new page  if we reached the
            // end of the current one
            // or if we didn't create any page yet.
            if (y > pageLength || page == null)
            {
                page = createPage();
                pages.add(page);
                y = pageTopMargin;
            }

            Label lblDay = new Label(
                    AppUtils.formatDate(c.getStartTime()),
                    rowLeftMargin, y + scaleY(7), page.getDimensions().getWidth() - scaleX(62),
                    entryHeight, font, 15.0f,
                    TextAlign.LEFT, grayColor());
            page.getElements().add(lblDay);

            Label lblTime = new Label(
                    AppUtils.formatTime(c.getStartTime()),
                    rowLeftMargin + scaleX(29), y + scaleY(7), page.getDimensions().getWidth() - scaleX(62),
                    entryHeight, font, 15.0f,
                    TextAlign.LEFT, grayColor());
            page.getElements().add(lblTime);

            Label lblDuration = new Label(
                    c.getDuration() + "",
                    rowLeftMargin + scaleX(60), y + scaleY(7), page.getDimensions().getWidth() - scaleX(62),
                    entryHeight, font, 15.0f,
                    TextAlign.LEFT, grayColor());
            page.getElements().add(lblDuration);

            // Formats the frequency, taken as seconds, as hh:mm:ss with two-digit zero padding:
            // 3725 gives 01:02:05. Hours are not wrapped, so 100 hours or more prints three
            // digits.
            String s = (c.getFrequency() % 60 < 10 ? "0" : "") + (c.getFrequency() % 60);
            String m = ((c.getFrequency() / 60) % 60 < 10 ? "0" : "") + ((c.getFrequency() / 60) % 60);
            String h = (c.getFrequency() / 3600 < 10 ? "0" : "") + (c.getFrequency() / 3600);
            Label lblFrequency = new Label(
                    h + ":" + m + ":" + s,
                    rowLeftMargin + scaleX(92), y + scaleY(7), page.getDimensions().getWidth() - scaleX(62),
                    entryHeight, font, 15.0f,
                    TextAlign.LEFT, grayColor());
            page.getElements().add(lblFrequency);

            Label lblLevel = new Label(
                    c.getIntensity() + "",
                    rowLeftMargin+ scaleX(124), y + scaleY(7), page.getDimensions().getWidth() - scaleX(62),
                    entryHeight, font, 15.0f,
                    TextAlign.LEFT, grayColor());
            page.getElements().add(lblLevel);


            // y moves to the row's bottom, where the separator line is drawn, and that bottom
            // becomes the top of the next row.
            y+=entryHeight;
            Line line = new Line(rowLeftMargin , y, page.getDimensions()
                    .getWidth() - scaleX(22), y, scaleY(0.3f));
            page.getElements().add(line);

            // start a new page if we reached the end of available space and another row follows.
            if ((y > pageLength || page == null) && i < reports.size() - 1)
            {
                page = createPage();
                pages.add(page);
                y = pageTopMargin;
            }

            // for the last entry, if we didn't finish a page,
            // consider adding the last one to the pages collection.
            if (i == reports.size() - 1 && pages.isEmpty())
            {
                pages.add(page);
            }

		}

        for(Page _page : pages)
        {
            doc.getPages().add(_page);
        }

		// Call the "draw" method on the "doc" object.
        File f = AppUtils.getReportFile();
		try {
            doc.draw(f.getAbsolutePath());
            return true;
		} catch (Exception e) {
			// Any exception while drawing becomes a toast with its message and a false result, so
			// callers only need to check the boolean.
			Toast.makeText(this, "Error, unable to write to file\n" + e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
    }

    /**
     * Builds a view intent with a file URI and the PDF MIME type, then asks the package manager
     * whether any activity can handle it. If none can, or if f is null, only a toast is shown.
     */
    public void openPdf(File f) {

		Intent intent = null;
        if (f != null){
			intent = new Intent(Intent.ACTION_VIEW).setDataAndType(
					Uri.fromFile(f), "application/pdf");

			final PackageManager packageManager = getPackageManager();
			List<ResolveInfo> list = packageManager.queryIntentActivities(
					intent, 0);
			if (list.size() > 0)
				startActivity(intent);
			else {
				Toast.makeText(this, getString(R.string.pdf_viewer_not_found), Toast.LENGTH_LONG).show();

			}

		} else
			Toast.makeText(this, getString(R.string.pdf_file_not_found), Toast.LENGTH_LONG).show();

	}


	/**
	 * Plays the slide-to-the-right pair, the mirror of the slide-in started in onCreate.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Replaces the adapter with a new one over the app's current list and recomputes the averages
	 * from that same list, so both views match the store.
	 */
	private void refreshReport() {
		List<Contraction> contractions = getApp().getContractions();
		reportAdapter = new ReportAdapter(this, contractions);
		reportList.setAdapter(reportAdapter);

		averagesFragment.updateAverages(contractions);
	}

	/**
	 * Does nothing when the list is empty. Otherwise it asks for confirmation first; on OK the
	 * store is emptied, then the adapter, and the averages are recomputed from the now empty
	 * store.
	 */
	public void onClickClear(View view) {
		if (reportAdapter.isEmpty())
			return;
        new AlertDialog.Builder(this).setTitle(R.string.confirm_action).setMessage(R.string.are_you_sure_clear_reports).setPositiveButton(
                android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						OBApp app = getApp();
                        app.deleteAllContractions();
                        reportAdapter.clear();
                        reportAdapter.notifyDataSetChanged();
                        averagesFragment.updateAverages(app.getContractions());
                        dataChanged = true;
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	public void onClickSendReport(View view) {
		if (!getApp().isPrivacyAccepted()) {
			startActivity(new Intent(this, ActivityBilling.class));
			return;
		}

		// The file is written before openPdf so the viewer receives this export; a failed write
		// opens nothing.
		if (!writePdf(getApp().getContractions()))
			return;
        openPdf(AppUtils.getReportFile());

        // The tracker keeps this screen name until onResume sets "report" again.
        tracker.setScreenName("report_download");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        com.appsflyer.c_2.a(this, "OPEN_PREMIUM_FUNCTION", TrackingConstants.EVENT_VALUE);
	}
	
	/**
	 * averagesFragment comes from the layout set just above, so it can be looked up and updated at
	 * once. No list adapter is set here; onResume calls refreshReport, which creates it before the
	 * user can tap clear.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report);
		OBApp app = (OBApp)getApplication();
		app.getFontManager().applyTypeface(findViewById(R.id.content));

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		tracker = app.getTracker();

		backButton = findViewById(R.id.buttonBack);
		averagesFragment = (FragmentAverages)getSupportFragmentManager().findFragmentById(R.id.fragmentAverages);
		dataChanged = false;
		averagesFragment.updateAverages(getApp().getContractions());

		reportList = (ListView)findViewById(R.id.reportList);
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// A long press offers to delete that one entry. Returning true consumes the press, so the
		// registered context menu does not also open.
		reportList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Contraction contractionToRemove = reportAdapter.getItem(position);
                new AlertDialog.Builder(ActivityReport.this).setTitle(R.string.confirm_action)
								.setMessage(getResources().getString(R.string.delete_entry) + " "
										+ AppUtils.formatDate(contractionToRemove.getStartTime()) + " " + AppUtils.formatTime(contractionToRemove.getStartTime()))
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										// The entry leaves both the adapter and the store, then
										// refreshReport rebuilds the adapter from the store, so
										// the list shown matches the store.
										reportAdapter.remove(contractionToRemove);
										reportAdapter.notifyDataSetChanged();
										dataChanged = true;
										getApp().deleteContraction(contractionToRemove);
										refreshReport();
									}
								}).setNegativeButton(android.R.string.cancel, null).show();

				return true;
            }
        });

		registerForContextMenu(reportList);

        // The whole bar, not only its label, starts the export.
        sendReportBar = new ItemLabelLayout(getApplicationContext(), (TextView) findViewById(R.id.tvSendReportTitle), Gravity.CENTER, getResources().getColor(R.color.dark_blue));
        sendReportBar.setOnClickListenerAllBar(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSendReport(view);
            }
        });
        sendReportBar.setTextPadding(0, 5, 0, 5);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reloading here makes entries added or removed on other screens show up each time this screen
	 * returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		tracker.setScreenName("report");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		refreshReport();
	}

}
