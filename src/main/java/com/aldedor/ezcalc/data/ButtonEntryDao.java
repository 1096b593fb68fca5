package com.aldedor.ezcalc.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.aldedor.ezcalc.data.ButtonEntryTable.ButtonEntryColumns;

import java.util.ArrayList;

/**
 * Stores ButtonEntry objects in the buttonEntries table of the given SQLite database and reads
 * them back. Inserts go through one precompiled statement, created in the constructor and reused
 * by every save. update and delete address a row by its _ID, and the queries can narrow by
 * calculator type and position. Every read turns rows into entries through
 * buildButtonEntryFromCursor, which reads columns by index. Each query must therefore return _ID,
 * position, primary and secondary function, shape, start, end, outline and text colors, calculator
 * type and pressed color, in that order.
 */
public class ButtonEntryDao implements Dao<ButtonEntry> {
	/**
	 * The order of the placeholders fixes the bind indexes used in save.
	 */
	private static final String INSERT = "insert into " 
    		+ ButtonEntryTable.TABLE_NAME 
          + "("
          + ButtonEntryColumns.POSITION + ", "
          + ButtonEntryColumns.PRIMARYFUNCTION + ", " 
          + ButtonEntryColumns.SECONDARYFUNCTION + ", "
          + ButtonEntryColumns.BUTTONSHAPE + ", " 
          + ButtonEntryColumns.BUTTONSTARTCOLOR + ", "
          + ButtonEntryColumns.BUTTONENDCOLOR + ", " 
          + ButtonEntryColumns.BUTTONOUTLINECOLOR + ", "
          + ButtonEntryColumns.BUTTONTEXTCOLOR + ", " 
          + ButtonEntryColumns.CALCTYPE + ", " 
          + ButtonEntryColumns.BUTTONPRESSEDCOLOR 
          + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private SQLiteDatabase db;
    /**
     * Compiled once per DAO and reused, so each save only rebinds values.
     */
    private SQLiteStatement insertStatement;
    
    public ButtonEntryDao(SQLiteDatabase db) {
    	this.db = db;
        insertStatement = db.compileStatement(INSERT);
    }
    
    @Override
    public long save(ButtonEntry entity) {
        // Drops the previous save's bindings before the new values are bound.
        insertStatement.clearBindings();
        // The entry's own id is not bound: SQLite assigns the _ID, and the entry object is not
        // updated with it.
        insertStatement.bindLong(1, entity.getPosition());
        insertStatement.bindLong(2, entity.getPrimaryFunction());
        insertStatement.bindLong(3, entity.getSecondaryFunction());
        insertStatement.bindLong(4, entity.getShape());
        insertStatement.bindLong(5, entity.getStartColor());
        insertStatement.bindLong(6, entity.getEndColor());
        insertStatement.bindLong(7, entity.getOutlineColor());
        insertStatement.bindLong(8, entity.getTextColor());
        // The calculator type must be non-null, because bindString rejects null and the column is
        // declared NOT NULL.
        insertStatement.bindString(9, entity.getCalculatorType());
        insertStatement.bindLong(10,  entity.getPressedColor());
        // Returns the new row's _ID, or -1 if the insert fails.
        return insertStatement.executeInsert();
    }
    
    @Override
    public void update(ButtonEntry entity) {
    	// An id that matches no row, such as the -1 of an unsaved entry, makes the update change
    	// nothing.
    	long id = entity.getId();
    	ContentValues values =	new ContentValues();

    	values.put(ButtonEntryColumns.POSITION, entity.getPosition());
    	values.put(ButtonEntryColumns.PRIMARYFUNCTION, entity.getPrimaryFunction());
    	values.put(ButtonEntryColumns.SECONDARYFUNCTION, entity.getSecondaryFunction());
    	values.put(ButtonEntryColumns.BUTTONSHAPE, entity.getShape());
    	values.put(ButtonEntryColumns.BUTTONSTARTCOLOR, entity.getStartColor());
    	values.put(ButtonEntryColumns.BUTTONENDCOLOR, entity.getEndColor());
    	values.put(ButtonEntryColumns.BUTTONOUTLINECOLOR, entity.getOutlineColor());
    	values.put(ButtonEntryColumns.BUTTONTEXTCOLOR, entity.getTextColor());
    	values.put(ButtonEntryColumns.CALCTYPE,  entity.getCalculatorType());
    	values.put(ButtonEntryColumns.BUTTONPRESSEDCOLOR,  entity.getPressedColor());

    	db.update(ButtonEntryTable.TABLE_NAME, values,
            ButtonEntryColumns._ID + " = ?",
            new String[] { String.valueOf(id) });
    }

