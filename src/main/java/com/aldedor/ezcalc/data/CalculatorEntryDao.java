/*
 * Maps CalculatorEntry objects to rows of the calculatorEntries table and back. Inserts run
 * through one precompiled statement kept per DAO. Updates and deletes use _id where clauses. Reads
 * build entries from cursors whose column order is fixed by a local projection array. The column
 * order in INSERT, the projection and buildCalculatorEntryFromCursor must agree, because values
 * are bound and read by position, not by name.
 */
package com.aldedor.ezcalc.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.aldedor.ezcalc.data.CalculatorEntryTable.CalculatorEntryColumns;

import java.util.ArrayList;

/**
 * DAO implementation that provides the access methods to the CalculatorEntry table
 * This class implements the SQLite specific details.
 * 
 */
public class CalculatorEntryDao implements Dao<CalculatorEntry> {

	/**
	 * The column list puts num_rows and num_cols before display_color and display_text_color,
	 * which differs from the field order of CalculatorEntry. The bind indexes 9 to 12 in save
	 * follow this list, so they must change with it. _id is left out so SQLite assigns it.
	 */
	private static final String INSERT = "insert into " + CalculatorEntryTable.TABLE_NAME +
			"(" + CalculatorEntryColumns.CALCTYPE + ", " + CalculatorEntryColumns.FRACTIONDIGITS + ", " +
			CalculatorEntryColumns.TIPPERCENT + ", " + CalculatorEntryColumns.ANGLEMODE + ", " + 
			CalculatorEntryColumns.NUMBASEMODE + ", " + CalculatorEntryColumns.DECIMALMODE + 
			", " + CalculatorEntryColumns.BACKGROUNDCOLOR + ", " +
			CalculatorEntryColumns.SECONDFCNCOLOR + ", " + CalculatorEntryColumns.NUMROWS +
			", " + CalculatorEntryColumns.NUMCOLS + ", " + CalculatorEntryColumns.DISPLAYCOLOR +
			", " + CalculatorEntryColumns.DISPLAYTEXTCOLOR + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	private SQLiteDatabase db;
	/**
	 * Compiled once in the constructor and reused by every save. Bindings stay on the statement
	 * between executions, so save clears them first.
	 */
	private SQLiteStatement insertStatement;
	
	public CalculatorEntryDao(SQLiteDatabase db) {
		this.db = db;
		// Compiling here needs the table with all twelve listed columns to exist already; SQLite
		// cannot prepare an insert that names an unknown column.
		this.insertStatement = this.db.compileStatement(INSERT);
	}
	
	/**
	 * Returns a Calculator Entry given the passed in calculator entry id
	 * 
	 * @param id of the calculator entry to get
	 * @return CalculatorEntry
	 */
	public CalculatorEntry get(long id) {
		CalculatorEntry calculatorEntry = null;
		
		// Index 0 is _id and indexes 1 to 12 follow the INSERT column order. This is the order
		// buildCalculatorEntryFromCursor reads by position.
		String[] CALCULATORENTRY_COLUMNS = {
				CalculatorEntryColumns._ID, CalculatorEntryColumns.CALCTYPE, CalculatorEntryColumns.FRACTIONDIGITS,
				CalculatorEntryColumns.TIPPERCENT, CalculatorEntryColumns.ANGLEMODE, CalculatorEntryColumns.NUMBASEMODE,
				CalculatorEntryColumns.DECIMALMODE, CalculatorEntryColumns.BACKGROUNDCOLOR, CalculatorEntryColumns.SECONDFCNCOLOR,
				CalculatorEntryColumns.NUMROWS, CalculatorEntryColumns.NUMCOLS, CalculatorEntryColumns.DISPLAYCOLOR,
				CalculatorEntryColumns.DISPLAYTEXTCOLOR };
		String calcID = String.valueOf(id);
		
		// Selects by _id with limit 1. An id with no row gives an empty cursor, so the method
		// returns null.
		Cursor c = db.query(CalculatorEntryTable.TABLE_NAME, CALCULATORENTRY_COLUMNS,
				CalculatorEntryColumns._ID + " = ?",
				new String[] { calcID }, null, null, null, "1");
		
		if (c.moveToFirst()) {
			calculatorEntry = buildCalculatorEntryFromCursor(c);
		}
		if (!c.isClosed()) {
			c.close();
		}

		return calculatorEntry;
	}

