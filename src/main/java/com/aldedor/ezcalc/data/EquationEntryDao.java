/*
 * Reads and writes rows of the equation table on the SQLiteDatabase given at construction. The
 * table holds several kinds of records told apart by the item type column, including a Memory row
 * read and removed by its own methods. getAllItems and deleteAllItems work on one kind, while
 * getAll and deleteAll span the whole table. Inserts reuse one statement compiled in the
 * constructor. Reads build queries, turn each cursor row into an EquationEntry through
 * buildEquationEntryFromCursor, and close the cursor before returning.
 */
package com.aldedor.ezcalc.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/**
 * Equation Entries Data Access Object
 * 
 *
 */
public class EquationEntryDao implements Dao<EquationEntry> {

	private SQLiteDatabase db;
	/**
	 * Compiled once against db and reused by every save, so the DAO must be rebuilt when the
	 * connection changes.
	 */
	private SQLiteStatement insertStatement;
	
	private static final String INSERT = "insert into " + EquationEntryTable.TABLE_NAME 
			+ "("
			+ EquationEntryTable.EquationEntryColumns.ITEMTYPE + ", "
			+ EquationEntryTable.EquationEntryColumns.INDEX + ", "
			+ EquationEntryTable.EquationEntryColumns.OPERATOR + ", "
			+ EquationEntryTable.EquationEntryColumns.VALUE
			+ ") values (?, ?, ?, ?)";

	
	public EquationEntryDao(SQLiteDatabase db) {
		this.db = db;
		this.insertStatement = this.db.compileStatement(INSERT);
	}
	
	@Override
	public long save(EquationEntry entry) {
		// Clearing first drops the values bound by the previous save. bindString throws
		// IllegalArgumentException on null, so the item type must be set. The id is not bound, so
		// SQLite assigns a new one, which executeInsert returns.
		this.insertStatement.clearBindings();
		this.insertStatement.bindString(1, entry.getItemType());
		this.insertStatement.bindLong(2, entry.getIndex());
		this.insertStatement.bindLong(3, entry.getOperator());
		this.insertStatement.bindDouble(4, entry.getValue());
		return this.insertStatement.executeInsert();
	}

	@Override
	public void deleteAll() {
		// A null where clause removes every row, whatever its item type.
		this.db.delete(EquationEntryTable.TABLE_NAME, null, null);
	}

	/**
	 * Get value from the first stored memory entry.
	 * 
	 * @return value of memory entry, or NaN if none is stored
	 */
	public double getMemoryValue() {
		double value = Double.NaN;
		
		String[] params = new String[] { "Memory" };
		String qryLimit = "1";
		
		final String sqlQuery = "select "
				+ EquationEntryTable.EquationEntryColumns._ID + ", "
				+ EquationEntryTable.EquationEntryColumns.VALUE
				+ " from " + EquationEntryTable.TABLE_NAME
				+ " where "
				+ EquationEntryTable.EquationEntryColumns.ITEMTYPE + " = ?"
				+ " limit " + qryLimit;
		
		Cursor c = this.db.rawQuery(sqlQuery, params);
		
		if (c.moveToFirst()) {
			// Column 1 is the value, because the query selects _ID then VALUE; there is no order
			// by, so if several Memory rows exist, any one of them may be read.
			value = c.getDouble(1);
		}
		if (!c.isClosed()) {
			c.close();
		}
		
		return value;
	}
	
	/**
	 * Delete memory value equation entry
	 */
	public void deleteMemoryValue() {
		// find returns 0 when no Memory row exists; at most one Memory row is removed per call.
		long id = find("Memory");
		if (id != 0)
		{
			delete(id);
		}
	}
	
	/**
	 * Delete all rows of a specific item type
	 * 
	 * @param itemType type of items to delete
	 */
	public void deleteAllItems(String itemType) {		
		String whereClause = EquationEntryTable.EquationEntryColumns.ITEMTYPE + " = ?";
		String[] whereArgs = new String[] { itemType };
		// Rows of other item types are untouched, and an item type with no rows deletes nothing.
		this.db.delete(EquationEntryTable.TABLE_NAME, whereClause, whereArgs);
	}

