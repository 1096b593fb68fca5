/*
 * Shows the scientific calculator keypad as an 8-by-5 grid, keeps its button layout and colors in
 * the database, and lets the user change them. On construction it loads the stored scientific
 * calculator entry, or creates one with default modes and saves 40 default buttons. onCreate
 * rebuilds mButtonEntries from the database and records which rows, tips and modes the keypad
 * uses. It then wires a long-click dialog and an options menu that both report back through
 * mHandler. handleMessage applies each reported change, saves or updates the affected button rows
 * and resets the grid adapter so the view redraws.
 */
package com.aldedor.ezcalc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldedor.ezcalc.DialogCalcButtonOptions.DialogCalcOptions;
import com.aldedor.ezcalc.MathEngine.AngleModes;
import com.aldedor.ezcalc.MathEngine.DecimalModes;
import com.aldedor.ezcalc.MathEngine.NumberModes;
import com.aldedor.ezcalc.MenuCalcOptions.MenuStandardOptions;
import com.aldedor.ezcalc.data.ButtonEntry;
import com.aldedor.ezcalc.data.CalculatorEntry;

public class CalcSciFragment extends CalcGridFragment implements Handler.Callback {

	private Handler mHandler;
	private MenuCalcOptions mCalcOptionsMenu;
	private DialogCalcButtonOptions mCalcButtonDialog;

	/**
	 * Choices offered by the settings menu; passed unchanged to MenuCalcOptions in onCreate.
	 */
	private MenuStandardOptions[] mMenuList = {
			MenuStandardOptions.DISPLAY_COLOR,
			MenuStandardOptions.DISPLAY_TEXT_COLOR,
			MenuStandardOptions.BACKGROUND_COLOR,
			MenuStandardOptions.SECOND_FCN_TEXT_COLOR,
			MenuStandardOptions.SET_THEME_COLOR,
			MenuStandardOptions.RESET_ALL_COLORS};
			
	/**
	 * Choices offered by the per-button dialog opened on a long click.
	 */
	private final DialogCalcOptions[] mDialogList = {DialogCalcOptions.BTN_START_COLOR,
													 DialogCalcOptions.BTN_END_COLOR,
													 DialogCalcOptions.BTN_TXT_COLOR,
													 DialogCalcOptions.BTN_OUTLINE_COLOR,
													 DialogCalcOptions.BTN_COLOR_COPY,
													 DialogCalcOptions.BTN_DEFAULT_COLORS};

	// Customized calculator skin data
	private KeypadButton mButtons[] = { KeypadButton.SHIFT,      KeypadButton.BACKSPACE,    KeypadButton.CLEAR_ENTRY,   KeypadButton.CLEAR_ALL,  KeypadButton.DECIMAL_MODE,
										KeypadButton.M_MULTI_RECALL,     KeypadButton.M_ADD,        KeypadButton.M_RECALL,  KeypadButton.M_CLEAR,         KeypadButton.ANGLE_MODE,
								 		KeypadButton.RECIPROC, KeypadButton.E_TO_X,    KeypadButton.TEN_TO_X,        KeypadButton.SQUARE,        KeypadButton.X_TO_Y,
										KeypadButton.PI_VAL,         KeypadButton.SINE,         KeypadButton.COSINE,        KeypadButton.TANGENT,        KeypadButton.COMBIN,
										KeypadButton.ONE,            KeypadButton.TWO,          KeypadButton.THREE,         KeypadButton.E_EXP,            KeypadButton.PLUS,
										KeypadButton.FOUR,           KeypadButton.FIVE,         KeypadButton.SIX,           KeypadButton.SIGN,             KeypadButton.MINUS,
										KeypadButton.SEVEN,          KeypadButton.EIGHT,        KeypadButton.NINE,          KeypadButton.LEFT_PARENS,      KeypadButton.MULTIPLY,
										KeypadButton.ZERO,           KeypadButton.DECIMAL_SEP,  KeypadButton.CALCULATE,     KeypadButton.RIGHT_PARENS,     KeypadButton.DIV
								  };

