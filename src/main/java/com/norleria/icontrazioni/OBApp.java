/*
 * Application-wide state built once in onCreate: fonts, tracker, private settings, the profile
 * service, the SQLite helper whose schema callback seeds the default bags, and the popup read from
 * resources. A contraction goes from newContraction through saveCurrentContraction, where it is
 * held only in memory while it runs. It ends in saveCompletedContraction, which inserts the row
 * and clears the in-memory one. Bags and their items sit in two tables joined by id_valigia, and
 * account requests return through answer, which signs in on acceptance.
 */
package com.norleria.icontrazioni;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.analytics.Tracker;
import com.norleria.icontrazioni.service.ProfileService;
import com.norleria.icontrazioni.service.WebServiceClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The application: fonts, tracker, the contraction and bag store, the popup showings and the club
 * account.
 */
public class OBApp extends Application {

	private FontManager fontManager;
	private Tracker tracker;
	private ContractionDatabaseHelper database;
	private ProfileService profileService;
	private SharedPreferences settings;

	/**
	 * The running contraction, until it is completed.
	 */
	private Contraction currentContraction;

	/**
	 * The popup of this start, until the home screen has consumed it.
	 */
	private PopupInfo popupInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		fontManager = new FontManager(this);
		tracker = new Tracker();
		settings = getSharedPreferences("settings.dat", Context.MODE_PRIVATE);
		profileService = new ProfileService(this);
		// Seeds through the database the helper hands over, not through the public overload, which
		// would open one through the helper again.
		database = new ContractionDatabaseHelper(this, new ContractionDatabaseHelper.SchemaCallback() {
			@Override
			public void onCreateSchema(SQLiteDatabase db) {
				seedDefaultValigie(db);
			}
		});

