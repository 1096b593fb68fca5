package com.aldedor.ezcalc.data;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Constant class designed for information hiding of the EquationEntryTable database table.
 * 
 * 
 */
public final class EquationEntryTable {
	
	public static final String TABLE_NAME = "equationEntries";
	/**
	 * All EquationEntryTable table columns
	 *
	 */
	public static class EquationEntryColumns implements BaseColumns {
		public static final String ITEMTYPE = "eq_item_type";
		public static final String INDEX = "eq_index";
		public static final String OPERATOR = "eq_operator";
		public static final String VALUE = "eq_value";
	}
	
	/**
	 * Create the EquationEntryTable table
	 * 
	 * @param db the SQLite database connection
	 */
	public static void onCreate(SQLiteDatabase db) {
		StringBuilder createStrBldr = new StringBuilder();
		createStrBldr.append("CREATE TABLE " + TABLE_NAME + " (");
		// _ID comes from BaseColumns. As INTEGER PRIMARY KEY it is the rowid, so inserts that omit
		// it get ids from 1 up, which the DAO's "0 means none" checks rely on.
		createStrBldr.append(EquationEntryColumns._ID + " INTEGER PRIMARY KEY, ");
		// Only the item type is required; the other columns accept NULL.
		createStrBldr.append(EquationEntryColumns.ITEMTYPE + " TEXT NOT NULL, ");
		createStrBldr.append(EquationEntryColumns.INDEX + " INTEGER, ");
		createStrBldr.append(EquationEntryColumns.OPERATOR + " INTEGER, ");
		createStrBldr.append(EquationEntryColumns.VALUE + " REAL");
		createStrBldr.append(");");
		
		db.execSQL(createStrBldr.toString());
	}
	
	
	/**
	 * Upgrade the EquationEntryTable table based on new version number
	 * 
	 * @param db the SQLite database connection
	 * @param oldVersion the old database version
	 * @param newVersion the new database version
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	
}
