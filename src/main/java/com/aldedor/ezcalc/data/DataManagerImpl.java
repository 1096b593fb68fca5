/*
 * Gives the calculator one place to read and write its SQLite data, covering button, calculator
 * and equation records. The constructor opens a writable connection through the OpenHelper
 * singleton and builds the three DAOs on it, so they all work on the same db. Reads are passed
 * straight to a DAO. Each save, update and delete instead runs inside a transaction on db, which
 * commits only when the DAO call returns without SQLException. That exception is logged and turned
 * into a return value of 0 or false, or a plain return for updates, so callers see such failures
 * only through those values.
 */
package com.aldedor.ezcalc.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;

public class DataManagerImpl implements DataManager {
	
	private Context context;
	/**
	 * EquationEntryDao keeps its own reference to this connection and a statement compiled against
	 * it, which is why openDb rebuilds the DAOs whenever it replaces this field.
	 */
	private SQLiteDatabase db;
	private CalculatorEntryDao calculatorEntryDao;
	private EquationEntryDao equationEntryDao;
	private ButtonEntryDao buttonEntryDao;
	
	/**
	 * If getWritableDatabase throws SQLException, the exception is logged and db and the three DAO
	 * fields stay null.
	 */
	public DataManagerImpl(Context context) {
		this.context = context;
		SQLiteOpenHelper openHelper = OpenHelper.getInstance(this.context);
		try {
			this.db = openHelper.getWritableDatabase();
			Log.i("DataManagerImpl", "DataManagerImpl created, db open status: " + this.db.isOpen());
			this.calculatorEntryDao = new CalculatorEntryDao(this.db);
			this.equationEntryDao = new EquationEntryDao(this.db);
			this.buttonEntryDao = new ButtonEntryDao(this.db);
		} catch (SQLException e) {
			Log.e("DataManagerImpl", "SQLException", e);
		}
	}
	
	public SQLiteDatabase getDb() {
		return db;
	}
	