		// An empty popup_url means no popup on this start; a malformed one is printed and likewise
		// leaves popupInfo null.
		try {
			if (getString(R.string.popup_url).length() > 0)
				popupInfo = new PopupInfo(new URL(getString(R.string.popup_url)), getString(R.string.popup_tag));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public FontManager getFontManager() {
		return fontManager;
	}

	public Tracker getTracker() {
		return tracker;
	}

	// Contractions

	/**
	 * A contraction starting now; its frequency is the time since the start of the newest stored
	 * one.
	 */
	public Contraction newContraction() {
		Calendar now = Calendar.getInstance();
		// Reads only stored rows, so a running contraction kept in memory is never the one
		// measured from.
		Contraction last = getLastContraction();
		// Seconds since the newest stored start: one begun at 10:00:00 with now at 10:07:30 gives
		// 450; with nothing stored the frequency is 0.
		int frequency = last == null ? 0
				: (int) ((now.getTimeInMillis() - last.getStartTime().getTimeInMillis()) / 1000L);
		return new Contraction(0, now, 0, frequency, 0, 1);
	}

	public void saveCurrentContraction(Contraction contraction) {
		// Kept only in this field; nothing reaches the database until saveCompletedContraction.
		currentContraction = contraction;
	}

	public Contraction getCurrentContraction() {
		return currentContraction;
	}

	public void saveCompletedContraction(Contraction contraction) {
		// The status is not stored; every row is read back as completed.
		ContentValues values = new ContentValues();
		values.put("data", contraction.getStartTime().getTimeInMillis());
		values.put("durata", contraction.getDuration());
		values.put("intensita", contraction.getIntensity());
		values.put("frequenza", contraction.getFrequency());
		// The insert's row id becomes the contraction's id, and the running contraction is cleared
		// whichever contraction was passed in.
		contraction.setId(database.getWritableDatabase().insert("Contrazioni", null, values));
		currentContraction = null;
	}

	public Contraction getLastContraction() {
		// With the newest-first order of queryContractions, a limit of "1" returns the latest
		// start, with the higher id winning a tie.
		List<Contraction> last = queryContractions("1");
		return last.isEmpty() ? null : last.get(0);
	}

	/**
	 * The stored contractions, newest first.
	 */
	public List<Contraction> getContractions() {
		return queryContractions(null);
	}

	public void deleteContraction(Contraction contraction) {
		database.getWritableDatabase().delete("Contrazioni", "id = ?",
				new String[] { String.valueOf(contraction.getId()) });
	}

	public void deleteAllContractions() {
		database.getWritableDatabase().delete("Contrazioni", null, null);
	}

	private List<Contraction> queryContractions(String limit) {
		List<Contraction> contractions = new ArrayList<Contraction>();
		// A null limit returns every row. Cursor indexes follow the projection (0 id, 1 data, 2
		// durata, 3 frequenza, 4 intensita), matching the order of the Contraction constructor.
		Cursor cursor = database.getReadableDatabase().query("Contrazioni",
				new String[] { "id", "data", "durata", "frequenza", "intensita" }, null, null, null, null,
				"data DESC, id DESC", limit);
		while (cursor.moveToNext()) {
			Calendar start = Calendar.getInstance();
			start.setTimeInMillis(cursor.getLong(1));
			// Status 4 is fixed because only completed contractions are ever inserted.
			contractions.add(new Contraction(cursor.getLong(0), start, cursor.getInt(2), cursor.getInt(3),
					cursor.getInt(4), 4));
		}
		cursor.close();
		return contractions;
	}

	// Account

	public boolean isPremium() {
		// Both this and isPrivacyAccepted report only whether the profile service holds a
		// signed-in account.
		return profileService.isAuthenticated();
	}

	public boolean isPrivacyAccepted() {
		return profileService.isAuthenticated();
	}

	public void submitRegistration(ProfileService.RegistrationData data, ProfileService.ProfileCallback callback) {
		profileService.register(data, answer(data.getEmail(), data.getPassword(), callback));
	}

	public void login(String email, String password, ProfileService.ProfileCallback callback) {
		profileService.login(email, password, answer(email, password, callback));
	}

	public void requestPassword(String email, ProfileService.ProfileCallback callback) {
		// A null email tells answer not to sign in, so an accepted password request leaves the
		// account as it was.
		profileService.rememberPassword(email, answer(null, null, callback));
	}

	/**
	 * Hands the server's answer on: onSuccess() when the server accepted, onFailure(messages) with
	 * its reasons or the connection error otherwise. An accepted login or
	 * registration signs the account in.
	 */
	private WebServiceClient.ResponseCallback answer(final String email, final String password,
			final ProfileService.ProfileCallback callback) {
		return new WebServiceClient.ResponseCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				// A missing "success" reads as false and goes down the failure path.
				if (response.optBoolean("success")) {
					// Signing in comes before callback.onSuccess, so the callback already sees
					// isPremium as true.
					if (email != null)
						profileService.signIn(email, password);
					callback.onSuccess();
					return;
				}
				List<String> messages = new ArrayList<String>();
				JSONArray list = response.optJSONArray("messages");
				// A missing messages array yields an empty list:
				// {"success":false,"messages":["a","b"]} fails with ["a","b"], and
				// {"success":false} fails with [].
				for (int i = 0; list != null && i < list.length(); i++)
					messages.add(list.optString(i));
				callback.onFailure(messages);
			}

			@Override
			public void onError(String error) {
				// A connection error arrives as the only entry of a one-element list.
				callback.onFailure(Collections.singletonList(error));
			}
		};
	}

	public void saveGynecologistEmail(String email) {
		// commit writes synchronously, so the address is saved by the time this returns.
		settings.edit().putString("gynecologist.email", email).commit();
	}

	public String getGynecologistEmail() {
		// Empty when no address was ever saved.
		return settings.getString("gynecologist.email", "");
	}

	// Popup

	/**
	 * The popup of this start while its tag has showings left, else null.
	 */
	public PopupInfo getPopupInfo() {
		// Without a saved count, a tag starts with the popup_showings resource value; at zero or
		// below, the popup is hidden.
		return popupInfo != null && popupShowingsLeft(popupInfo.getTag()) > 0 ? popupInfo : null;
	}

	public void consumePopupInfo() {
		// Clears only this start's popup; the saved countdown is left untouched.
		popupInfo = null;
	}

	public void consumePopupCountdown(String tag) {
		// Reads the count, then writes one less: with popup_showings at 3 the first call stores 2,
		// and a call at 0 stores -1, which still hides it.
		settings.edit().putInt("popup." + tag, popupShowingsLeft(tag) - 1).commit();
	}

	public void resetPopupCountdown(String tag) {
		// A saved 0 hides this tag's popup on every later start as well.
		settings.edit().putInt("popup." + tag, 0).commit();
	}

	private int popupShowingsLeft(String tag) {
		return settings.getInt("popup." + tag, getResources().getInteger(R.integer.popup_showings));
	}

	// Bags

	/**
	 * The bags by id, each with its items by position.
	 */
	public List<Valigia> getValigie() {
		SQLiteDatabase db = database.getReadableDatabase();
		List<Valigia> valigie = new ArrayList<Valigia>();
		Cursor cursor = db.query("Valigie", new String[] { "id", "cod_valigia", "nome" }, null, null, null, null, "id");
		// Runs one item query per bag, ordered by position, so items come back in the order
		// saveValigia wrote them; any non-zero checked value counts as selected.
		while (cursor.moveToNext()) {
			Valigia valigia = new Valigia(cursor.getLong(0), cursor.getInt(1), cursor.getString(2));
			Cursor items = db.query("ValigiaItems", new String[] { "cod_articolo", "descrizione", "checked" },
					"id_valigia = ?", new String[] { String.valueOf(valigia.getId()) }, null, null, "position");
			while (items.moveToNext())
				valigia.getItems().add(new Valigia.Item(items.getInt(0), items.getString(1), items.getInt(2) != 0));
			items.close();
			valigie.add(valigia);
		}
		cursor.close();
		return valigie;
	}

	public void createValigia(String name) {
		// Stores code 0 and no items, so the name is the only content.
		insertValigia(database.getWritableDatabase(), name, 0);
	}

	/**
	 * Stores the bag's name and code and rewrites its items in list order.
	 */
	public void saveValigia(Valigia valigia) {
		SQLiteDatabase db = database.getWritableDatabase();
		String[] id = { String.valueOf(valigia.getId()) };
		// The transaction makes the item delete and reinsert all or nothing, so a failure leaves
		// the old items in place.
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("nome", valigia.getName());
			values.put("cod_valigia", valigia.getCode());
			db.update("Valigie", values, "id = ?", id);
			// Deleting first drops the items removed from the list; positions then restart at 0 in
			// list order.
			db.delete("ValigiaItems", "id_valigia = ?", id);
			List<Valigia.Item> items = valigia.getItems();
			for (int i = 0; i < items.size(); i++)
				insertItem(db, valigia.getId(), i, items.get(i).getLabel(), items.get(i).getCode(), items.get(i).isSelected());
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void deleteValigia(Valigia valigia) {
		SQLiteDatabase db = database.getWritableDatabase();
		String[] id = { String.valueOf(valigia.getId()) };
		// Items go first, by id_valigia, and then the bag row.
		db.delete("ValigiaItems", "id_valigia = ?", id);
		db.delete("Valigie", "id = ?", id);
	}

	/**
	 * Puts the default bags back in place of the stored ones.
	 */
	public void seedDefaultValigie() {
		SQLiteDatabase db = database.getWritableDatabase();
		// The transaction means a failure partway through leaves the stored bags as they were.
		db.beginTransaction();
		try {
			seedDefaultValigie(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The default bags of the resources, numbered from 1 as their items are.
	 */
	private void seedDefaultValigie(SQLiteDatabase db) {
		db.delete("ValigiaItems", null, null);
		db.delete("Valigie", null, null);
		// names and valigie_default_items must line up one to one: entry i of the typed array is
		// the resource id of bag i's item array.
		String[] names = getResources().getStringArray(R.array.valigie_default);
		TypedArray contents = getResources().obtainTypedArray(R.array.valigie_default_items);
		for (int i = 0; i < names.length; i++) {
			// Bag codes run from 1: the second default bag gets code 2, and its third item gets
			// position 2 and code 3.
			long id = insertValigia(db, names[i], i + 1);
			String[] items = getResources().getStringArray(contents.getResourceId(i, 0));
			for (int j = 0; j < items.length; j++)
				insertItem(db, id, j, items[j], j + 1, false);
		}
		// Releases the TypedArray once every resource id has been read.
		contents.recycle();
	}

	private long insertValigia(SQLiteDatabase db, String name, int code) {
		ContentValues values = new ContentValues();
		values.put("nome", name);
		values.put("cod_valigia", code);
		// Returns the new row id, which seedDefaultValigie uses as the items' id_valigia.
		return db.insert("Valigie", null, values);
	}

	private void insertItem(SQLiteDatabase db, long valigiaId, int position, String label, int code, boolean checked) {
		ContentValues values = new ContentValues();
		values.put("id_valigia", valigiaId);
		values.put("position", position);
		values.put("descrizione", label);
		values.put("cod_articolo", code);
		values.put("checked", checked ? 1 : 0);
		db.insert("ValigiaItems", null, values);
	}
}
