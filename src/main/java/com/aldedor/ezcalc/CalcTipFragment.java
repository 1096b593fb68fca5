package com.aldedor.ezcalc;

import android.content.Context;
import android.graphics.Color;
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
import com.aldedor.ezcalc.EZcalcApp.KeypadSkins;
import com.aldedor.ezcalc.MenuCalcOptions.MenuStandardOptions;
import com.aldedor.ezcalc.data.ButtonEntry;
import com.aldedor.ezcalc.data.CalculatorEntry;

/**
 * Simple Tip Calculator Fragment Based on CalcGridFragment.
 *
 */
public class CalcTipFragment extends CalcGridFragment implements Handler.Callback {

	/**
	 * 25 functions in row-major grid order, so index i is button position i (row * 5 + col).
	 * onCreate falls back to mButtons[position] for any position missing from the database, so the
	 * array must hold at least mNumRows * mNumCols entries. Only ordinals are stored, so
	 * reordering KeypadButton changes what saved buttons do.
	 */
	private static final KeypadButton[] mButtons = { KeypadButton.BACKSPACE, KeypadButton.CLEAR_ENTRY, KeypadButton.CLEAR_ALL, KeypadButton.EMPTY, 
		
		KeypadButton.TIP_10, KeypadButton.ONE, KeypadButton.TWO, KeypadButton.THREE, KeypadButton.PLUS, 
		KeypadButton.TIP_15, KeypadButton.FOUR, KeypadButton.FIVE, KeypadButton.SIX, KeypadButton.MINUS, 
		KeypadButton.TIP_18, KeypadButton.SEVEN, KeypadButton.EIGHT, KeypadButton.NINE, KeypadButton.MULTIPLY, 
		KeypadButton.TIP_20, KeypadButton.ZERO, KeypadButton.DECIMAL_SEP, KeypadButton.CALCULATE, KeypadButton.DIV, 
		KeypadButton.TIP_USR};
	
	// Handler to handle callbacks
	private Handler mHandler;
	
	//Pop up menu for Calculator Options
	private MenuCalcOptions mCalcOptionsMenu;
	
	//Dialog to change Button properties
	private DialogCalcButtonOptions mCalcButtonDialog;

	/**
	 * Options handed to the pop-up menu. Each choice comes back through handleMessage as a
	 * "status" string.
	 */
	private final MenuStandardOptions mMenuList[] = {
			MenuStandardOptions.DISPLAY_COLOR,
			MenuStandardOptions.DISPLAY_TEXT_COLOR,
			MenuStandardOptions.BACKGROUND_COLOR,
			MenuStandardOptions.SET_THEME_COLOR,
			MenuStandardOptions.RESET_ALL_COLORS };

	/**
	 * Choices offered in the long-click button dialog. Results arrive in handleMessage as "Button
	 * Data" or "Button Default Colors".
	 */
	private final DialogCalcOptions mDialogList[] = {
			DialogCalcOptions.BTN_START_COLOR,
			DialogCalcOptions.BTN_END_COLOR,
			DialogCalcOptions.BTN_TXT_COLOR,
			DialogCalcOptions.BTN_OUTLINE_COLOR,
			DialogCalcOptions.BTN_COLOR_COPY,
			DialogCalcOptions.BTN_DEFAULT_COLORS };

	/**
	 * Private constructor for this class.
	 * 
	 * @param context
	 *            Context of the app.
	 * @param hapticEnabled
	 *            Whether haptic feedback is enabled.
	 * @param decimalChar
	 *            Decimal separator character.
	 */
	private CalcTipFragment(Context context, boolean hapticEnabled, char decimalChar) {
		super(context, hapticEnabled, decimalChar);
		
		//Get Database Id for this Calculator Base
		mCalcEntry = mDataManagerImpl.findCalculatorEntry(KeypadSkins.TIP.toString());
		// A null entry means no tip calculator has been saved yet, so the entry and all its
		// buttons are created and persisted.
		if( mCalcEntry == null) {
			
			//This is the first time this app has been run. 
			//Initialize the Calc Entry and its Buttons, now.
			mCalcEntry = new CalculatorEntry();
			// initializeCalcEntry calls initializeCalcFragment itself, so each branch initializes
			// the base class exactly once.
			initializeCalcEntry();
		}
		else
			initializeCalcFragment();
	}

