package com.aldedor.ezcalc.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one SQLiteOpenHelper of the application. Callers that have no context yet (a fragment
 * under construction) get the instance that an earlier caller made.
 */
public class OpenHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 2;
	private static OpenHelper sInstance;
	private final Context mAppContext;

	private OpenHelper(Context appContext) {
		super(appContext, DataConstants.DATABASE_NAME, null, DATABASE_VERSION);
		mAppContext = appContext;
	}

	public static synchronized OpenHelper getInstance(Context context) {
		// A new application object (a new process) gets its own helper.
		if (sInstance == null || (context != null && sInstance.mAppContext != context.getApplicationContext())) {
			sInstance = new OpenHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		CalculatorEntryTable.onCreate(db);
		EquationEntryTable.onCreate(db);
		ButtonEntryTable.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// ButtonEntryTable's step reads calculator rows in their version 2 form.
		CalculatorEntryTable.onUpgrade(db, oldVersion, newVersion);
		EquationEntryTable.onUpgrade(db, oldVersion, newVersion);
		ButtonEntryTable.onUpgrade(db, oldVersion, newVersion);
	}
}