	/**
	 * Open SQLite Database Connection
	 * 
	 */
	private void openDb() {
		// Reopens only when the current connection is closed, from DataConstants.DATABASE_PATH
		// rather than through OpenHelper, then rebuilds the three DAOs so they bind to the new
		// connection instead of the closed one.
		if (!db.isOpen()) {
			db = SQLiteDatabase.openDatabase(DataConstants.DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
			calculatorEntryDao = new CalculatorEntryDao(db);
			equationEntryDao = new EquationEntryDao(db);
			buttonEntryDao = new ButtonEntryDao(db);
		}
	}
	
	/**
	 * Close SQLite Database Connection
	 * 
	 */
	private void closeDb() {
		// Guarded so that an already closed connection is not closed again.
		if (db.isOpen()) {
			db.close();
		}
	}
	
	/**
	 * Reset the status of the database connection (close and re-open).
	 * 
	 */
	private void resetDb() {
		Log.i("DataManagerImpl", "Resetting database connection (close and re-open).");
		closeDb();
		// Blocks the calling thread for 500 ms between the close and the reopen.
		SystemClock.sleep(500);
		openDb();
	}
	
	@Override
	public ButtonEntry getButtonEntryFromId(long buttonEntryId) {
		ButtonEntry entry = buttonEntryDao.get(buttonEntryId);
		return entry;
	}

	@Override
	public ArrayList<ButtonEntry> getAllButtonEntries(String calculatorType) {
		return buttonEntryDao.getAll(calculatorType);
	}

	@Override
	public ButtonEntry findButtonEntry(String calculatorType, int buttonIndex) {
		// The DAO's find yields an id and 0 is taken as no match, so the method returns null
		// instead of querying for id 0.
		long id = buttonEntryDao.find(calculatorType, buttonIndex);
		ButtonEntry entry = null;
		if (id != 0) {
			entry = buttonEntryDao.get(id);
		}
		return entry;
	}

	@Override
	public long saveButtonEntry(ButtonEntry entry) {
		long rowId = 0;
		try {
			db.beginTransaction();
			rowId = buttonEntryDao.save(entry);
			// Marking success before endTransaction is what makes the finally block commit; if
			// save throws, this line is skipped and endTransaction rolls the insert back.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("DataManagerImpl", "Error saving entry (transaction rolled back)", e);
			// 0 signals the caught failure; the finally block still runs endTransaction before the
			// method returns.
			return 0;
		} finally {
			db.endTransaction();
		}
		
		return rowId;
	}

	@Override
	public void updateButtonEntry(ButtonEntry entry) {
		try {
			db.beginTransaction();
			buttonEntryDao.update(entry);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			// Failures are only logged, so the caller gets no signal that the update was rolled
			// back.
			Log.e("DataManagerImpl", "Error updating entry (transaction rolled back)", e);
			return;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public boolean deleteButtonEntry(ButtonEntry entry) {
		boolean delete = false;
		try {
			db.beginTransaction();
			// A null entry skips the DAO call but still commits an empty transaction, so the
			// method reports true.
			if (entry != null) {
				buttonEntryDao.delete(entry);
			}
			db.setTransactionSuccessful();
			// Set only after both the DAO call and setTransactionSuccessful finished, so a false
			// result means an SQLException was caught.
			delete = true;
		} catch (SQLException e) {
			Log.e("DataManagerImpl", "Error deleting entry (transaction rolled back)", e);
			return delete;
		} finally {
			db.endTransaction();
		}
		
		return delete;
	}

	@Override
	public boolean deleteAllButtonEntries(String calculatorType) {
		boolean delete = false;
		try {
			db.beginTransaction();
			buttonEntryDao.deleteAll(calculatorType);
			db.setTransactionSuccessful();
			delete = true;
		} catch (SQLException e) {
			Log.e("DataManagerImpl", "Error deleting entry (transaction rolled back)", e);
			return delete;
		} finally {
			db.endTransaction();
		}
		
		return delete;
	}
	
	@Override
	public CalculatorEntry getCalculatorEntryFromId(long calculatorEntryId) {
		CalculatorEntry entry = calculatorEntryDao.get(calculatorEntryId);
		return entry;
	}
	
	@Override
	public ArrayList<CalculatorEntry> getAllCalculatorEntries() {
		return calculatorEntryDao.getAll();
	}

	@Override
	public CalculatorEntry findCalculatorEntry(String calculatorType) {
		// Uses the same rule as findButtonEntry: an id of 0 from find yields null.
		long id = calculatorEntryDao.find(calculatorType);
		CalculatorEntry entry = null;
		if (id != 0) {
			entry = calculatorEntryDao.get(id);
		}
		return entry;
	}

	@Override
	public long saveCalculatorEntry(CalculatorEntry entry) {
		long rowId = 0;
		try {
			db.beginTransaction();
			rowId = calculatorEntryDao.save(entry);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("DataManagerImpl", "Error saving entry (transaction rolled back)", e);
			return 0;
		} finally {
			db.endTransaction();
		}
		
		return rowId;
	}

	@Override
	public void updateCalculatorEntry(CalculatorEntry entry) {
		try {
			db.beginTransaction();
			calculatorEntryDao.update(entry);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("DataManagerImpl", "Error updating entry (transaction rolled back)", e);
			return;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public boolean deleteCalculatorEntry(CalculatorEntry entry) {
		boolean delete = false;
		try {
			db.beginTransaction();
			if (entry != null) {
				calculatorEntryDao.delete(entry);
			}
			db.setTransactionSuccessful();
			// As with buttons, a null entry still leads to true here.
			delete = true;
		} catch (SQLException e) {
			Log.e("DataManagerImpl", "Error deleting entry (transaction rolled back)", e);
			return delete;
		} finally {
			db.endTransaction();
		}
		
		return delete;
	}

	@Override
	public boolean deleteAllCalculatorEntries() {
		boolean delete = false;
		try {
			db.beginTransaction();
			calculatorEntryDao.deleteAll();
			db.setTransactionSuccessful();
			delete = true;
		} catch (SQLException e) {
			Log.e("DataManagerImpl", "Error deleting entry (transaction rolled back)", e);
			return delete;
		} finally {
			db.endTransaction();
		}
		
		return delete;
	}
	
	@Override
	public ArrayList<EquationEntry> getAllEquationEntries() {
		// Returns rows of every item type together, ordered by index only, so a Value and an
		// Operator with the same index end up next to each other.
		return equationEntryDao.getAll();
	}
	
	@Override
	public boolean deleteAllEquationEntries() {
		boolean delete = false;
		try {
			db.beginTransaction();
			// Empties the whole equation table, including the Memory row and every item type used
			// by the methods below.
			equationEntryDao.deleteAll();
			db.setTransactionSuccessful();
			delete = true;
		} catch (SQLException e) {
			Log.e("DataManagerImpl", "Error deleting entries (transaction rolled back)", e);
			return delete;
		} finally {
			db.endTransaction();
		}
		
		return delete;
	}

	@Override
	public double getMemoryValueEntry() {
		// Returns Double.NaN when no Memory row exists, so callers must test with Double.isNaN,
		// because NaN never equals itself.
		return equationEntryDao.getMemoryValue();
	}

	@Override
	public boolean deleteMemoryValueEntry() {
		boolean delete = false;
		try {
			db.beginTransaction();
			// Removes a single Memory row located by the DAO's find; when none exists, the
			// transaction commits with nothing deleted and true is returned.
			equationEntryDao.deleteMemoryValue();
			db.setTransactionSuccessful();
			delete = true;
		} catch (SQLException e) {
			Log.e("DataManagerImpl", "Error deleting entry (transaction rolled back)", e);
			return delete;
		} finally {
			db.endTransaction();
		}
		
		return delete;
	}

	@Override
	public ArrayList<EquationEntry> getAllOperatorEntries() {
		// Each of these getters filters the equation table by an exact item type string; the DAO
		// compares with SQL =, so both the text and its case must match what was saved.
		return equationEntryDao.getAllItems("Operator");
	}

	@Override
	public ArrayList<EquationEntry> getAllValueEntries() {
		return equationEntryDao.getAllItems("Value");
	}
	
	@Override
	public ArrayList<EquationEntry> getAllDisplayStateEntries() {
		return equationEntryDao.getAllItems("DisplayState");
	}
	
	@Override
	public ArrayList<EquationEntry> getAllResultsHistoryEntries() {
		return equationEntryDao.getAllItems("ResultsHistory");
	}
	
	@Override
	public boolean deleteAllResultsHistoryEntries() {
		boolean delete = false;
		try {
			db.beginTransaction();
			// Deletes only ResultsHistory rows, leaving other item types and the Memory row in
			// place.
			equationEntryDao.deleteAllItems("ResultsHistory");
			db.setTransactionSuccessful();
			delete = true;
		} catch (SQLException e) {
			Log.e("DataManagerImpl", "Error deleting entries (transaction rolled back)", e);
			return delete;
		} finally {
			db.endTransaction();
		}
		
		return delete;
	}
	
	@Override
	public ArrayList<EquationEntry> getAllMemoryArrayEntries() {
		return equationEntryDao.getAllItems("MemoryArray");
	}
	
	@Override
	public boolean deleteAllMemoryArrayEntries() {
		boolean delete = false;
		try {
			db.beginTransaction();
			equationEntryDao.deleteAllItems("MemoryArray");
			db.setTransactionSuccessful();
			delete = true;
		} catch (SQLException e) {
			Log.e("DataManagerImpl", "Error deleting entries (transaction rolled back)", e);
			return delete;
		} finally {
			db.endTransaction();
		}
		
		return delete;
	}

	@Override
	public EquationEntry getEquationEntryFromId(long equationEntryId) {
		// Returns null when no row has this id.
		EquationEntry entry = equationEntryDao.get(equationEntryId);
		return entry;
	}

	@Override
	public long saveEquationEntry(EquationEntry entry) {
		long rowId = 0;
		try {
			db.beginTransaction();
			// The insert does not bind the entry's id, so a new row with a database-assigned id is
			// created even if the entry already has one; rowId is the only place that id is
			// returned.
			rowId = equationEntryDao.save(entry);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("DataManagerImpl", "Error saving entry (transaction rolled back)", e);
			return 0;
		} finally {
			db.endTransaction();
		}
		
		return rowId;
	}

	@Override
	public void updateEquationEntry(EquationEntry entry) {
		try {
			db.beginTransaction();
			// Matches the row by the entry's id alone; an id with no row updates nothing, and this
			// is not reported.
			equationEntryDao.update(entry);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("DataManagerImpl", "Error updating entry (transaction rolled back)", e);
			return;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public boolean deleteEquationEntry(EquationEntry entry) {
		boolean delete = false;
		try {
			db.beginTransaction();
			if (entry != null) {
				// The DAO ignores ids of 0 or below, so deleting an entry that was never saved
				// still commits and returns true.
				equationEntryDao.delete(entry);
			}
			db.setTransactionSuccessful();
			delete = true;
		} catch (SQLException e) {
			Log.e("DataManagerImpl", "Error deleting entry (transaction rolled back)", e);
			return delete;
		} finally {
			db.endTransaction();
		}
		
		return delete;
	}
	
}
