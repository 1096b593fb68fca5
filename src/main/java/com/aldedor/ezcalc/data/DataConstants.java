package com.aldedor.ezcalc.data;

import android.os.Environment;

/**
 * Constants definition class
 */
public class DataConstants {
	
	/** Application package name */
	private static final String APP_PACKAGE_NAME = "com.aldedor.ezcalc";

	/** Application Database file name */
	public static final String DATABASE_NAME = "ezcalc.db";
	
	/** Application data directory on external storage */
	private static final String EXTERNAL_DATA_DIR_NAME = "ezcalcdata";
	
	/** The path to the external data directory */
	public static final String EXTERNAL_DATA_PATH =
			Environment.getExternalStorageDirectory() + "/" + EXTERNAL_DATA_DIR_NAME;

	/** The path to the database data directory on internal storage */
	public static final String DATABASE_PATH = Environment.getDataDirectory() 
			+ "/data/" + APP_PACKAGE_NAME 
			+ "/databases/" + DataConstants.DATABASE_NAME;
	
	//constructor
	private DataConstants() {

	}
}