	/**
	 * Get all database rows of a specific item type
	 * 
	 * @param itemType type of item to get
	 * @return ArrayList<EquationEntry> containing all records of specified item type
	 */
	public ArrayList<EquationEntry> getAllItems(String itemType) {
		ArrayList<EquationEntry> entries = new ArrayList<EquationEntry>();
		SQLiteDatabase sqlDb = this.db;
		String[] columns = new String[] { EquationEntryTable.EquationEntryColumns._ID,
										  EquationEntryTable.EquationEntryColumns.ITEMTYPE,
										  EquationEntryTable.EquationEntryColumns.INDEX,
										  EquationEntryTable.EquationEntryColumns.OPERATOR,
										  EquationEntryTable.EquationEntryColumns.VALUE };
		String whereClause = EquationEntryTable.EquationEntryColumns.ITEMTYPE + " = ?";
		String[] whereArgs = new String[] { itemType };
		// Sorted by the index column ascending, so the list follows stored positions rather than
		// insertion order.
		String orderBy = EquationEntryTable.EquationEntryColumns.INDEX;
		String groupBy = null;
		String having = null;
		String limit = null;
		Cursor c = sqlDb.query(EquationEntryTable.TABLE_NAME, columns, whereClause, whereArgs, groupBy, having, orderBy, limit);
		
		// moveToFirst is false on an empty result, which gives an empty list rather than null.
		if (c.moveToFirst()) {
			do {
				EquationEntry entry = buildEquationEntryFromCursor(c);
				if (entry != null) {
					entries.add(entry);
				}
			} while (c.moveToNext());
		}
		if (!c.isClosed()) {
			c.close();
		}
		return entries;
	}	
	
	@Override
	public void update(EquationEntry entry) {
		long rowId = entry.getId();
		
		ContentValues values = new ContentValues();
		values.put(EquationEntryTable.EquationEntryColumns.ITEMTYPE, entry.getItemType());
		values.put(EquationEntryTable.EquationEntryColumns.INDEX, entry.getIndex());
		values.put(EquationEntryTable.EquationEntryColumns.OPERATOR, entry.getOperator());
		values.put(EquationEntryTable.EquationEntryColumns.VALUE, entry.getValue());
		
		String whereClause = EquationEntryTable.EquationEntryColumns._ID + " = ?";
		String[] whereArgs = new String[] { String.valueOf(rowId) };
		
		// The where clause matches on id alone, so all four data columns are overwritten; an id
		// with no row leaves the table unchanged.
		this.db.update(EquationEntryTable.TABLE_NAME, values, whereClause, whereArgs);
	}

	@Override
	public void delete(EquationEntry entry) {
		// Ids of 0 or below, such as the -1 of an unsaved entry, are skipped without touching the
		// database.
		if (entry.getId() > 0) {
			String whereClause = EquationEntryTable.EquationEntryColumns._ID + " = ?";
			String[] whereArgs = new String[] { String.valueOf(entry.getId()) };		
			this.db.delete(EquationEntryTable.TABLE_NAME, whereClause, whereArgs);
		}
	}
	
	@Override
	public void delete(long id) {
		if (id > 0) {
			String whereClause = EquationEntryTable.EquationEntryColumns._ID + " = ?";
			String[] whereArgs = new String[] { String.valueOf(id) };		
			this.db.delete(EquationEntryTable.TABLE_NAME, whereClause, whereArgs);
		}
	}