    @Override
    public void delete(ButtonEntry entity) {
        // Ids of 0 or below are skipped, so unsaved entries (id -1) never reach the database.
        if (entity.getId() > 0) {
        	db.delete(ButtonEntryTable.TABLE_NAME,
                ButtonEntryColumns._ID + " = ?",
                new String[] { String.valueOf(entity.getId()) });
        }
    }

    @Override
    public void delete(long id) {
        if (id > 0) {
        	db.delete(ButtonEntryTable.TABLE_NAME,
                ButtonEntryColumns._ID + " = ?",
                new String[]{ String.valueOf(id) });
        }
    }
    
    @Override
    public void deleteAll() {
    	// A null where clause removes every row, for all calculator types.
    	db.delete(ButtonEntryTable.TABLE_NAME, null, null);
    }

    public void deleteAll(String calcType) {
    	// SQLite's = compares text case-sensitively by default, so only exactly matching types are
    	// removed. ButtonEntry.equals, by contrast, ignores case.
    	db.delete(ButtonEntryTable.TABLE_NAME, ButtonEntryColumns.CALCTYPE + " = ?", new String[]{ calcType });
    }

    @Override
    public ButtonEntry get(long id) {
    	ButtonEntry buttonEntry = null;
    	// Limits the query to one row; _ID is the primary key, so at most one row can match
    	// anyway.
    	final String NUMRECORDSLIMIT = "1";

    	Cursor c = db.query(ButtonEntryTable.TABLE_NAME,
                new String[] { ButtonEntryColumns._ID,
    	                    ButtonEntryColumns.POSITION,
    	            		ButtonEntryColumns.PRIMARYFUNCTION,
    	            		ButtonEntryColumns.SECONDARYFUNCTION,
    	            		ButtonEntryColumns.BUTTONSHAPE, 
    	            		ButtonEntryColumns.BUTTONSTARTCOLOR,
    	            		ButtonEntryColumns.BUTTONENDCOLOR,
    	            		ButtonEntryColumns.BUTTONOUTLINECOLOR,
    	            		ButtonEntryColumns.BUTTONTEXTCOLOR,
    	            		ButtonEntryColumns.CALCTYPE,
    	            		ButtonEntryColumns.BUTTONPRESSEDCOLOR
    	                },
                ButtonEntryColumns._ID + " = ?",
                new String[] { String.valueOf(id) }, null, null, null,
                NUMRECORDSLIMIT);

    	// When no row matches, buttonEntry stays null, and that null is what callers receive.
    	if (c.moveToFirst()) {
    		buttonEntry = buildButtonEntryFromCursor(c);
    	}
    	
        if (!c.isClosed()) {
    	    c.close();
        }
    	
    	return buttonEntry;
    }
    