	/**
	 * Init method for this class.
	 * 
	 * @return Handle to an instance of CalcTipFragment
	 */
	public static final CalcTipFragment newInstance(Context context, boolean hapticEnabled, char decimalChar) {
		CalcTipFragment fragment = new CalcTipFragment(context, hapticEnabled, decimalChar);
		return fragment;
	}

	//Set this Calculator Entry into DB
	private void initializeCalcEntry() {
		
		//Init the Calculator Entry
		mCalcEntry.setCalculatorType(KeypadSkins.TIP.toString());
		// Modes are saved as enum ordinals, so reordering NumberModes or DecimalModes changes what
		// stored entries mean.
		mCalcEntry.setNumBaseMode(MathEngine.NumberModes.NUM_MODE_DECIMAL.ordinal());
		mCalcEntry.setDecimalMode(MathEngine.DecimalModes.DEC_MODE_FIXED.ordinal());
		mCalcEntry.setFractionDigits(2);
		// A 5 x 5 grid gives 25 positions, matching the 25 entries of mButtons.
		mCalcEntry.setNumRows(5);
		mCalcEntry.setNumCols(5);

		//Save & update base class
		long mDBcalcEntryId = mDataManagerImpl.saveCalculatorEntry(mCalcEntry);
		// The id returned by the save is set on the entry before the base class is initialized
		// with it.
		mCalcEntry.setId(mDBcalcEntryId);
		initializeCalcFragment();
		
		//Init each Button in the Grid
		for (int i = 0; i < mButtons.length; i++) {

			// Initialize the Button Entry params
			ButtonEntry buttonEntry = new ButtonEntry(mCalcEntry.getCalculatorType());
			// Position equals the index into mButtons. onCreate and the long-click handler look
			// buttons up by this position.
			buttonEntry.setPosition(i);
			buttonEntry.setPrimaryFunction(mButtons[i].ordinal());
			setButtonColor(buttonEntry, ColorThemes.STANDARD.getColors());
			
			//Save the button entry
			mDataManagerImpl.saveButtonEntry(buttonEntry);
		}		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Setup the Menu callback handler, and create the pop up menu 
		mHandler = new Handler(this);
		setHasOptionsMenu(true);	
		
		//Init Calculator Options Menu Popup
		TextView txtAngle = (TextView) getActivity().findViewById(R.id.txtAngleMode);
		mCalcOptionsMenu = new MenuCalcOptions(getActivity(), txtAngle, mHandler, mMenuList);
		
		//Init Calculator Button Dialog
		//and set the button choices
		mCalcButtonDialog = new DialogCalcButtonOptions(getActivity(), this, mHandler, mDialogList);
		
		//Set tip
		mHasTipButton = true;
		// Defaults to no rounding when the preference has never been written.
		mTipRoundOff = mPrefs.getBoolean("EZCALC_TIP_ROUND_OFF", false);
		
		//Init the Primary & Secondardy functions for each button
		mButtonEntries.clear();
		// Row-major position: row i, column j gives i * mNumCols + j. For example, row 2, column 3
		// of 5 columns is position 13.
		int cnt = 0;
		for (int i = 0; i < mNumRows; i++) {
			// Per-row flag, set below when any button in the row has a non-DUMMY secondary
			// function.
			mHas2ndFunction[i] = false;
			for (int j = 0; j < mNumCols; j++) {
				
				//Find this Button in DB
				ButtonEntry buttonEntry = mDataManagerImpl.findButtonEntry(mCalcEntry.getCalculatorType(), cnt);
				
				//If not found, then create a default entry.
				if( buttonEntry == null) {

					//Initialize the new Button Entry
					buttonEntry = new ButtonEntry();
					buttonEntry.setCalculatorType(mCalcEntry.getCalculatorType());
					buttonEntry.setPosition(cnt);
					// Rebuilds a missing button from the default layout. This only works while the
					// grid has no more positions than mButtons.
					buttonEntry.setPrimaryFunction(mButtons[cnt].ordinal());
					setButtonColor(buttonEntry, ColorThemes.STANDARD.getColors());
					
					//Save this Button
					buttonEntry.setId(mDataManagerImpl.saveButtonEntry(buttonEntry));
				}
				
				//Add data to this button
				UserGridButton userButton = new UserGridButton(mContext, buttonEntry);					
				// The list was cleared above, so each button lands at the index equal to its
				// position.
				mButtonEntries.add(cnt, userButton);
				
				//Get Functions to know what menus to display
				KeypadButton primaryFcn = KeypadButton.values()[buttonEntry.getPrimaryFunction()];
				// Stored values are KeypadButton ordinals. An ordinal outside the enum throws
				// here.
				KeypadButton secondaryFcn = KeypadButton.values()[buttonEntry.getSecondaryFunction()];
				if( !secondaryFcn.mCategory.equals(KeypadButtonCategory.DUMMY)) 
					mHas2ndFunction[i] = true;	

				//We have a tip button if it is either the main button for this calculator
				//or if one might have been assigned as shift function
				if( primaryFcn.mCategory.equals(KeypadButtonCategory.TIP) ||
						secondaryFcn.mCategory.equals(KeypadButtonCategory.TIP) )
					mHasTipButton = true;
								
				//Update this if either Primary or secondary has it
				if( primaryFcn.equals(KeypadButton.ANGLE_MODE) ||
						secondaryFcn.equals(KeypadButton.ANGLE_MODE) )
					mHasAngleMode = true;
				
				//Update this if either Primary or secondardy has any decimal button
				if( primaryFcn.equals(KeypadButton.DECIMAL_MODE) ||
						secondaryFcn.equals(KeypadButton.DECIMAL_MODE) ||
						primaryFcn.equals(KeypadButton.DIGITS) ||
						secondaryFcn.equals(KeypadButton.DIGITS) )	
					mHasDecimalMode = true;
				
				//next button
				cnt++;
			}
		}

		if( mHasAngleMode ) 
			enableAngleModes(true);
		
		if( mHasDecimalMode )
			enableDecimalModes(true);
		
		//Init the menu background and text colors
		mCalcOptionsMenu.setTipValues(mUserTipPercent, mTipRoundOff);
		mCalcOptionsMenu.setBackgroundColor( mBackgroundColor);	
		mCalcOptionsMenu.set2ndFunctionColor( m2ndFcnColor);	
		mCalcOptionsMenu.setDisplayColor( mDisplayColor);	
		mCalcOptionsMenu.setDisplayTextColor( mDisplayTextColor);	

		//Setup a long click listener button for the grid buttons 
		mKeypadAdapter.setOnLongButtonClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				//Get the position of this button
				Button btn = (Button) v;
				// The tag holds the UserButton, which carries the grid position used as the
				// database key.
				UserButton userButton = (UserButton) btn.getTag();

				//Get the Button Entry
				ButtonEntry buttonEntry = mDataManagerImpl.findButtonEntry(mCalcEntry.getCalculatorType(), userButton.position);
				// No saved row yet. The dialog gets an entry with only type and position set, and
				// it is saved when "Button Data" comes back.
				if( buttonEntry == null ) {
					//create new
					buttonEntry = new ButtonEntry();
					buttonEntry.setPosition(userButton.position);
					buttonEntry.setCalculatorType(mCalcEntry.getCalculatorType());
				}
				
				//Show the Dialog
				mCalcButtonDialog.showDialog(buttonEntry, mNumRows * mNumCols);
				return true;
			}
		});
	}
	
	
	@Override
	public boolean handleMessage(Message msg) {
		
		//Get the possible return codes
		String status_menu = msg.getData().getString("status");
		// Dispatch keys must match, character for character, the strings sent by MenuCalcOptions
		// and DialogCalcButtonOptions.
		if (status_menu.contentEquals("Display Color")) {
			int color = msg.getData().getInt("value");
			setDisplayColor(color);
			
		} else if (status_menu.contentEquals("Display Text Color")) {

			int color = msg.getData().getInt("value");
			setDisplayTextColor(color);
		} 
		else if (status_menu.contentEquals("Background Color")) {
			int color = msg.getData().getInt("value");
			setBackgroundColor(color);
		} 
		else if (status_menu.contentEquals("2nd Function Text Color")) {
			int color = msg.getData().getInt("value");
			set2ndFcnColor(color);
		} 
		else if (status_menu.contentEquals("Tip Percent")) {
			int tipVal = msg.getData().getInt("value");
			setTipPercent(tipVal);
		} 
		else if (status_menu.contentEquals("Tip RoundOff")) {
			boolean tipRoundOff = msg.getData().getBoolean("value");
			((EZcalcActivity)getActivity()).updateTipRoundOff(tipRoundOff);
			mTipRoundOff = tipRoundOff;
		} 
		else if (status_menu.contentEquals("Button Data") || 
				status_menu.contentEquals("Button Default Colors") ) {
			
			//Get the updated Button Entry
			ButtonEntry buttonEntry = msg.getData().getParcelable("buttonEntry");

			//If we are using the default keypad color
			if( status_menu.contentEquals("Button Default Colors") )
				setButtonColor(buttonEntry, ColorThemes.STANDARD.getColors());
			
			//Update this button
			UserGridButton userButton = new UserGridButton(mContext, buttonEntry);
			mButtonEntries.set(userButton.getPosition(), userButton); 
			// Positions never saved before are inserted; existing ones are updated.
			if( mDataManagerImpl.findButtonEntry(mCalcEntry.getCalculatorType(), buttonEntry.getPosition()) == null )
				mDataManagerImpl.saveButtonEntry(buttonEntry);
			else
				mDataManagerImpl.updateButtonEntry(buttonEntry);

			//Update the keypad grid View with the new updated buttons
			mKeypadGrid.setAdapter(mKeypadAdapter);
		}
		else if (status_menu.contentEquals("Set Theme Color") ) {
			
			//Get the updated theme and color the entire grid
			int theme = msg.getData().getInt("theme");
			// The theme arrives as a ColorThemes ordinal, so the menu and this enum must list the
			// themes in the same order.
			setColorsToTheme(ColorThemes.values()[theme]);
		}
		else if (status_menu.contentEquals("Reset All Colors")) {
			
			//Color the entire grid standard
			setColorsToTheme(ColorThemes.STANDARD);
		}
		
		return true;
	}

	private void setColorsToTheme(ColorThemes theme) {

		//First get the color set from the given theme
		int colors[] = theme.getColors();
		
		//Create background colors to use
		int backColor = 0xff000000 | mContext.getResources().getColor(colors[18]);
		int txtColor = 0xff000000 | mContext.getResources().getColor(colors[19]);
		int displayColor = 0xff000000 | mContext.getResources().getColor(colors[20]);
		int txtDisplayColor = 0xff000000 | mContext.getResources().getColor(colors[21]);
		
		//Now set each button to the correct color set.
		for(int i=0; i< (mNumRows * mNumCols); i++) {
			
			//Set the colors to this button
			setButtonColor(mButtonEntries.get(i), colors);
			// Each button is rewrapped so the grid adapter shows the recolored entry.
			UserGridButton userButton = new UserGridButton(mContext, mButtonEntries.get(i));
			mButtonEntries.set(userButton.getPosition(), userButton); 
			
			//Save or Update in DB
			if( mDataManagerImpl.findButtonEntry(mCalcEntry.getCalculatorType(), i) == null )
				mDataManagerImpl.saveButtonEntry(mButtonEntries.get(i));
			else
				mDataManagerImpl.updateButtonEntry(mButtonEntries.get(i));
		}
		
		// The fragment and the options menu both get each color, so the menu reflects the current
		// theme.
		setBackgroundColor(backColor);
		mCalcOptionsMenu.setBackgroundColor(backColor);
		
		set2ndFcnColor(txtColor);
		mCalcOptionsMenu.set2ndFunctionColor(txtColor);
		
		setDisplayColor(displayColor);
		mCalcOptionsMenu.setDisplayColor(displayColor);
		
		setDisplayTextColor(txtDisplayColor);
		mCalcOptionsMenu.setDisplayTextColor(txtDisplayColor);
		
		//Update the keypad grid View with the new updated buttons
		mKeypadGrid.setAdapter(mKeypadAdapter);
	}
	
	//---------------------------------------------------
	// OPTIONS MENU METHOD
	//---------------------------------------------------
	// Create the menu
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_calcfragment, menu);
	}

	// Handle actions on the menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		switch (id) {
		case R.id.menu_calcfragment_settings:
			
			//Color Menu
			if( mHasTipButton) 
				mCalcOptionsMenu.showMenu(true, mNumRows, mNumCols);
			else
				mCalcOptionsMenu.showMenu(false, mNumRows, mNumCols);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	//Now set the color to this button entry
	private void setButtonColor(ButtonEntry buttonEntry, int colors[]) {

		// end_color stays white, giving a white-to-color gradient, except for SHIFT, DUMMY and
		// unknown categories, which are solid.
		int start_color = Color.WHITE, end_color = Color.WHITE;
		
		//Based on the category of the Primary function, set the default color
		//Unknown categories get the same color as DUMMY
		switch (KeypadButton.values()[buttonEntry.getPrimaryFunction()].mCategory) {
		
		case MEMORY:
			start_color = mContext.getResources().getColor(colors[0]);
			break;
			
		case NUMBER:
			start_color = mContext.getResources().getColor(colors[1]);
			break;
			
		case SIGN_CHG:
			start_color = mContext.getResources().getColor(colors[2]);
			break;
			
		case CONST:
			start_color = mContext.getResources().getColor(colors[3]);
			break;
			
		case HISTORY:
			start_color = mContext.getResources().getColor(colors[4]);
			break;
			
		case SINGLEOP:
			start_color = mContext.getResources().getColor(colors[5]);
			break;
	
		case TIP:
			start_color = mContext.getResources().getColor(colors[6]);
			break;
			
		case DUALOP:
			start_color = mContext.getResources().getColor(colors[7]);
			break;
			
		case TRIGOP:
			start_color = mContext.getResources().getColor(colors[8]);
			break;			
			
		case CLEAR:
			start_color = mContext.getResources().getColor(colors[9]);
			break;
			
		case RESULT:
			start_color = mContext.getResources().getColor(colors[10]);
			break;

		// SHIFT buttons are solid, with no gradient.
		case SHIFT:
			start_color = mContext.getResources().getColor(colors[11]);
			end_color = start_color;
			break;
			
		case MODES:
			start_color = mContext.getResources().getColor(colors[12]);
			break;
			
		case PARENS:
			start_color = mContext.getResources().getColor(colors[13]);
			break;

		case OTHER:
			start_color = mContext.getResources().getColor(colors[14]);
			break;
			
		case DUMMY:
			start_color = mContext.getResources().getColor(colors[15]);
			end_color = start_color;
			break;
			
		// Unknown categories fall back to the DUMMY color at index 15.
		default:
			start_color = mContext.getResources().getColor(colors[15]);
			end_color = start_color;
			break;
		}

		//Update Colors
		start_color = 0xff000000 | start_color;
		end_color = 0xff000000 | end_color;
		// Indices 16, 17 and 22 hold the outline, text and pressed colors.
		buttonEntry.setOutlineColor(0xff000000 | mContext.getResources().getColor(colors[16]));
		buttonEntry.setTextColor(0xff000000 | mContext.getResources().getColor(colors[17]));
		buttonEntry.setStartColor(start_color); 
		buttonEntry.setEndColor(end_color); 
		buttonEntry.setPressedColor(0xff000000 | mContext.getResources().getColor(colors[22]));
	}	
}