	/**
	 * Inserts a new CalculatorEntry in the database
	 * @return the id of the new CalculatorEntry
	 */
	public long save(CalculatorEntry calculatorEntry) {
		this.insertStatement.clearBindings();
		// The type must not be null, because bindString rejects null and the column is declared
		// NOT NULL.
		this.insertStatement.bindString(1, calculatorEntry.getCalculatorType());
		this.insertStatement.bindLong(2, calculatorEntry.getFractionDigits());
		this.insertStatement.bindLong(3, calculatorEntry.getTipPercent());
		this.insertStatement.bindLong(4, calculatorEntry.getAngleMode());
		this.insertStatement.bindLong(5, calculatorEntry.getNumBaseMode());
		this.insertStatement.bindLong(6, calculatorEntry.getDecimalMode());
		// Colors are int ARGB values bound as longs. Color.BLACK, for example, is stored as
		// -16777216 and comes back unchanged through getInt.
		this.insertStatement.bindLong(7, calculatorEntry.getBackgroundColor());
		this.insertStatement.bindLong(8, calculatorEntry.getSecondFcnColor());
		this.insertStatement.bindLong(9, calculatorEntry.getNumRows());
		this.insertStatement.bindLong(10, calculatorEntry.getNumCols());
		this.insertStatement.bindLong(11, calculatorEntry.getDisplayColor());
		this.insertStatement.bindLong(12, calculatorEntry.getDisplayTextColor());
		// Returns the new row id, or -1 if the insert fails. The entry's own id is not set here,
		// so the caller must store the returned id before calling update or delete with that
		// entry.
		return this.insertStatement.executeInsert();
	}

	/**
	 * Updates an existing CalculatorEntry in the database
	 */
	public void update(CalculatorEntry calculatorEntry) {
		// The id only selects the row and is not written. An id with no matching row leaves the
		// table unchanged.
		long calculatorEntryId = calculatorEntry.getId();

		ContentValues values = new ContentValues();
		values.put(CalculatorEntryColumns.CALCTYPE, calculatorEntry.getCalculatorType());
		values.put(CalculatorEntryColumns.FRACTIONDIGITS, calculatorEntry.getFractionDigits());
		values.put(CalculatorEntryColumns.TIPPERCENT, calculatorEntry.getTipPercent());
		values.put(CalculatorEntryColumns.ANGLEMODE, calculatorEntry.getAngleMode());
		values.put(CalculatorEntryColumns.NUMBASEMODE, calculatorEntry.getNumBaseMode());
		values.put(CalculatorEntryColumns.DECIMALMODE, calculatorEntry.getDecimalMode());
		values.put(CalculatorEntryColumns.BACKGROUNDCOLOR, calculatorEntry.getBackgroundColor());
		values.put(CalculatorEntryColumns.SECONDFCNCOLOR, calculatorEntry.getSecondFcnColor());
		values.put(CalculatorEntryColumns.NUMROWS, calculatorEntry.getNumRows());
		values.put(CalculatorEntryColumns.NUMCOLS, calculatorEntry.getNumCols());
		values.put(CalculatorEntryColumns.DISPLAYCOLOR, calculatorEntry.getDisplayColor());
		values.put(CalculatorEntryColumns.DISPLAYTEXTCOLOR, calculatorEntry.getDisplayTextColor());

		db.update(CalculatorEntryTable.TABLE_NAME, values, CalculatorEntryColumns._ID + " = ?",
				new String[] { String.valueOf(calculatorEntryId) });
	}

	/**
	 * Deletes a single CalculatorEntry from the database
	 * @param id to delete
	 */
	public void delete(long id) {
		// Ids of zero or less are skipped. A CalculatorEntry that was never saved still has its
		// default id of -1, so deleting it does nothing.
		if (id > 0) {
			db.delete(CalculatorEntryTable.TABLE_NAME, CalculatorEntryColumns._ID + " = ?",
					new String[] { String.valueOf(id) });
		}
	}

	/**
	 * Deletes a single CalculatorEntry from the database
	 * @param calculatorEntry to delete
	 */
	public void delete(CalculatorEntry calculatorEntry) {
		if (calculatorEntry.getId() > 0) {
			db.delete(CalculatorEntryTable.TABLE_NAME, CalculatorEntryColumns._ID + " = ?",
					new String[] { String.valueOf(calculatorEntry.getId()) });
		}
	}
	
