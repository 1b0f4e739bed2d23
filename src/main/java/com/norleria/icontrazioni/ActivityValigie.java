/*
 * Shows the user's packing bags, lets them open one to tick its items, add, rename or remove bags
 * and items through dialogs, and export a PDF checklist to view or send by email. The two lists
 * share one area and only one is visible at a time; whether itemsList is visible is the state that
 * opening, closing, the back key and the PDF export all read. Each change is stored through the
 * app object and the adapters are then rebuilt from what it returns. writePdf lays out pages made
 * by createPage, draws them to one fixed file, and the PDF dialog hands that file on through a
 * FileProvider URI.
 */
package com.norleria.icontrazioni;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cete.dynamicpdf.pageelements.Image;
import com.cete.dynamicpdf.pageelements.Label;
import com.cete.dynamicpdf.pageelements.Line;
import com.cete.dynamicpdf.pageelements.PageNumberingLabel;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ActivityValigie extends AnalyticsActivity {

    /**
     * One fixed name, so each export overwrites the same file; writePdf, the send button and the
     * view button all build the same path from it.
     */
    private static String pdfFileName = "valigie.pdf";

    /**
     * Only one of the two lists is shown at a time; itemsList being VISIBLE means a bag is open.
     */
    private ListView valigieList = null;
    private ListView itemsList = null;
    private View backButton;
    private View savePdfButton;
    /**
     * Footer rows act as "add" buttons: the bag footer creates a bag, the item footer adds an item
     * to the open bag.
     */
    private View valigieFooter = null;
    private View itemsFooter = null;

    /**
     * Loaded once in onCreate and reused by every open and close transition.
     */
    private Animation slideInRight = null;
    private Animation slideOutLeft = null;
    private Animation slideInLeft = null;
    private Animation slideOutRight = null;

    private OBApp app;

    private ValigieAdapter valigieAdapter = null;
    /**
     * Stays null until a bag is opened first; its valigia field is the bag that item edits, item
     * removal and the single-bag PDF act on.
     */
    private ItemsAdapter itemsAdapter = null;

    private Tracker tracker;

    @Override
    public void onBackPressed() {
        // closeValigia returns true only when the item list was showing, so the first back press
        // returns to the bag list and only a later one leaves the screen.
        if (closeValigia()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (OBApp) getApplication();

        setContentView(R.layout.activity_valigie);
        tracker = app.getTracker();

        slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

        app.getFontManager().applyTypeface(findViewById(R.id.content));

        backButton = findViewById(R.id.buttonBack);
        valigieList = (ListView) findViewById(R.id.valigia_list_valigie);
        itemsList = (ListView) findViewById(R.id.valigia_list_oggetti);
        savePdfButton = findViewById(R.id.savePdf);

        // The footer gets its layout params from the list but is not attached here, because
        // addFooterView attaches it; footers are added before any adapter is set, which older
        // platform versions require.
        valigieFooter = LayoutInflater.from(this).inflate(R.layout.footer_valigia, valigieList, false);
        valigieList.addFooterView(valigieFooter);
        itemsFooter = LayoutInflater.from(this).inflate(R.layout.footer_valigia, itemsList, false);
        itemsList.addFooterView(itemsFooter);

        valigieList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        app.getFontManager().applyTypeface(valigieFooter);
        app.getFontManager().applyTypeface(itemsFooter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        savePdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPdfDialog();
            }
        });


        // A tap on a bag row opens it; the footer handles its own clicks through its own listener.
        valigieList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openValigia(position);
            }
        });
        valigieList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // With a footer added, getAdapter returns the platform's wrapping adapter, whose
                // getItem forwards bag positions to ValigieAdapter; returning true consumes the
                // press so no click follows.
                showOptionsDialog((Valigia) valigieList.getAdapter().getItem(position));
                return true;
            }
        });
        valigieFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showValigiaDialog(null);
            }
        });


        itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first row is the header with the bag name: tapping it goes back
                if (position == 0) {
                    closeValigia();
                } else {
                    // Toggles the tick and saves the whole bag at once, then redraws the rows so
                    // the flag icon matches.
                    Valigia.Item item = itemsAdapter.getEntry(position);
                    item.setSelected(!item.isSelected());
                    app.saveValigia(itemsAdapter.getValigia());

                    itemsAdapter.notifyDataSetChanged();
                }
            }
        });
        itemsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // The header row has no options, so the long press is left unconsumed.
                    return false;
                } else {
                    Valigia.Item item = itemsAdapter.getEntry(position);

                    showOptionsDialog(item);
                }
                return true;
            }
        });
        itemsFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This footer is only reachable while a bag is open, so itemsAdapter has already
                // been set.
                showItemDialog(itemsAdapter.valigia, null);
            }
        });

        // getCount treats a null list from the app as empty.
        valigieAdapter = new ValigieAdapter(app.getValigie());

        valigieList.setAdapter(valigieAdapter);

        // The screen starts on the bag list; this visibility is the state read later by
        // openValigia, closeValigia and the PDF export.
        itemsList.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, so returning to the screen counts as a new view of the bag
        // list.
        tracker.setScreenName("bag");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * With null it creates a new bag from the typed name, otherwise it renames the given bag; both
     * paths rebuild the bag list afterwards.
     */
    private void showValigiaDialog(final Valigia valigia) {
        final EditText input = new EditText(this);

        final int hMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        final int vMargin = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(hMargin, vMargin, hMargin, vMargin);
        input.setLayoutParams(lp);
        input.setSingleLine();

        if (valigia != null) {
            input.setText(valigia.getName());
            // Puts the cursor after the existing name so the user can keep typing.
            input.setSelection(input.getText().length());
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(valigia != null ? R.string.valigia_edit : R.string.valigia_new)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty input changes nothing; the dialog still closes, because
                        // AlertDialog buttons dismiss it after the listener runs.
                        if (!TextUtils.isEmpty(input.getText())) {
                            if (valigia != null) {
                                valigia.setName(input.getText().toString());
                                app.saveValigia(valigia);
                            } else {
                                app.createValigia(input.getText().toString());
                            }

                            // A fresh adapter over app.getValigie() shows what was actually
                            // stored, including a newly created bag, instead of patching the old
                            // list.
                            valigieAdapter = new ValigieAdapter(app.getValigie());
                            valigieList.setAdapter(valigieAdapter);

                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        // Asks for the keyboard to open as soon as the dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The view is set on the dialog after create(), so the EditText with its margins becomes
        // the dialog body.
        dialog.setView(input);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                input.setSelection(input.getText().length());
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The keyboard's Done key goes through the same OK handler, so checks and
                    // saving live in one place; getButton works here because this listener can
                    // only fire once the dialog is shown.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    return true;
                }
                return false;
            }
        });

        dialog.show();
    }

    /**
     * valigia is the bag to change; a null item adds a new one, otherwise the given item is
     * relabelled.
     */
    private void showItemDialog(final Valigia valigia, final Valigia.Item item) {
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        final int hMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        final int vMargin = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        lp.setMargins(hMargin, vMargin, hMargin, vMargin);
        input.setLayoutParams(lp);
        input.setSingleLine();

        if (item != null) {
            input.setText(item.getLabel());
        }

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(item != null ? R.string.valigia_item_edit : R.string.valigia_item_new)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(input.getText())) {
                            if (item != null) {
                                item.setLabel(input.getText().toString());
                            } else {
                                // A new item is appended at the end and gets the current item
                                // count as its code. For example, in a bag holding 3 items it is
                                // built with 3.
                                valigia.getItems().add(new Valigia.Item(valigia.getItems().size(), input.getText().toString()));
                            }
                            // Both the edit and the add path save the whole bag.
                            app.saveValigia(valigia);

                            // The bag list is rebuilt too, then the item list is rebuilt over the
                            // same bag object so the new or renamed row shows.
                            valigieAdapter = new ValigieAdapter(app.getValigie());
                            valigieList.setAdapter(valigieAdapter);
                            itemsAdapter = new ItemsAdapter(valigia);
                            itemsList.setAdapter(itemsAdapter);

                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setView(input);

        // The cursor is moved on show, which covers an edited label since no selection is set
        // above.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                input.setSelection(input.getText().length());
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Switches from the bag list to the items of the bag at position; it does nothing and returns
     * false when a bag is already open.
     */
    private boolean openValigia(int position) {

        if (itemsList.getVisibility() != View.VISIBLE) {

            // Read through the list's wrapping adapter, which maps row positions to bags.
            Valigia valigia = (Valigia) valigieList.getAdapter().getItem(position);
            itemsAdapter = new ItemsAdapter(valigia);
            itemsList.setAdapter(itemsAdapter);

            // The bag list slides out left while the item list slides in from the right.
            valigieList.startAnimation(slideOutLeft);
            itemsList.setVisibility(View.VISIBLE);
            itemsList.startAnimation(slideInRight);
            valigieList.setVisibility(View.GONE);

            // The screen name is built from the bag name, so "Summer trip" is reported as
            // "bag_SUMMER_TRIP".
            tracker.setScreenName("bag_" + valigia.getName().toUpperCase().replace(' ', '_'));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

            return true;
        }

        return false;
    }

    /**
     * Reverses openValigia; true means a bag was open and was closed, which onBackPressed and the
     * header row rely on.
     */
    private boolean closeValigia() {
        if (itemsList.getVisibility() == View.VISIBLE) {
            itemsList.startAnimation(slideOutRight);
            valigieList.setVisibility(View.VISIBLE);
            valigieList.startAnimation(slideInLeft);
            itemsList.setVisibility(View.GONE);

            tracker.setScreenName("bag");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            return true;
        }


        return false;
    }

    /**
     * obj must be either a Valigia (a bag) or a Valigia.Item. Anything else
     * fails the cast.
     */
    private void showOptionsDialog(final Object obj) {
        // The menu always has two entries: index 0 edits, index 1 removes.
        String title = null;
        String[] items = null;

        if (obj instanceof Valigia) {
            title = ((Valigia) obj).getName();
            items = new String[]{getString(R.string.valigia_edit), getString(R.string.valigia_remove)};
        } else {
            title = ((Valigia.Item) obj).getLabel();
            items = new String[]{getString(R.string.valigia_item_edit), getString(R.string.valigia_item_remove)};
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Anything other than the first entry is treated as remove.
                        if (which == 0) {
                            if (obj instanceof Valigia) {
                                showValigiaDialog((Valigia) obj);
                            } else {
                                // Item edits always target the bag that is currently open.
                                showItemDialog(itemsAdapter.valigia, (Valigia.Item) obj);
                            }
                        } else {
                            confirmRemove(obj);
                        }
                    }
                })
                .create();

        dialog.show();
    }

    /**
     * Asks for confirmation and on OK removes either a bag or an item of the open bag, then
     * refreshes the affected lists.
     */
    private void confirmRemove(final Object obj) {
        // The bag's name or the item's label is put into the confirmation text.
        final String message = getString(R.string.item_remove,
                obj instanceof Valigia ? ((Valigia) obj).getName() : ((Valigia.Item) obj).getLabel());

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.confirm_action)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseAdapter a = null;
                        ListView list = null;

                        if (obj instanceof Valigia) {
                            // A bag is deleted through the app and the bag list is rebuilt from
                            // what remains.
                            app.deleteValigia((Valigia) obj);
                            valigieAdapter = new ValigieAdapter(app.getValigie());
                            list = valigieList;
                            a = valigieAdapter;
                        } else {
                            // List.remove(Object) takes out the first element equal to obj; the
                            // bag is then saved without it.
                            itemsAdapter.valigia.getItems().remove(obj);
                            app.saveValigia(itemsAdapter.valigia);

                            valigieAdapter = new ValigieAdapter(app.getValigie());

                            // A new adapter over the same bag shows the shortened list.
                            itemsAdapter = new ItemsAdapter(itemsAdapter.valigia);

                            valigieList.setAdapter(valigieAdapter);

                            list = itemsList;
                            a = itemsAdapter;
                        }

                        // Attaches whichever adapter matches the kind of object removed.
                        list.setAdapter(a);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    // Converts a horizontal size in millimetres to A4 page points
    private int toPdfWidth(float mm) {
        // A4 is 595 points across 210 mm and the result is rounded up, so 42 mm gives exactly 119
        // and 13 mm gives 36.83, stored as 37.
        float pw = 595.0F;
        float mmw = 210.0F;
        return (int) Math.ceil((mm * pw) / mmw);
    }

    // Converts a vertical size in millimetres to A4 page points
    private int toPdfHeight(float mm) {
        // A4 is 842 points over 297 mm, rounded up, so 15 mm gives 42.5, stored as 43, and 80 mm
        // gives 226.8, stored as 227.
        float ph = 842.0F;
        float mmh = 297.0F;
        return (int) Math.ceil((mm * ph) / mmh);
    }

    /**
     * Builds one empty A4 portrait page with no margin: a header image across the top, 53 mm tall,
     * a footer image across the bottom, 33 mm tall, a centred title below the header and a page
     * counter near the footer.
     */
    private Page createPage() {
        final float space = 0.0F;
        Page page = new Page(PageSize.A4, PageOrientation.PORTRAIT, space);

        float pageWidth = page.getDimensions().getWidth();
        float pageHeight = page.getDimensions().getHeight();

        // Assets are read again for every page, so a missing asset gives each page an empty image.
        Image header = new Image(readAsset("header_pdf.gif"), 0, 0);
        header.setWidth(pageWidth);
        header.setHeight(toPdfHeight(53));
        // The footer's top is the page height minus 94 points (33 mm), so it ends at the page's
        // bottom edge.
        Image footer = new Image(readAsset("footer_pdf.gif"), 0, pageHeight - toPdfHeight(33));
        footer.setWidth(pageWidth);
        footer.setHeight(toPdfHeight(33));

        Label title = new Label(getString(R.string.valigia_pdf_title), 0, toPdfHeight(58), pageWidth, 100, Font.getHelvetica(), 22, TextAlign.CENTER, createTextColor());
        Label pagesLabel = new Label(getString(R.string.valigia_pdf_pagine), toPdfWidth(155), toPdfHeight(278), toPdfWidth(25), toPdfHeight(6), Font.getHelvetica(), 16, TextAlign.RIGHT, createTextColor());
        // The tokens are filled with the current and total page numbers when the document is
        // drawn, giving text like "2/3".
        PageNumberingLabel pagesNumberingLabel = new PageNumberingLabel("%%CP(1)%%/%%TP(1)%%", toPdfWidth(185), toPdfHeight(278), toPdfWidth(25), toPdfHeight(6), Font.getHelveticaBold(), 16, TextAlign.LEFT, createTextColor());


        page.getElements().add(header);
        page.getElements().add(title);
        page.getElements().add(footer);
        page.getElements().add(pagesLabel);
        page.getElements().add(pagesNumberingLabel);

        return page;
    }

    /**
     * Returns the whole asset as bytes, or an empty array after printing the error when it cannot
     * be opened or read.
     */
    private byte[] readAsset(String filename) {
        try {
            InputStream inputStream = getAssets().open(filename);
            // The buffer is sized from available() and filled with a single read call.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            return buffer;
        } catch (IOException ex) {
            ex.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * Offers send, view and close; send and view both write the PDF first and stop when writing
     * fails.
     */
    private void showPdfDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_pdf_esami, null);

        builder.setView(view);
        final Dialog dialog = builder.create();
        // Must be requested before the dialog is shown to have an effect.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        view.findViewById(R.id.pdf_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // With a bag open only that bag is exported; on the bag list null makes writePdf
                // export every bag.
                Valigia valigia = (itemsList.getVisibility() == View.VISIBLE ?
                        itemsAdapter.valigia : null);
                if (!writePdf(valigia))
                    return;

                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // This MIME type steers the chooser toward mail apps.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_text));
                // getUriForFile needs a FileProvider registered under this authority and covering
                // the external files directory, otherwise it throws.
                Uri uri = FileProvider.getUriForFile(ActivityValigie.this, getApplicationContext().getPackageName() + ".fileprovider",
                        new File(getExternalFilesDir(null) + "/" + pdfFileName));

                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the receiving app read the content URI without any file permission of its
                // own.
                emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(emailIntent);
            }
        });


        view.findViewById(R.id.pdf_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                Valigia valigia = (itemsList.getVisibility() == View.VISIBLE ?
                        itemsAdapter.valigia : null);

                // If writePdf fails it shows a toast and nothing is opened.
                if (!writePdf(valigia))
                    return;

                openPdf(new File(getExternalFilesDir(null) + "/" + pdfFileName));
            }
        });

        view.findViewById(R.id.pdf_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private Color createTextColor() {
        // Components are fractions from 0 to 1; a new color object is made for each element that
        // uses it.
        return new RgbColor(0.17F, .27F, .51F);
    }

    // Writes the given bag, or all bags when null, to the PDF file; false when it could not be
    // written
    private boolean writePdf(Valigia valigia) {
        // Every size is in points, converted from millimetres; with the rounding in toPdfHeight,
        // lh is 43, the top of content is 227 and the last row may start at 681.
        Document document = new Document();
        int lh = toPdfHeight(15);
        int itemIconH = toPdfHeight(17.3F);
        int itemIconW = toPdfHeight(20.8F);
        int itemIconSmallH = toPdfHeight(7.4F);
        int itemIconSmallW = toPdfHeight(7.4F);
        // Both the first and the following pages start their content at the same height.
        int top1 = toPdfHeight(80);
        int top2 = toPdfHeight(80);
        int bottom = toPdfHeight(240);

        // For a single bag a new list is built, so the list returned by the app is never added to.
        List<Valigia> tutteValigie = (valigia == null ? app.getValigie() : new ArrayList<Valigia>());

        if (valigia != null) {
            tutteValigie.add(valigia);
        }

        List<Page> pages = new ArrayList<>();

        Page current = null;
        // y is the running top of the next row on the current page.
        int y = 0;
        Font font = Font.getHelvetica();
        Font fontBold = Font.getHelveticaBold();
        // Cleared by any unticked item in the exported bags; with no items at all the final row
        // stays ticked.
        boolean allSelected = true;

        for (int i = 0; i < tutteValigie.size(); ++i) {
            Valigia v = tutteValigie.get(i);

            // current is null on the first pass, which forces the first page; later a new page
            // starts once y has passed the bottom limit.
            if (y > bottom || current == null) {
                current = createPage();
                pages.add(current);
                y = top1;
            }

            // The title starts 7 mm (20 points) below the row top, to the right of the bag icon.
            Label valigiaTitle = new Label(v.getName(), toPdfWidth(42),
                    y + toPdfHeight(7), current.getDimensions().getWidth() - toPdfWidth(62), toPdfHeight(26),
                    fontBold,
                    22, TextAlign.LEFT, createTextColor());

            current.getElements().add(valigiaTitle);

            Image valigiaIcon = new Image(readAsset("bag_pdf.gif"), toPdfWidth(13), y);
            valigiaIcon.setWidth(itemIconW);
            valigiaIcon.setHeight(itemIconH);

            current.getElements().add(valigiaIcon);

            // The 1-based bag number is printed over the icon, shifted down 20 points.
            Label valigiaNum = new Label("" + (i+1), valigiaIcon.getX(),
                    valigiaIcon.getY() + toPdfHeight(7),
                    valigiaIcon.getWidth(), valigiaIcon.getHeight() - toPdfHeight(7),
                    fontBold,
                    20, TextAlign.CENTER, createTextColor());
            current.getElements().add(valigiaNum);

            // Each bag header takes 74 points (26 mm) before its items.
            y += toPdfHeight(26);

            for (Valigia.Item item : v.getItems()) {

                // The same break check runs before each item, so a row may start at 681 and end at
                // 724, still above the footer that starts at 748.
                if (y > bottom || current == null) {
                    current = createPage();
                    pages.add(current);
                    y = top2;
                }
                // A row is 43 points tall and the 18-point label is centred in it: (43 - 18) / 2 =
                // 12 in integer division.
                Label itemLabel = new Label(item.getLabel(), toPdfWidth(42),
                        y + (lh - toPdfHeight(6)) / 2, current.getDimensions().getWidth() - toPdfWidth(62), toPdfHeight(6),
                        font,
                        20, TextAlign.LEFT, createTextColor());

                current.getElements().add(itemLabel);

                // The underline sits 3 points above the bottom of the row.
                Line line = new Line(toPdfWidth(42),  y + lh - toPdfHeight(1),
                        current.getDimensions().getWidth() - toPdfWidth(22), y + lh - toPdfHeight(1));
                current.getElements().add(line);

                Image itemCheck;

                if (item.isSelected()) {
                    itemCheck = new Image(readAsset("check_on_pdf.gif"), current.getDimensions().getWidth() - toPdfWidth(30), y);
                } else {
                    itemCheck = new Image(readAsset("check_off_pdf.gif"), current.getDimensions().getWidth() - toPdfWidth(30), y);
                    allSelected = false;
                }

                itemCheck.setWidth(itemIconSmallW);
                itemCheck.setHeight(itemIconSmallH);
                // The 21-point check image is centred vertically in the row: (43 - 21) / 2 = 11.
                itemCheck.setY(y + (lh - itemCheck.getHeight()) / 2.0F);

                current.getElements().add(itemCheck);

                y += lh;
            }

            // Leaves one empty row between bags.
            y += lh;
        }

        // The summary row sits at a fixed 624 points (220 mm); a new page is started if content
        // already runs past that point, or if no bag was exported.
        if (y > toPdfHeight(220) || current == null) {
            current = createPage();
            pages.add(current);
        }

        y = toPdfHeight(220);

        // The summary row uses the same layout as an item row, with taller text.
        Label infoLabel = new Label(getString(R.string.valigia_pdf_tutto_pronto), toPdfWidth(42),
                y + (lh - toPdfHeight(8)) / 2, current.getDimensions().getWidth() - toPdfWidth(62), toPdfHeight(8),
                font,
                25, TextAlign.LEFT, createTextColor());

        current.getElements().add(infoLabel);

        Line line = new Line(toPdfWidth(42),  y + lh - toPdfHeight(1),
                current.getDimensions().getWidth() - toPdfWidth(22), y + lh - toPdfHeight(1));
        current.getElements().add(line);

        Image itemCheck;

        // The summary is ticked only when every exported item is ticked.
        if (allSelected) {
            itemCheck = new Image(readAsset("check_on_pdf.gif"), current.getDimensions().getWidth() - toPdfWidth(30), y);
        } else {
            itemCheck = new Image(readAsset("check_off_pdf.gif"), current.getDimensions().getWidth() - toPdfWidth(30), y);
        }

        itemCheck.setWidth(itemIconSmallW);
        itemCheck.setHeight(itemIconSmallH);
        itemCheck.setY(y + (lh - itemCheck.getHeight()) / 2.0F);

        current.getElements().add(itemCheck);

        // Pages are added in the order they were created, which is also the order of the page
        // numbers.
        for (Page page : pages) {
            document.getPages().add(page);
        }

        File file = new File(getExternalFilesDir(null) + "/" + pdfFileName);


        try {
            // Any exception while drawing is shown to the user in a toast and reported as false,
            // so callers do not send or open the file.
            document.draw(file.getAbsolutePath());
            return true;
        } catch (Exception ex) {
            Toast.makeText(ActivityValigie.this, "Error, unable to write to file\n" + ex.getMessage(),
                    Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Opens the PDF in another app, or shows a toast when the file is null or no app can view
     * PDFs.
     */
    public void openPdf(File file) {
        int errorRes = 0;
        if (file != null) {
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider",
                            file), "application/pdf");
            pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Checks first whether any activity can handle the intent, so the viewer-missing case
            // becomes a toast instead of a failed start.
            List<?> list = getPackageManager().queryIntentActivities(pdfIntent, 0);
            if (list.size() > 0) {
                startActivity(pdfIntent);
                return;
            } else {
                errorRes = R.string.pdf_viewer_not_found;
            }
        } else {
            errorRes = R.string.pdf_file_not_found;
        }


        Toast.makeText(this, getString(errorRes),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Row 0 is a header with the bag name, and row n shows item n - 1; a bag with 3 items gives 4
     * rows.
     */
    private class ItemsAdapter extends BaseAdapter {
        Valigia valigia;

        public ItemsAdapter(Valigia valigia) {
            super();
            this.valigia = valigia;
        }

        @Override
        public int getCount() {
            return valigia.getItems().size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are always 0; the click handlers work from positions and never use them.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is not reused.
            View result = LayoutInflater.from(ActivityValigie.this).inflate(R.layout.listitem_checkable, parent, false);
            TextView titleLabel = (TextView) result.findViewById(R.id.listitem_titolo);
            ImageView arrow = (ImageView) result.findViewById(R.id.listitem_previous_arrow);
            ImageView icon = (ImageView) result.findViewById(R.id.listitem_check);


            if (position == 0) {
                titleLabel.setText(getValigia().getName());
                icon.setVisibility(View.GONE);
                arrow.setVisibility(View.GONE);
                // The header row shows only the name, in its own color, with no check or arrow.
                titleLabel.setTextColor(getResources().getColor(R.color.darker_blue));
            } else {
                Valigia.Item item = getEntry(position);

                titleLabel.setText(item.getLabel());
                titleLabel.setTextColor(getResources().getColor(R.color.text_annuncio));
                if (item.isSelected()) {
                    icon.setImageResource(R.drawable.flag);
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setImageResource(0);
                    // INVISIBLE instead of GONE keeps the space, so labels of ticked and unticked
                    // rows line up.
                    icon.setVisibility(View.INVISIBLE);
                }
                arrow.setVisibility(View.INVISIBLE);
            }

            app.getFontManager().applyTypeface(result);

            return result;
        }

        // Position 0 is the header row, so items start at position 1
        public Valigia.Item getEntry(int position) {
            if (position == 0) {
                return null;
            } else {
                return valigia.getItems().get(position - 1);
            }
        }

        public Valigia getValigia() {
            return valigia;
        }
    }

    /**
     * Lists bag names; ids come from each bag's getId.
     */
    private class ValigieAdapter extends BaseAdapter {
        List<Valigia> valigie;

        public ValigieAdapter(List<Valigia> valigie) {
            super();
            this.valigie = valigie;
        }

        @Override
        public int getCount() {
            if (valigie == null) {
                return 0;
            } else {
                return valigie.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return getValigiaAt(position);
        }

        @Override
        public long getItemId(int position) {
            return getValigiaAt(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = LayoutInflater.from(ActivityValigie.this).inflate(R.layout.listitem_next_item, parent, false);
            result.findViewById(R.id.row_vertical_divider).setVisibility(View.GONE);

            TextView titleLabel = (TextView) result.findViewById(R.id.listitem_titolo);
            titleLabel.setText(getValigiaAt(position).getName());
            app.getFontManager().applyTypeface(result);
            return result;
        }

        /**
         * An out-of-range position makes List.get throw IndexOutOfBoundsException.
         */
        public Valigia getValigiaAt(int position) {
            return valigie.get(position);
        }
    }
}