	/**
	 * Shifted functions, parallel to mButtons: index i holds the secondary function of the button
	 * at position i. The last four rows are all EMPTY.
	 */
	private KeypadButton shiftedButtons[] = { 
								  KeypadButton.EMPTY,      KeypadButton.CONV,  KeypadButton.HYPER, KeypadButton.HISTORY,    KeypadButton.DIGITS,
								  KeypadButton.M_MULTI_STORE,    KeypadButton.M_SUB, KeypadButton.M_STORE,   KeypadButton.PERCENT,   KeypadButton.CONSTANT,
								  KeypadButton.FACTORIAL, KeypadButton.LN_X,  KeypadButton.LOG_X, KeypadButton.SQRT,       KeypadButton.ROOT,
								  KeypadButton.E_VAL,   KeypadButton.INVSINE,  KeypadButton.INVCOSINE,   KeypadButton.INVTANGENT,  KeypadButton.PERM,
								  KeypadButton.EMPTY, KeypadButton.EMPTY,    KeypadButton.EMPTY,          KeypadButton.EMPTY,     KeypadButton.EMPTY,
								  KeypadButton.EMPTY, KeypadButton.EMPTY,    KeypadButton.EMPTY,          KeypadButton.EMPTY,     KeypadButton.EMPTY,
								  KeypadButton.EMPTY, KeypadButton.EMPTY,    KeypadButton.EMPTY,          KeypadButton.EMPTY,     KeypadButton.EMPTY,
								  KeypadButton.EMPTY, KeypadButton.EMPTY,    KeypadButton.EMPTY,          KeypadButton.EMPTY,     KeypadButton.EMPTY
	  };

	/**
	 * Factory for the fragment; the constructor is private, so this is the only way to build one.
	 */
	public static final CalcSciFragment newInstance(Context context,
			boolean hapticEnabled, char decimalSeparator) {
		CalcSciFragment f = new CalcSciFragment(context, hapticEnabled,
				decimalSeparator);
		return f;
	}

	/**
	 * Stock master constructor for fragment
	 */
	private CalcSciFragment(Context context, boolean hapticEnabled,
			char decimalSeparator) {
		// The superclass provides mDataManagerImpl, mCalcEntry and the grid fields used below.
		super(context, hapticEnabled, decimalSeparator);
		
	     // Set up calculator entry
        mCalcEntry = mDataManagerImpl.findCalculatorEntry(EZcalcApp.KeypadSkins.SCIENTIFIC.toString());
        // A missing entry means the scientific keypad has never been saved, so defaults are
        // written before the fragment is set up.
        if (mCalcEntry == null) {
            mCalcEntry = new CalculatorEntry();
            initializeCalcEntry();
        }
        else {
            // Initialize fields specific to this calculator fragment
            initializeCalcFragment();
        }
	}
	
	/**
	 * Saves a new scientific calculator entry with default modes and a default button for every
	 * position. Called only from the constructor when no stored entry exists.
	 */
	private void initializeCalcEntry() 
	{
		
		// Set up default calculator settings
		mCalcEntry.setCalculatorType(EZcalcApp.KeypadSkins.SCIENTIFIC.toString());
		// Modes are stored as enum ordinals, so reordering NumberModes, AngleModes or DecimalModes
		// changes the meaning of stored values.
		mCalcEntry.setNumBaseMode(NumberModes.NUM_MODE_DECIMAL.ordinal());
		mCalcEntry.setAngleMode(AngleModes.ANGLE_MODE_DEGREES.ordinal());
		mCalcEntry.setDecimalMode(DecimalModes.DEC_MODE_FULL.ordinal());
		// 8 rows times 5 columns gives 40 positions, matching the length of mButtons and
		// shiftedButtons.
		mCalcEntry.setNumRows(8);
		mCalcEntry.setNumCols(5);
		
		// Save default settings and get unique id of new calculator
		long mDBcalcEntryId = mDataManagerImpl.saveCalculatorEntry(mCalcEntry);
		// Update id
		mCalcEntry.setId(mDBcalcEntryId);		

         // Initialize fields specific to this calculator fragment
        initializeCalcFragment();

        // Set up predefined button entries with default settings
        for(int i=0; i<mButtons.length; i++) {
        	// Position is the array index, so position 7 gets primary M_RECALL and secondary
        	// M_STORE.
        	ButtonEntry buttonEntry = new ButtonEntry(mCalcEntry.getCalculatorType());
            buttonEntry.setPosition(i);
            buttonEntry.setPrimaryFunction(mButtons[i].ordinal());
            buttonEntry.setSecondaryFunction(shiftedButtons[i].ordinal());
            setButtonColor(buttonEntry, ColorThemes.STANDARD.getColors());
            mDataManagerImpl.saveButtonEntry(buttonEntry);
        }
	}