	/**
	 * Deletes all calculator entry records in the database
	 */
	public void deleteAll() {
		// A null where clause makes SQLite delete every row.
		db.delete(CalculatorEntryTable.TABLE_NAME, null, null);
	}

	/**
	 * Returns all calculator entries from the database
	 * @return new list of calculator entries ordered by calculator type
	 */
	public ArrayList<CalculatorEntry> getAll() {
		ArrayList<CalculatorEntry> calculatorEntries = new ArrayList<CalculatorEntry>();

		String[] CALCULATORENTRY_COLUMNS = {
				CalculatorEntryColumns._ID, CalculatorEntryColumns.CALCTYPE, CalculatorEntryColumns.FRACTIONDIGITS,
				CalculatorEntryColumns.TIPPERCENT, CalculatorEntryColumns.ANGLEMODE, CalculatorEntryColumns.NUMBASEMODE,
				CalculatorEntryColumns.DECIMALMODE, CalculatorEntryColumns.BACKGROUNDCOLOR, CalculatorEntryColumns.SECONDFCNCOLOR,
				CalculatorEntryColumns.NUMROWS, CalculatorEntryColumns.NUMCOLS, CalculatorEntryColumns.DISPLAYCOLOR,
				CalculatorEntryColumns.DISPLAYTEXTCOLOR };

		// There is no where clause, so every row is returned, sorted by calculator_type.
		Cursor c = db.query(CalculatorEntryTable.TABLE_NAME, CALCULATORENTRY_COLUMNS, null, null, null, null,
				CalculatorEntryColumns.CALCTYPE, null);
		if (c.moveToFirst()) {
			do {
				CalculatorEntry calculatorEntry = buildCalculatorEntryFromCursor(c);
				if (calculatorEntry != null) {
					calculatorEntries.add(calculatorEntry);
				}
			} while (c.moveToNext());
		}

		if (!c.isClosed()) {
			c.close();
		}

		return calculatorEntries;
	}

	/**
	 * Finds an existing CalculatorEntry in the database given a calculator
	 * type
	 * @param calculatorType to be found
	 * @return returns a CalculatorEntry id. The id may be zero if the type is not found.
	 */
	public long find(String calculatorType) {
		// 0 means not found. Save never supplies _id, and the ids SQLite assigns to such inserts
		// start at 1.
		long calculatorEntryId = 0;

		// The match uses SQL = with the column's default collation, so it is case-sensitive,
		// unlike CalculatorEntry.equals, which ignores the case of the type.
		String statement = "select " + CalculatorEntryColumns._ID + ", " + CalculatorEntryColumns.CALCTYPE +
				" from " + CalculatorEntryTable.TABLE_NAME +
				" where " + CalculatorEntryColumns.CALCTYPE + " = ?" +
				" limit 1";
		Cursor c = db.rawQuery(statement, new String[] { calculatorType });
		if (c.moveToFirst()) {
			calculatorEntryId = c.getLong(0);
		}

		if (!c.isClosed()) {
			c.close();
		}

		return calculatorEntryId;
	}

	/**
	 * Reads by position, so the cursor must come from the projection used in get and getAll. It
	 * returns null only for a null cursor.
	 */
	private CalculatorEntry buildCalculatorEntryFromCursor(Cursor c) {
		CalculatorEntry calculatorEntry = null;

		if (c != null) {
			calculatorEntry = new CalculatorEntry();
			calculatorEntry.setId(c.getLong(0));
			calculatorEntry.setCalculatorType(c.getString(1));
			calculatorEntry.setFractionDigits(c.getInt(2));
			calculatorEntry.setTipPercent(c.getInt(3));
			calculatorEntry.setAngleMode(c.getInt(4));
			calculatorEntry.setNumBaseMode(c.getInt(5));
			calculatorEntry.setDecimalMode(c.getInt(6));
			calculatorEntry.setBackgroundColor(c.getInt(7));
			calculatorEntry.setSecondFcnColor(c.getInt(8));
			calculatorEntry.setNumRows(c.getInt(9));
			calculatorEntry.setNumCols(c.getInt(10));
			calculatorEntry.setDisplayColor(c.getInt(11));
			calculatorEntry.setDisplayTextColor(c.getInt(12));
		}

		return calculatorEntry;
	}
}
