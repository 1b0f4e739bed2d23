/*
 * Robolectric tests of the bag checklist screen ActivityValigie and of what it stores through
 * OBApp. They cover the default bags of a fresh database and the upgrade of a version 1 database.
 * They add, rename, check and remove bags and items through dialogs, and export all bags or the
 * open one to PDF. The helpers drive the screen as a user would, by footer clicks, long presses
 * with an option list and name prompts. app.onCreate() is called again before some checks, so
 * those run after the application's start-up path.
 */
package com.norleria.icontrazioni;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;


import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ValigieTest {

    private OBApp app;
    /**
     * Set by open() together with bags and items; tests that never call open() leave all three
     * null.
     */
    private ActivityValigie screen;
    private ListView bags;
    private ListView items;

    @Before
    public void setUp() {
        app = (OBApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Both lists live on the same screen; the test moves between them by clicking rows and checks
     * which one is visible.
     */
    private void open() {
        screen = Robolectric.buildActivity(ActivityValigie.class).setup().get();
        bags = screen.findViewById(R.id.valigia_list_valigie);
        items = screen.findViewById(R.id.valigia_list_oggetti);
    }

    /**
     * Depth-first search for the first EditText in the view tree; gives null when the tree holds
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** Types the text into the open name dialog and presses OK. */
    private void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt's input is found by searching the dialog window's views rather than by id.
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the OK click run before the caller checks the
        // store.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickFooter(ListView list) {
        // The footer is the adapter's last position; its row is built through getView and clicked,
        // which starts the add prompt.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    /** Long-presses a row and picks an option (0 edit, 1 remove). */
    private void longPress(ListView list, int position, int option) {
        // The listener is called directly with a null view; the option list is then the newest
        // alert dialog, and its item gets the click.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Valigia bag(String name) {
        // Linear search by exact name; null when nothing matches, which the removal check at the
        // end relies on.
        for (Valigia v : app.getValigie()) if (v.getName().equals(name)) return v;
        return null;
    }

    @Test
    public void freshDatabaseHoldsTheDefaultBags() {
        // The resource array holds the default bag names in order; the first bag is expected to
        // have code 1 and to start with the first entry of valigia_mamma.
        String[] names = app.getResources().getStringArray(R.array.valigie_default);
        List<Valigia> stored = app.getValigie();
        assertEquals(names.length, stored.size());
        assertEquals(names[0], stored.get(0).getName());
        assertEquals(1, stored.get(0).getCode());
        assertEquals(app.getResources().getStringArray(R.array.valigia_mamma)[0], stored.get(0).getItems().get(0).getLabel());
    }

    @Test
    public void versionOneDatabaseGetsTheBagTablesOnUpgrade() {
        File path = app.getDatabasePath("contrazioni.db");
        // The database folder may not exist yet, so it is created before SQLite opens the file.
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Only the Contrazioni table exists at version 1; the row's durata of 42 must come back as
        // the contraction's duration after the upgrade.
        old.execSQL("CREATE TABLE Contrazioni (id INTEGER, data DATE, durata INTEGER DEFAULT 0, intensita INTEGER DEFAULT 0, frequenza INTEGER DEFAULT 0, PRIMARY KEY (id))");
        old.execSQL("INSERT INTO Contrazioni (data, durata, intensita, frequenza) VALUES (1000, 42, 3, 0)");
        // setVersion writes the file's user_version, the number an open helper compares against
        // its own to decide on an upgrade.
        old.setVersion(1);
        old.close();

        app.onCreate();
        assertEquals(app.getResources().getStringArray(R.array.valigie_default).length, app.getValigie().size());
        assertEquals(42, app.getContractions().get(0).getDuration());
    }

    @Test
    public void addRenameCheckAndRemoveReachTheStore() {
        open();
        int before = app.getValigie().size();
        clickFooter(bags);
        // An empty name must add nothing, so the count stays at before.
        answer("");
        assertEquals(before, app.getValigie().size());
        clickFooter(bags);
        answer("Papà");
        assertNotNull(bag("Papà"));

        // The new bag was appended after the existing ones, so it sits at index before; option 0
        // renames it.
        longPress(bags, before, 0);
        answer("Papà e nonni");
        // A rename updates the bag in place, so the count stays at before + 1.
        assertEquals(before + 1, app.getValigie().size());

        bags.performItemClick(null, before, 0);
        assertEquals(View.VISIBLE, items.getVisibility());
        clickFooter(items);
        answer("Caricabatterie");
        clickFooter(items);
        answer("Snack");
        // Item rows start at position 1, because position 0 is the row that leads back to the bags
        // (clicked further down); so position 2 is Snack, the second item.
        items.performItemClick(null, 2, 0);
        longPress(items, 1, 0);
        // Renaming Caricabatterie at position 1 to an empty name must leave its label unchanged.
        answer("");

        app.onCreate();
        Valigia stored = bag("Papà e nonni");
        assertEquals(2, stored.getItems().size());
        assertEquals("Caricabatterie", stored.getItems().get(0).getLabel());
        // Only Snack was clicked, so only it is checked.
        assertTrue(stored.getItems().get(1).isSelected());
        assertFalse(stored.getItems().get(0).isSelected());

        // Option 1 removes Caricabatterie, but only after a confirm dialog, whose OK is pressed
        // next; Snack then becomes the first item.
        longPress(items, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Snack", bag("Papà e nonni").getItems().get(0).getLabel());

        items.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, bags.getVisibility());
        // The bag list has no leading row, so before is still the index of the added bag.
        longPress(bags, before, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(bag("Papà e nonni"));
        assertEquals(before, app.getValigie().size());
    }

    /**
     * Presses the save button, then one of the two buttons of the chooser dialog, and reads back
     * valigie.pdf from the app's external files folder; which bags end up in it is checked by the
     * caller.
     */
    private String pdfText(int button) throws Exception {
        screen.findViewById(R.id.savePdf).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        PDDocument document = PDDocument.load(new File(screen.getExternalFilesDir(null), "valigie.pdf"));
        try {
            // PDFTextStripper returns the text of all pages as one string, so the checks are plain
            // substring searches.
            return new PDFTextStripper().getText(document);
        } finally {
            document.close();
        }
    }

    @Test
    public void pdfHoldsEveryBagOrTheOpenOne() throws Exception {
        open();
        String all = pdfText(R.id.pdf_view);
        for (Valigia v : app.getValigie()) {
            assertTrue(all.contains(v.getName()));
            for (Valigia.Item item : v.getItems()) assertTrue(all.contains(item.getLabel()));
        }

        // Opens the second bag (position 1) before exporting, so the file is expected to list its
        // items and not the first bag's.
        bags.performItemClick(null, 1, 0);
        String one = pdfText(R.id.pdf_send);
        List<Valigia> stored = app.getValigie();
        assertTrue(one.contains(stored.get(1).getItems().get(0).getLabel()));
        // This only holds while the first bag's first item label does not also appear in the
        // second bag.
        assertFalse(one.contains(stored.get(0).getItems().get(0).getLabel()));
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The file is shared as a content URI rather than a file path, since Android refuses to
        // hand file URIs to other apps.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }
}
