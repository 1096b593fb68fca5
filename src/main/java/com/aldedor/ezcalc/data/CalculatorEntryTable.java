/*
 * Creates the calculatorEntries table and migrates it between schema versions. onCreate issues one
 * CREATE TABLE with the full current column set. onUpgrade steps through each version after the
 * old one and applies that version's changes. For version 2 it adds the color and keypad-size
 * columns, then fills them for existing rows through CalculatorEntryDao. Column names come from
 * the nested CalculatorEntryColumns, which the DAO also uses.
 */
package com.aldedor.ezcalc.data;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.provider.BaseColumns;
import android.util.Log;

import com.aldedor.ezcalc.EZcalcApp;
import com.aldedor.ezcalc.EZcalcApp.KeypadSkins;

/**
 * This class defines the CalculatorEntry table schema in SQLite.
 * 
 */
public final class CalculatorEntryTable {

	public static final String TABLE_NAME = "calculatorEntries";
    
    /**
     * Creates the database tables used by the program
     *
     * @param db
     */
    public static void onCreate(SQLiteDatabase db) {
    	//create the table
    	StringBuilder sb = new StringBuilder();
    	sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
    	// INTEGER PRIMARY KEY makes _id an alias of SQLite's rowid, so inserts that omit it get a
    	// new id automatically.
    	sb.append(CalculatorEntryColumns._ID).append(" INTEGER PRIMARY KEY, ");
    	sb.append(CalculatorEntryColumns.CALCTYPE).append(" TEXT NOT NULL, ");
    	sb.append(CalculatorEntryColumns.FRACTIONDIGITS).append(" INTEGER, ");
    	sb.append(CalculatorEntryColumns.TIPPERCENT).append(" INTEGER, ");
    	sb.append(CalculatorEntryColumns.ANGLEMODE).append(" INTEGER, ");
    	sb.append(CalculatorEntryColumns.NUMBASEMODE).append(" INTEGER, ");
    	sb.append(CalculatorEntryColumns.DECIMALMODE).append(" INTEGER, ");
    	sb.append(CalculatorEntryColumns.BACKGROUNDCOLOR).append(" INTEGER, ");
    	sb.append(CalculatorEntryColumns.SECONDFCNCOLOR).append(" INTEGER, ");
    	sb.append(CalculatorEntryColumns.NUMROWS).append(" INTEGER, ");
    	sb.append(CalculatorEntryColumns.NUMCOLS).append(" INTEGER, ");
    	sb.append(CalculatorEntryColumns.DISPLAYCOLOR).append(" INTEGER, ");
    	sb.append(CalculatorEntryColumns.DISPLAYTEXTCOLOR).append(" INTEGER");
    	sb.append(");");
    	db.execSQL(sb.toString());
    }
    
