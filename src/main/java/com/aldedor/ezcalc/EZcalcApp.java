package com.aldedor.ezcalc;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

/**
 * Created before any activity. The static prefs, font and context stay null until onCreate has
 * run.
 */
public class EZcalcApp extends Application
{
	public static SharedPreferences mPrefs = null;
	public static Typeface DejaVuSansFont;
	private static Context mContext;
	
	public static enum KeypadSkins {
		
		//		  Variable	   			String Value
		SIMPLE				 ("Simple"),
		SCIENTIFIC 			 ("Scientific"),
		TIP					 ("Tip"),
		HEX					 ("Hex"),
		USER1  				 ("User1"),
		INVALID              ("Invalid");
		
		private KeypadSkins(String text)
		{
			mText = text;
		}
		
		public String getText()
		{
			return this.mText;
		}
		
		String mText;
	};
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Get the main shared preferences object
		mPrefs = getSharedPreferences("EZcalcPrefs", MODE_PRIVATE);
		
		// Get the font
		DejaVuSansFont = Typeface.createFromAsset(getAssets(), "DejaVuSans.ttf");
		
		// Get the context
		mContext = this;
	}
	
	/**
	 **********************************************************
	 * Static method to return default context for the whole
	 * app from anywhere.
	 * 
	 * @return The default context for the app.
	 **********************************************************
	 */
	public static Context getContext()
	{
		return mContext;
	}
}
