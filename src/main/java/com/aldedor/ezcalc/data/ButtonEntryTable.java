/*
 * Defines the buttonEntries table: its name, its column names and the statement that creates it.
 * onCreate builds the current schema in a new database. onUpgrade walks each version after
 * oldVersion up to newVersion and applies that version's changes. Its only step, version 2, adds
 * the calculator type and pressed color columns. It then gives existing USER1 buttons a pressed
 * color through CalculatorEntryDao and ButtonEntryDao.
 */
package com.aldedor.ezcalc.data;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.aldedor.ezcalc.EZcalcApp;

import java.util.ArrayList;

public final class ButtonEntryTable {
	
	public static final String TABLE_NAME = "buttonEntries";
	
	// Table Create Statements
	// Keypad button table create statement
	private static final String CREATE_BUTTONENTRY_TABLE = "CREATE TABLE "
			+ TABLE_NAME + " ("
			+ ButtonEntryColumns._ID + " INTEGER PRIMARY KEY, "
			+ ButtonEntryColumns.POSITION + " INTEGER, "
			+ ButtonEntryColumns.PRIMARYFUNCTION + " INTEGER, "
			+ ButtonEntryColumns.SECONDARYFUNCTION + " INTEGER, "
			+ ButtonEntryColumns.BUTTONSHAPE + " INTEGER, "
			+ ButtonEntryColumns.BUTTONSTARTCOLOR + " INTEGER, "
			+ ButtonEntryColumns.BUTTONENDCOLOR + " INTEGER, "
			+ ButtonEntryColumns.BUTTONOUTLINECOLOR + " INTEGER, "
			+ ButtonEntryColumns.BUTTONTEXTCOLOR + " INTEGER, "
			+ ButtonEntryColumns.CALCTYPE + " TEXT NOT NULL, "
			+ ButtonEntryColumns.BUTTONPRESSEDCOLOR + " INTEGER" 
			+ ");";

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_BUTTONENTRY_TABLE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		
		// Apply each schema upgrade step in turn
		for (int version = oldVersion + 1; version <= newVersion; version++) {
			switch (version) {
			case 2:
				final int METALRED = 0xffe0a020;

				// Add the calculator type (skin) and pressed color columns to the button entries table
				String ALTER_TBL1 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ButtonEntryColumns.CALCTYPE
						+ " TEXT NOT NULL DEFAULT '" + EZcalcApp.KeypadSkins.USER1.toString() + "';";
				db.execSQL(ALTER_TBL1);
				// This column has no default, so existing rows hold NULL pressed colors until the
				// loop below fills in those of USER1.
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ButtonEntryColumns.BUTTONPRESSEDCOLOR + " INTEGER;");

				CalculatorEntryDao calculatorEntryDao = new CalculatorEntryDao(db);
				
				// Only update the button entries if the calculator is stored in the database (it has the ID)
				long calculatorId = calculatorEntryDao.find(EZcalcApp.KeypadSkins.USER1.toString());
	
				// A result of 0 is taken to mean the calculator is not stored, and the button
				// update is skipped.
				if (calculatorId != 0) {
					ButtonEntryDao buttonEntryDao = new ButtonEntryDao(db);
					// This runs after both ALTER statements, so the select * in getAll already
					// returns the new columns in the order buildButtonEntryFromCursor expects.
					ArrayList<ButtonEntry> buttonEntries = buttonEntryDao.getAll(EZcalcApp.KeypadSkins.USER1.toString());
	
					for (int i = 0; i < buttonEntries.size(); i++) {
						// Give the existing buttons a pressed color
						buttonEntries.get(i).setPressedColor(METALRED);
	
						// Each button is updated in its own transaction. An SQLException is
						// logged, that single update rolls back, and the loop goes on with the
						// next button.
						try {
							db.beginTransaction();
							buttonEntryDao.update(buttonEntries.get(i));
							db.setTransactionSuccessful();
						} catch (SQLException e) {
							Log.e("DataManagerImpl", "Error updating entry (transaction rolled back)", e);
						} finally {
							db.endTransaction();
						}
					}
				}
				break;
			} // end switch
		} // end for 
	}
	
	/**
	 * _ID comes from BaseColumns and serves as the integer primary key in the create statement.
	 */
	public static class ButtonEntryColumns implements BaseColumns {
		public static final String POSITION = "button_position"; 
		public static final String PRIMARYFUNCTION = "primary_function"; 
		public static final String SECONDARYFUNCTION = "secondary_function"; 
		public static final String BUTTONSHAPE = "button_shape";
		public static final String BUTTONSTARTCOLOR = "button_start_color"; 
		public static final String BUTTONENDCOLOR = "button_end_color"; 
		public static final String BUTTONOUTLINECOLOR = "button_outline_color"; 
		public static final String BUTTONTEXTCOLOR = "button_text_color";
		public static final String CALCTYPE = "calculator_type";
		public static final String BUTTONPRESSEDCOLOR = "button_pressed_color";
	}

}