	@Override
	public EquationEntry get(long id) {

		EquationEntry entry = null;
		SQLiteDatabase sqlDb = this.db;
		String[] columns = new String[] { EquationEntryTable.EquationEntryColumns._ID,
										  EquationEntryTable.EquationEntryColumns.ITEMTYPE,
										  EquationEntryTable.EquationEntryColumns.INDEX,
										  EquationEntryTable.EquationEntryColumns.OPERATOR,
										  EquationEntryTable.EquationEntryColumns.VALUE };
		String whereClause = EquationEntryTable.EquationEntryColumns._ID + " = ?";
		String[] whereArgs = new String[] { String.valueOf(id) };
		String orderBy = null;
		String groupBy = null;
		String having = null;
		// Limit 1 suits a primary-key lookup; a missing id leaves entry null.
		String limit = "1";
		Cursor c = sqlDb.query(EquationEntryTable.TABLE_NAME, columns, whereClause, whereArgs, groupBy, having, orderBy, limit);
		
		if (c.moveToFirst()) {
			entry = buildEquationEntryFromCursor(c);
		}
		if (!c.isClosed()) {
			c.close();
		}
		return entry;
	}

	@Override
	public ArrayList<EquationEntry> getAll() {
		ArrayList<EquationEntry> entries = new ArrayList<EquationEntry>();
		SQLiteDatabase sqlDb = this.db;
		String[] columns = new String[] { EquationEntryTable.EquationEntryColumns._ID,
										  EquationEntryTable.EquationEntryColumns.ITEMTYPE,
										  EquationEntryTable.EquationEntryColumns.INDEX,
										  EquationEntryTable.EquationEntryColumns.OPERATOR,
										  EquationEntryTable.EquationEntryColumns.VALUE };
		String whereClause = null;
		String[] whereArgs = null;
		// All item types come back in one list ordered only by index, so entries of different
		// types with equal index sit together in no set order relative to each other.
		String orderBy = EquationEntryTable.EquationEntryColumns.INDEX;
		String groupBy = null;
		String having = null;
		String limit = null;
		Cursor c = sqlDb.query(EquationEntryTable.TABLE_NAME, columns, whereClause, whereArgs, groupBy, having, orderBy, limit);
		
		if (c.moveToFirst()) {
			do {
				EquationEntry entry = buildEquationEntryFromCursor(c);
				if (entry != null) {
					entries.add(entry);
				}
			} while (c.moveToNext());
		}
		if (!c.isClosed()) {
			c.close();
		}
		return entries;
	}
	
	/**
	 * Find an equation entry based on its type
	 * 
	 * @param type the EquationEntry's type
	 * @return id of the equation entry found, or 0 if no entry found
	 */
	private long find(String type) {
		long id = 0;		
		
		String[] params = new String[] { type };
		String qryLimit = "1";
		
		final String sqlQuery = "select "
				+ EquationEntryTable.EquationEntryColumns._ID + ", "
				+ EquationEntryTable.EquationEntryColumns.ITEMTYPE
				+ " from " + EquationEntryTable.TABLE_NAME
				+ " where "
				+ EquationEntryTable.EquationEntryColumns.ITEMTYPE + " = ?"
				+ " limit " + qryLimit;
		
		Cursor c = this.db.rawQuery(sqlQuery, params);
		
		if (c.moveToFirst()) {
			// Column 0 is the id; 0 is kept when no row has this type and serves as the not-found
			// value checked by deleteMemoryValue.
			id = c.getLong(0);
		}
		if (!c.isClosed()) {
			c.close();
		}
		
		return id;
	}

	/**
	 * Build EquationEntry object from cursor object
	 * 
	 * @param c cursor positioned at the row to read
	 * @return EquationEntry generated from the cursor object
	 */
	private EquationEntry buildEquationEntryFromCursor(Cursor c) {
		EquationEntry entry = null;
		if (c != null) {
			entry = new EquationEntry();
			// Positions 0 to 4 assume the cursor selects _ID, item type, index, operator and value
			// in that order, as getAllItems, get and getAll do.
			entry.setId(c.getLong(0));
			entry.setItemType(c.getString(1));
			entry.setIndex(c.getInt(2));
			entry.setOperator(c.getInt(3));
			entry.setValue(c.getDouble(4));
		}
		return entry;
	}
	
}
