/*
 * Creates and upgrades the app's SQLite database contrazioni.db at schema version 3, which holds a
 * Contrazioni table plus the Valigie and ValigiaItems tables. SQLiteOpenHelper calls onCreate when
 * the file is new and onUpgrade when the stored version is lower. Both paths end by handing the
 * open database to an optional SchemaCallback so the caller can run further work on it.
 */
package com.norleria.icontrazioni;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContractionDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "contrazioni.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, so each older
	 * version needs a case there, because the default branch returns without changes.
	 */
	private static final int DATABASE_VERSION = 3;
	
	public interface SchemaCallback {
		public void onCreateSchema(SQLiteDatabase db);
	}
	
	/**
	 * May be null, so both onCreate and onUpgrade check it before calling.
	 */
	private SchemaCallback schemaListener;
	
	public ContractionDatabaseHelper(Context context, SchemaCallback schemaListener) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.schemaListener = schemaListener;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		final String CONTRACTIONS_SCHEMA = "CREATE TABLE Contrazioni ("
				+ "  id           INTEGER,"
				+ "  data         DATE,"
				+ "  durata       INTEGER DEFAULT 0,"
				+ "  intensita    INTEGER DEFAULT 0,"
				+ "  frequenza    INTEGER DEFAULT 0,"
				+ " "
				+ "  PRIMARY KEY (id));";

		final String SUITCASES_SCHEMA = "CREATE TABLE Valigie ("
				+ "  id           INTEGER,"
				+ "  nome         TEXT NOT NULL DEFAULT '',"
				+ "  cod_valigia  INTEGER NOT NULL DEFAULT 0,"
				+ " "
				+ "  PRIMARY KEY (id));";

		final String SUITCASE_ITEMS = "CREATE TABLE ValigiaItems ("
				+ "  id_valigia   INTEGER NOT NULL,"
				+ "  position     INTEGER NOT NULL,"
				+ "  descrizione  TEXT NOT NULL DEFAULT '',"
				+ "  cod_articolo INTEGER NOT NULL DEFAULT 0,"
				+ "  checked      INTEGER NOT NULL DEFAULT 0,"
				+ " "
				+ "  PRIMARY KEY (id_valigia, position));";
		
		// The statements run in this order on the database passed in, and ValigiaItems refers to a
		// suitcase only through id_valigia, with no foreign key declared.
		db.execSQL(CONTRACTIONS_SCHEMA);
		db.execSQL(SUITCASES_SCHEMA);
		db.execSQL(SUITCASE_ITEMS);
		
		if (schemaListener != null) {
			schemaListener.onCreateSchema(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion <= oldVersion) {
			return;
		}
		
		// From version 1 both suitcase tables are created, and from version 2 no table is needed.
		// For example, going from 1 to 3 runs case 1 and then the callback. Any other old version
		// returns before the callback.
		switch (oldVersion) {
			case 1: {
					final String SUITCASES_SCHEMA = "CREATE TABLE Valigie ("
							+ "  id           INTEGER,"
							+ "  nome         TEXT NOT NULL DEFAULT '',"
							+ "  cod_valigia  INTEGER NOT NULL DEFAULT 0,"
							+ " "
							+ "  PRIMARY KEY (id));";
	
					final String SUITCASE_ITEMS = "CREATE TABLE ValigiaItems ("
							+ "  id_valigia   INTEGER NOT NULL,"
							+ "  position     INTEGER NOT NULL DEFAULT 0,"
							+ "  descrizione  TEXT NOT NULL DEFAULT '',"
							+ "  cod_articolo INTEGER NOT NULL DEFAULT 0,"
							+ "  checked      INTEGER NOT NULL DEFAULT 0,"
							+ " "
							+ "  PRIMARY KEY (id_valigia, position));";
					
					db.execSQL(SUITCASES_SCHEMA);
					db.execSQL(SUITCASE_ITEMS);
				}
				break;
			
			case 2:
				break;
				
			default:
				return;
		}
		
		// Reached only when upgrading from versions 1 and 2.
		if (schemaListener != null) {
			schemaListener.onCreateSchema(db);
		}
	}

}