    /**
     * Database upgrade based on old and new versions.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	//iterate through all versions that need to be upgraded
    	for (int i = oldVersion + 1; i <= newVersion; i++) {
    		// Each pass handles one target version. With oldVersion 1 and newVersion 2 only case 2
    		// runs, and with equal versions nothing runs. Versions without a case fall to default
    		// and change nothing.
    		switch (i) {
    			//----------------------- VERSION 2 ---------------------------------
    			case 2:
    				//Add Colors and skin information
    				//add new columns
    				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CalculatorEntryColumns.BACKGROUNDCOLOR + " INTEGER;");
    				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CalculatorEntryColumns.SECONDFCNCOLOR + " INTEGER;");
    				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CalculatorEntryColumns.NUMROWS + " INTEGER;");
    				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CalculatorEntryColumns.NUMCOLS + " INTEGER;");
    				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CalculatorEntryColumns.DISPLAYCOLOR + " INTEGER;");
    				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CalculatorEntryColumns.DISPLAYTEXTCOLOR + " INTEGER;");
    				
    				//update existing entries
    				CalculatorEntryDao calculatorEntryDao = new CalculatorEntryDao(db);
    				
    				// The DAO above is built only after the six ALTERs, because its constructor
    				// compiles an INSERT that names the new columns. These variables live outside
    				// the skin loop and are shared by all its passes.
    				int numRows = 5;
    				int numCols = 5;
    				int backgroundColor = Color.BLACK;
    				int secondFcnColor = Color.WHITE;
    				
    				//color of the display will always be white
    				int displayColor = Color.WHITE;
    				int displayTextColor = Color.BLACK;
    				
    				//iterate through all the predefined skins except the last one
					for (int j = 0; j < KeypadSkins.values().length - 1; j++) {
						KeypadSkins keypadSkin = KeypadSkins.values()[j];
						
						// For USER1 the values are read from the old preference keys, falling back
						// to black, white and 5 by 5. Those keys are then removed with a
						// synchronous commit, so a later run finds only the fallbacks.
						if (j == KeypadSkins.USER1.ordinal()) {
							//user defined keypad so retain existing data
							backgroundColor = EZcalcApp.mPrefs.getInt("EZCALC_USER_BCKGRD_COLOR", Color.BLACK);
							secondFcnColor = EZcalcApp.mPrefs.getInt("EZCALC_USER_2ND_FNC_TEXT_COLOR", Color.WHITE);
							numRows = EZcalcApp.mPrefs.getInt("EZCALC_USER_CALC_ROWS", 5);
							numCols = EZcalcApp.mPrefs.getInt("EZCALC_USER_CALC_COLS", 5);

							//remove existing data
							EZcalcApp.mPrefs.edit()
									.remove("EZCALC_USER_BCKGRD_COLOR")
									.remove("EZCALC_USER_2ND_FNC_TEXT_COLOR")
									.remove("EZCALC_USER_CALC_ROWS")
									.remove("EZCALC_USER_CALC_COLS")
									.commit();
						} else {
							//get the new default skins data
		    				numRows = 5;
		    				// This reset is needed because the variables outlive each pass.
		    				// Without it, values read for USER1 would carry into the skins after
		    				// it.
		    				numCols = 5;
		    				backgroundColor = Color.BLACK;
		    				secondFcnColor = Color.WHITE;
							
							if (j == KeypadSkins.HEX.ordinal()) {
								// HEX and SCIENTIFIC get 8 rows and SIMPLE gets 7. TIP and any
								// other skin keep 5 by 5, and every skin other than USER1 gets a
								// black background and white second-function text.
								numRows = 8;
								
							} else if (j == KeypadSkins.SCIENTIFIC.ordinal()) {
								numRows = 8;
							
							} else if (j == KeypadSkins.SIMPLE.ordinal()) {
								numRows = 7;
							
							} else if (j == KeypadSkins.TIP.ordinal()){
							}
						}
						
						//get the current record for the given general type
						long calcEntryRowId = calculatorEntryDao.find(keypadSkin.getText());
						// Skins with no stored row of that type are skipped; no row is inserted
						// for them.
						if (calcEntryRowId != 0) {
					        CalculatorEntry calculatorEntry = calculatorEntryDao.get(calcEntryRowId);
							if (calculatorEntry != null) {
								//update the entry with default data for skin definition
								calculatorEntry.setCalculatorType(keypadSkin.toString());
								calculatorEntry.setBackgroundColor(backgroundColor);
								calculatorEntry.setSecondFcnColor(secondFcnColor);
								calculatorEntry.setNumRows(numRows);
								calculatorEntry.setNumCols(numCols);
								calculatorEntry.setDisplayColor(displayColor);
								calculatorEntry.setDisplayTextColor(displayTextColor);
								
								// Each entry is updated in its own transaction. On SQLException
								// the error is logged and the transaction ends without being
								// marked successful, so only that update is rolled back and the
								// loop continues with the next skin.
								try {
									db.beginTransaction();
									calculatorEntryDao.update(calculatorEntry);
									db.setTransactionSuccessful();
								} catch (SQLException e) {
									Log.e("DataManagerImpl", "Error updating entry (transaction rolled back)", e);
								} finally {
									db.endTransaction();
								}
							}
						}
					}

					break;
    			//-------------------------------------------------------------------
    			default:
    				break;
    		}
    	}
    }

    /**
     * Database Columns for the CalculatorEntryTable
     */
    public static class CalculatorEntryColumns implements BaseColumns {
    	/**
    	 * These column names are shared by onCreate, onUpgrade and CalculatorEntryDao; _ID comes
    	 * from BaseColumns.
    	 */
    	public static final String CALCTYPE = "calculator_type";
    	public static final String FRACTIONDIGITS = "fraction_digits";
    	public static final String TIPPERCENT = "tip_percent";
    	public static final String ANGLEMODE = "angle_mode";  
    	public static final String NUMBASEMODE = "num_base_mode";
    	public static final String DECIMALMODE = "decimal_mode";
    	public static final String BACKGROUNDCOLOR = "background_color";
    	public static final String SECONDFCNCOLOR = "second_fcn_color";
    	public static final String NUMROWS = "num_rows";
    	public static final String NUMCOLS = "num_cols";
    	public static final String DISPLAYCOLOR = "display_color";
    	public static final String DISPLAYTEXTCOLOR = "display_text_color";
    }
}