    @Override
    public ArrayList<ButtonEntry> getAll() {
        ArrayList<ButtonEntry> list = new ArrayList<ButtonEntry>();
        ButtonEntry contact = null;
        
        // Sorts by calculator type and then by position, so each type's buttons come out grouped
        // and in keypad order.
        final String SORTORDER = ButtonEntryColumns.CALCTYPE + "," + ButtonEntryColumns.POSITION;

        Cursor c = db.query(ButtonEntryTable.TABLE_NAME,
                new String[]{ ButtonEntryColumns._ID,
	                    ButtonEntryColumns.POSITION,
        				ButtonEntryColumns.PRIMARYFUNCTION,
        				ButtonEntryColumns.SECONDARYFUNCTION,
        				ButtonEntryColumns.BUTTONSHAPE, 
        				ButtonEntryColumns.BUTTONSTARTCOLOR,
	            		ButtonEntryColumns.BUTTONENDCOLOR,
	            		ButtonEntryColumns.BUTTONOUTLINECOLOR,
	            		ButtonEntryColumns.BUTTONTEXTCOLOR,
	            		ButtonEntryColumns.CALCTYPE,
	            		ButtonEntryColumns.BUTTONPRESSEDCOLOR
                },
                null, null, null, null, SORTORDER);

        if (c.moveToFirst()) {
            do {
            	contact = buildButtonEntryFromCursor(c);
            	
                // buildButtonEntryFromCursor returns null only for a null cursor, so every row
                // read here is added.
                if (contact != null) {
                    list.add(contact);
                }
            } while (c.moveToNext());
        }
        
        if (!c.isClosed()) {
    	    c.close();
        }
        
        return list;
    }


	public ArrayList<ButtonEntry> getAll(String calcType) {
        ArrayList<ButtonEntry> list = new ArrayList<ButtonEntry>();
        ButtonEntry contact = null;
        
        // select * depends on the table's physical column order matching the indexes read by
        // buildButtonEntryFromCursor. The create statement gives that order, and so does the
        // version 2 upgrade, which appends calculator type and then pressed color.
        final String SQL= "select * from " + ButtonEntryTable.TABLE_NAME 
        		+ " where " + ButtonEntryColumns.CALCTYPE + " = ? " 
        		+ "order by " + ButtonEntryColumns.POSITION;

        Cursor c = db.rawQuery(SQL, new String[] { calcType });

        if (c.moveToFirst()) {
            do {
            	contact = buildButtonEntryFromCursor(c);
            	
                if (contact != null) {
                    list.add(contact);
                }
            } while (c.moveToNext());
        }
        
        if (!c.isClosed()) {
    	    c.close();
        }
        
        return list;
	}

	public long find(String calcType, int position) {
		// 0 is returned when no row matches, and callers test for it.
		long buttonEntryId = 0;
		final String NUMRECORDSLIMIT = "1";

		String sql = "select " + ButtonEntryColumns._ID 
				+ " from " + ButtonEntryTable.TABLE_NAME 
				+ " where " + ButtonEntryColumns.POSITION + " = ? "
						+ " and " + ButtonEntryColumns.CALCTYPE + " = ?"
				+ " limit " + NUMRECORDSLIMIT;
		
		// Parameters bind in placeholder order: position first, then calculator type. The position
		// is passed as text, and the INTEGER affinity of the column converts it for the
		// comparison.
		Cursor c = db.rawQuery(sql, new String [] { Integer.toString(position), calcType });

		if (c.moveToFirst()) {
			buttonEntryId = c.getLong(0);
		}

		if (!c.isClosed()) {
    	    c.close();
		}
	
		return buttonEntryId;
	}
	
	/**
	 * Builds a ButtonEntry instance from a database cursor object.
	 * @param c the database cursor object to marshal into a ButtonEntry instance
	 * @return a ButtonEntry instance converted from a cursor row.
	 */
    private ButtonEntry buildButtonEntryFromCursor(Cursor c) {
    	// Column indexes 0 to 10 follow the projection order used in get and getAll.
    	ButtonEntry buttonEntry = null;

    	if (c != null) {
    		buttonEntry = new ButtonEntry();
    		buttonEntry.setId(c.getLong(0));
    		buttonEntry.setPosition(c.getInt(1));
    		buttonEntry.setPrimaryFunction(c.getInt(2));
    		buttonEntry.setSecondaryFunction(c.getInt(3));
    		buttonEntry.setShape(c.getInt(4));
    		buttonEntry.setStartColor(c.getInt(5));
    		buttonEntry.setEndColor(c.getInt(6));
    		buttonEntry.setOutlineColor(c.getInt(7));
    		buttonEntry.setTextColor(c.getInt(8));
    		buttonEntry.setCalculatorType(c.getString(9));
    		buttonEntry.setPressedColor(c.getInt(10));
    	}
    	
        return buttonEntry;
    }
}