	/**
	 * Builds the keypad from stored button rows, sets the row, tip and mode flags, and connects
	 * the menu, dialog and long-click handling to mHandler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the menu and dialog, which take it to send their results back to
		// handleMessage.
		mHandler = new Handler(this);
		setHasOptionsMenu(true);
		
		TextView txtAngleMode = (TextView) getActivity().findViewById(R.id.txtAngleMode);

		mCalcOptionsMenu = new MenuCalcOptions(getActivity(), txtAngleMode, mHandler, mMenuList);
		mCalcButtonDialog = new DialogCalcButtonOptions(getActivity(), this, mHandler, mDialogList);

        // Emptied first so that add(cnt, ...) places each button at its own position in row-major
        // order.
        mButtonEntries.clear();
        
		ButtonEntry buttonEntry;
		
		// cnt is the row-major position, i * mNumCols + j; for row 2, column 3 it is 13.
		int cnt = 0;
        for(int i=0; i<mNumRows; i++) {
        	// Cleared per row, then set below if any button in the row has a non-DUMMY secondary
        	// function.
        	mHas2ndFunction[i] = false;
        	
            for(int j=0; j<mNumCols; j++) {
            	buttonEntry = mDataManagerImpl.findButtonEntry(mCalcEntry.getCalculatorType(), cnt);
            	
            	// If this is a new calculator and has no button entries in the db,
            	// load the default entries
            	if (buttonEntry == null) {
            	    // Default button taken from the parallel arrays at this position; it is saved
            	    // and given the returned id.
            	    buttonEntry = new ButtonEntry();
                    buttonEntry.setCalculatorType(mCalcEntry.getCalculatorType());
                    buttonEntry.setPosition(cnt);
                    buttonEntry.setPrimaryFunction(mButtons[cnt].ordinal());
                    buttonEntry.setSecondaryFunction(shiftedButtons[cnt].ordinal());
                    setButtonColor(buttonEntry, ColorThemes.STANDARD.getColors());
                    buttonEntry.setId(mDataManagerImpl.saveButtonEntry(buttonEntry));
            	}
            	
            	UserGridButton userGridButton = new UserGridButton(mContext, buttonEntry);

                // Store buttonEntry info in list
            	mButtonEntries.add(cnt, userGridButton);
            	
    			// Stored functions are enum ordinals decoded by their index in
    			// KeypadButton.values(), so the enum order must match what was saved.
    			KeypadButton firstFcn = KeypadButton.values()[buttonEntry.getPrimaryFunction()];
    			KeypadButton secondFcn = KeypadButton.values()[buttonEntry.getSecondaryFunction()];

    			if(!secondFcn.mCategory.equals(KeypadButtonCategory.DUMMY))
            		mHas2ndFunction[i] = true;
        		
        		// A TIP function on either the primary or the shifted side marks the keypad as
        		// having a tip button; this later picks the settings menu variant.
        		if (firstFcn.mCategory.equals(KeypadButtonCategory.TIP) || 
        			secondFcn.mCategory.equals(KeypadButtonCategory.TIP)) {
        			mHasTipButton = true;
        		}
        		
        		if (firstFcn.equals(KeypadButton.ANGLE_MODE) ||
        			secondFcn.equals(KeypadButton.ANGLE_MODE)) {
        			mHasAngleMode = true;
        		}	
        		
        		// Both DECIMAL_MODE and DIGITS need decimal modes enabled.
        		if (firstFcn.equals(KeypadButton.DECIMAL_MODE) ||
        			secondFcn.equals(KeypadButton.DECIMAL_MODE) ||
        			firstFcn.equals(KeypadButton.DIGITS) ||
        			secondFcn.equals(KeypadButton.DIGITS)) {
        			mHasDecimalMode = true;
        		}
        		cnt++;
            }
        }
		
        // Enable the modes used by buttons on this keypad
		if (mHasAngleMode) {
			enableAngleModes(true);
		}
		
		if (mHasDecimalMode) {
			enableDecimalModes(true);
		}

		// Gives the menu the current colors as its starting values.
		mCalcOptionsMenu.setBackgroundColor(mBackgroundColor);
		mCalcOptionsMenu.set2ndFunctionColor(m2ndFcnColor);
		mCalcOptionsMenu.setDisplayColor(mDisplayColor);
		mCalcOptionsMenu.setDisplayTextColor(mDisplayTextColor);
		
		// A long click opens the button dialog for the pressed button. If that position has no
		// database row yet, a default row is created and saved first.
		mKeypadAdapter.setOnLongButtonClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

		    	// Get the user button object from the tag object built on button click
				Button btn = (Button) v;
				UserButton userButton = (UserButton) btn.getTag();
								
            	ButtonEntry buttonEntry = mDataManagerImpl.findButtonEntry(mCalcEntry.getCalculatorType(), userButton.position);

            	// If this is a new calculator and has no button entries in the db,
            	// create a new entry for this button
            	if (buttonEntry == null) {
	    			buttonEntry = new ButtonEntry();
	    			buttonEntry.setCalculatorType(mCalcEntry.getCalculatorType());
	    			buttonEntry.setPosition(userButton.position);
	    			buttonEntry.setPrimaryFunction(mButtons[userButton.position].ordinal());
	    			buttonEntry.setSecondaryFunction(shiftedButtons[userButton.position].ordinal());
	    			setButtonColor(buttonEntry, ColorThemes.STANDARD.getColors());
        			buttonEntry.setId(mDataManagerImpl.saveButtonEntry(buttonEntry));
            	}

            
				// The total button count, 40 for this grid, is passed along with the entry being
				// edited.
				mCalcButtonDialog.showDialog(buttonEntry, mNumRows*mNumCols);	
				
				return true;
			}
		});
	}

	/**
	 * Receives results from the menu and dialog, keyed by the "status" string. Color changes read
	 * an int "value", button edits read a parcelable "buttonEntry", and theme changes read a
	 * "theme" index.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		String text = msg.getData().getString("status");
		int color;

		if (text.contentEquals("Display Color")) {
			color = msg.getData().getInt("value");
			setDisplayColor(color);
		} else if (text.contentEquals("Display Text Color")) {
			color = msg.getData().getInt("value");
			setDisplayTextColor(color);
		} else if (text.contentEquals("Background Color")) {
			color = msg.getData().getInt("value");
			setBackgroundColor(color);
		} else if (text.contentEquals("2nd Function Text Color")) {
			color = msg.getData().getInt("value");
			set2ndFcnColor(color);
		} else if (text.contentEquals("Button Data") || text.contentEquals("Button Default Colors")) {
			ButtonEntry buttonEntry = msg.getData().getParcelable("buttonEntry"); 
			
			if (text.contentEquals("Button Default Colors")) {
				setButtonColor(buttonEntry, ColorThemes.STANDARD.getColors());
			}
			
			UserGridButton userGridButton = new UserGridButton(mContext, buttonEntry);

            // Replaces the element at the button's position, so the list must already hold the
            // full grid built in onCreate.
            mButtonEntries.set(userGridButton.getPosition(), userGridButton);	
            
			// Inserts when the position has no stored row and updates otherwise, so each position
			// keeps one row.
			if (mDataManagerImpl.findButtonEntry(mCalcEntry.getCalculatorType(), buttonEntry.getPosition()) == null) {
				mDataManagerImpl.saveButtonEntry(buttonEntry);
			} else {
				mDataManagerImpl.updateButtonEntry(buttonEntry);
			}
			
			// Setting the adapter again makes the grid redraw with the changed button.
			mKeypadGrid.setAdapter(mKeypadAdapter);
		} else if (text.contentEquals("Set Theme Color")) {
			int theme = msg.getData().getInt("theme"); 
			// The theme is sent as an index into ColorThemes.values().
			setColorsToTheme(ColorThemes.values()[theme]);
		} else if (text.contentEquals("Reset All Colors")) {
			setColorsToTheme(ColorThemes.STANDARD);
		}

		// Every message counts as handled, including statuses that match no branch.
		return true;
	}

	/**
	 * Applies a color theme to every button and to the screen colors, and saves each button. Theme
	 * array entries 18 to 21 hold the background, second-function text, display and display text
	 * colors.
	 */
	private void setColorsToTheme(ColorThemes theme) {
		int[] themeColors = theme.getColors();
		// OR-ing with 0xFF000000 forces full opacity, so a resource color 0x00336699 becomes
		// 0xFF336699.
		int backgroundColor = (0xFF000000 | mContext.getResources().getColor(themeColors[18]));
		int backgroundTextColor = (0xFF000000 | mContext.getResources().getColor(themeColors[19]));
		int displayColor = (0xFF000000 | mContext.getResources().getColor(themeColors[20]));
		int displayTextColor = (0xFF000000 | mContext.getResources().getColor(themeColors[21]));
		
        // Indexes mButtonEntries by i, so the list must hold mNumRows * mNumCols entries, in the
        // order onCreate built them.
        for(int i=0; i<(mNumRows*mNumCols); i++) {
            setButtonColor(mButtonEntries.get(i), themeColors);
            
        	// The recolored entry is wrapped again so that the grid item reflects the new colors.
        	UserGridButton userGridButton = new UserGridButton(mContext, mButtonEntries.get(i));

            mButtonEntries.set(userGridButton.getPosition(), userGridButton);	
            
			if (mDataManagerImpl.findButtonEntry(mCalcEntry.getCalculatorType(), i) == null) {
				mDataManagerImpl.saveButtonEntry(mButtonEntries.get(i));
			} else {
				mDataManagerImpl.updateButtonEntry(mButtonEntries.get(i));
			}
        	
        }
        
		setBackgroundColor(backgroundColor);
		// Each screen color is also pushed to the menu so its starting values match what is shown.
		mCalcOptionsMenu.setBackgroundColor(backgroundColor);
		set2ndFcnColor(backgroundTextColor);
		mCalcOptionsMenu.set2ndFunctionColor(backgroundTextColor);
		setDisplayColor(displayColor);
		mCalcOptionsMenu.setDisplayColor(displayColor);
		setDisplayTextColor(displayTextColor);
		mCalcOptionsMenu.setDisplayTextColor(displayTextColor);
		
		mKeypadGrid.setAdapter(mKeypadAdapter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_calcfragment, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		int value = item.getItemId();
		switch (value) {
		// The settings item opens the color menu; the tip flag and grid size are passed through.
		case R.id.menu_calcfragment_settings:		
			if (mHasTipButton) {
				mCalcOptionsMenu.showMenu(true, mNumRows, mNumCols);
			} else {
				mCalcOptionsMenu.showMenu(false, mNumRows, mNumCols);
			}
			break;

		// Any other item is left to the superclass.
		default:
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}
	
	/**
	 * Sets the colors of the button based on the category of its primary function, using
	 * the given array of color resource ids. Shift and dummy buttons use a solid color;
	 * the others fade from the start color to white.
	 * 
	 * @param buttonEntry - The button being set
	 * @param colors - the list of colors to be used
	 */
	private void setButtonColor(ButtonEntry buttonEntry, int[] colors) {
		int startColor;
		int endColor;
		
		// Color is chosen from the category of the primary function only; the secondary function
		// does not affect it.
		KeypadButtonCategory buttonCategory = KeypadButton.values()[buttonEntry.getPrimaryFunction()].mCategory;

		// Indices into colors: MEMORY 0, NUMBER 1, SIGN_CHG 2, CONST 3, HISTORY 4, SINGLEOP 5, TIP
		// 6, DUALOP 7, TRIGOP 8, CLEAR 9, RESULT 10, SHIFT 11, MODES 12, PARENS 13, OTHER 14,
		// DUMMY and default 15. Entries 16, 17 and 22 are also read, so the array needs at least
		// 23 entries.
		switch(buttonCategory) {
	    	case NUMBER:
	    		startColor = mContext.getResources().getColor(colors[1]);
	    		// After the alpha OR below, 0x00ffffff becomes opaque white 0xFFFFFFFF.
	    		endColor = 0x00ffffff;
	    		break;
	    	case HISTORY:
	    		startColor = mContext.getResources().getColor(colors[4]);
	    		endColor = 0x00ffffff;
	    		break;
	    	case MEMORY:
	    		startColor = mContext.getResources().getColor(colors[0]);
	    		endColor = 0x00ffffff;
	    		break;
	    	case DUALOP:
	    		startColor = mContext.getResources().getColor(colors[7]);
	    		endColor = 0x00ffffff;
	    		break;
	    	case TRIGOP:
	    		startColor = mContext.getResources().getColor(colors[8]);
	    		endColor = 0x00ffffff;
	    		break;
	    	case SINGLEOP:
	    		startColor = mContext.getResources().getColor(colors[5]);
	    		endColor = 0x00ffffff;
	    		break;
	    	case CLEAR:
	    		startColor = mContext.getResources().getColor(colors[9]);
	    		endColor = 0x00ffffff;
	    		break;	    		
	    	case RESULT:
	    		startColor = mContext.getResources().getColor(colors[10]);
	    		endColor = 0x00ffffff;
	    		break;
	    	case MODES:
	    		startColor = mContext.getResources().getColor(colors[12]);
	    		endColor = 0x00ffffff;
	    		break;
	    	case SHIFT:
	    		startColor = mContext.getResources().getColor(colors[11]);
	    		endColor = startColor;
	    		break;
	    	case CONST:
	    		startColor = mContext.getResources().getColor(colors[3]);
	    		endColor = 0x00ffffff;
	    		break;
	    	case PARENS:
	    		startColor = mContext.getResources().getColor(colors[13]);
	    		endColor = 0x00ffffff;
	    		break;
	    	case OTHER:
	    		startColor = mContext.getResources().getColor(colors[14]);
	    		endColor = 0x00ffffff;
	    		break;
	    	case SIGN_CHG:
	    		startColor = mContext.getResources().getColor(colors[2]);
	    		endColor = 0x00ffffff;
	    		break;
	    	case TIP:
	    		startColor = mContext.getResources().getColor(colors[6]);
	    		endColor = 0x00ffffff;
	    		break;
	    	case DUMMY:
	    		startColor = mContext.getResources().getColor(colors[15]);
	    		endColor = startColor;
	    		break;
	    	// Any category not listed above gets the same solid color as DUMMY.
	    	default:
	    		startColor = mContext.getResources().getColor(colors[15]);
	    		endColor = startColor;
		}
		// Set alpha level
		startColor = (0xFF000000 | startColor);
		endColor = (0xFF000000 | endColor);
		
		// Outline, text and pressed colors come from fixed entries 16, 17 and 22 whatever the
		// category, and are forced opaque in the same way.
		buttonEntry.setOutlineColor( 0xFF000000 | mContext.getResources().getColor(colors[16]) );
		buttonEntry.setTextColor( 0xFF000000 | mContext.getResources().getColor(colors[17]) );
		buttonEntry.setStartColor(startColor);
		buttonEntry.setEndColor(endColor);
		buttonEntry.setPressedColor( 0xFF000000 | mContext.getResources().getColor(colors[22]));
	}

}
