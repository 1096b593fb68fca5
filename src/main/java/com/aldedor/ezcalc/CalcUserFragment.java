/*
 * Runs a user-configurable calculator keypad grid. It loads or creates a stored calculator record
 * and one stored button record per grid cell, then keeps the in-memory button list, the store and
 * several summary flags in step: which rows have second functions, and whether tip, angle-mode and
 * decimal-mode buttons exist. Menu and dialog selections come back as Messages on a Handler whose
 * callback is this fragment, and handleMessage dispatches on the "status" string. Resizing,
 * recoloring, resetting and single-button edits each renumber or save the affected records,
 * recompute the flags, switch angle or decimal modes only when a flag changes, and then call
 * sizeGrid. The constructor must run before onCreate, because onCreate reads mCalcEntry and
 * mDataManagerImpl.
 */
package com.aldedor.ezcalc;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.aldedor.ezcalc.DialogCalcButtonOptions.DialogCalcOptions;
import com.aldedor.ezcalc.MathEngine.NumberModes;
import com.aldedor.ezcalc.MenuCalcOptions.MenuStandardOptions;
import com.aldedor.ezcalc.data.ButtonEntry;
import com.aldedor.ezcalc.data.CalculatorEntry;

public class CalcUserFragment extends CalcGridFragment implements Callback {

	/**
	 * Private, so instances come only from newInstance. The stored entry is looked up by the USER1
	 * skin name; when none exists a new entry and its default buttons are created and saved,
	 * otherwise the grid fragment is initialized from the stored entry.
	 */
	private CalcUserFragment(Context context, boolean hapticEnabled,
			char decimalSeparator) {
		super(context, hapticEnabled, decimalSeparator);
		
		mCalcEntry = mDataManagerImpl.findCalculatorEntry(EZcalcApp.KeypadSkins.USER1.toString());
		if(mCalcEntry == null) {
			mCalcEntry = new CalculatorEntry();
			initializeCalcEntry();
		} else {
			initializeCalcFragment();
		}
	}
	
	/**
	 * Passes its arguments unchanged to the private constructor.
	 */
	public static final CalcUserFragment newInstance(Context context, boolean hapticEnabled, 
				char decimalSeparator) {
		CalcUserFragment fragment = new CalcUserFragment(context, hapticEnabled, decimalSeparator);
		return fragment;
	}
	
	/**
	 * First-run setup. The entry is named with the USER1 skin and the decimal number base, then
	 * saved, and the returned row id is stored on it so later updateCalculatorEntry calls hit that
	 * row. The id is set before initializeCalcFragment runs.
	 */
	private void initializeCalcEntry() {
		mCalcEntry.setCalculatorType(EZcalcApp.KeypadSkins.USER1.toString());
		mCalcEntry.setNumBaseMode(NumberModes.NUM_MODE_DECIMAL.ordinal());
		long mDBcalcEntryId = mDataManagerImpl.saveCalculatorEntry(mCalcEntry);
		mCalcEntry.setId(mDBcalcEntryId);
		initializeCalcFragment();
		// Creates one standard-colored button per cell, positions 0 to rows*cols-1. Unlike in
		// onCreate, the ids returned by saveButtonEntry are not kept here.
		for (int i=0; i<mNumRows*mNumCols; i++) {
			ButtonEntry buttonEntry = new ButtonEntry(mCalcEntry.getCalculatorType());
			buttonEntry.setPosition(i);
			setButtonColor(buttonEntry, ColorThemes.STANDARD.getColors());
			mDataManagerImpl.saveButtonEntry(buttonEntry);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The handler routes to this fragment's handleMessage and is shared by both menus and the
		// button dialog, so all of their selections arrive there.
		mHandler = new Handler(this);
		
		setHasOptionsMenu(true);
		
		TextView angleModeView = (TextView) getActivity().findViewById(R.id.txtAngleMode);
		
		// Both menus share the angle-mode view and the handler but offer different option lists:
		// colors and themes in the first, grid layout and reset in the second.
		mCalcOptionsMenu = new MenuCalcOptions(getActivity(), angleModeView, mHandler, mMenuList);
		mUserCalcOptionsMenu = new MenuCalcOptions(getActivity(), angleModeView, mHandler, mUserMenuList);
		mCalcButtonDialog = new DialogCalcButtonOptions(getActivity(), this, mHandler, mDialogList);
		
		// Persisted in preferences and true when never saved; handleMessage writes it back on
		// "Show Empty Buttons".
		mShowEmpty = mPrefs.getBoolean("EZCALC_USER_SHOW_EMPTY", true);

		UserGridButton userButtonEntry;
		
		// cnt is the row-major position, i*mNumCols+j; with 5 columns, row 2 column 3 is position
		// 13.
		int cnt=0;
		for (int i=0; i<mNumRows; i++) {
			// A row is flagged once any button in it has a secondary function outside the DUMMY
			// category.
			mHas2ndFunction[i] = false;
			for (int j=0; j<mNumCols; j++) {
				ButtonEntry buttonEntry = mDataManagerImpl.findButtonEntry(mCalcEntry.getCalculatorType(), cnt);
				// A position with no stored record gets a new standard-colored record that is
				// saved at once, so every cell ends up backed by a stored row.
				if(buttonEntry == null) {
					buttonEntry = new ButtonEntry();
					buttonEntry.setCalculatorType(mCalcEntry.getCalculatorType());
					buttonEntry.setPosition(cnt);
					setButtonColor(buttonEntry, ColorThemes.STANDARD.getColors());
					buttonEntry.setId(mDataManagerImpl.saveButtonEntry(buttonEntry));
				}
				userButtonEntry = new UserGridButton(mContext, buttonEntry);
				mButtonEntries.add(cnt, userButtonEntry);
				// The function fields hold KeypadButton ordinals, and values() maps them back to
				// enum constants.
				KeypadButton primaryFunction = KeypadButton.values()[buttonEntry.getPrimaryFunction()];
				KeypadButton secondaryFunction = KeypadButton.values()[buttonEntry.getSecondaryFunction()];
				if(!secondaryFunction.mCategory.equals(KeypadButtonCategory.DUMMY)) 
					mHas2ndFunction[i] = true;
				// These flags are only ever set true in this loop, never cleared. A DIGITS button
				// also counts as a decimal-mode button.
				if(primaryFunction.mCategory.equals(KeypadButtonCategory.TIP) || 
					secondaryFunction.mCategory.equals(KeypadButtonCategory.TIP))
					mHasTipButton = true;
				if(primaryFunction.equals(KeypadButton.ANGLE_MODE) ||
						secondaryFunction.equals(KeypadButton.ANGLE_MODE))
					mHasAngleMode = true;
				if(primaryFunction.equals(KeypadButton.DECIMAL_MODE) ||
						secondaryFunction.equals(KeypadButton.DECIMAL_MODE) ||
						primaryFunction.equals(KeypadButton.DIGITS) ||
						secondaryFunction.equals(KeypadButton.DIGITS))
					mHasDecimalMode = true;
				cnt++;
			}
		}
		// Angle and decimal modes are switched on only when some button uses them.
		if(mHasAngleMode)
			enableAngleModes(true);
		if(mHasDecimalMode)
			enableDecimalModes(true);
		// Seeds the main menu with the current tip and color values.
		mCalcOptionsMenu.setTipValues(mUserTipPercent, mTipRoundOff);
		mCalcOptionsMenu.setBackgroundColor(mBackgroundColor);
		mCalcOptionsMenu.set2ndFunctionColor(m2ndFcnColor);
		mCalcOptionsMenu.setDisplayColor(mDisplayColor);
		mCalcOptionsMenu.setDisplayTextColor(mDisplayTextColor);
		
		// A long press opens the per-button dialog. The button's tag is a UserButton whose
		// position keys the stored record; if no record exists, a blank entry for that position is
		// shown instead. Returning true consumes the long press.
		mKeypadAdapter.setOnLongButtonClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Button btn = (Button) v;
				UserButton userButton = (UserButton) btn.getTag();
				ButtonEntry buttonEntry = mDataManagerImpl.findButtonEntry(
						mCalcEntry.getCalculatorType(), userButton.position);
				if(buttonEntry == null) { 
					buttonEntry = new ButtonEntry();
					buttonEntry.setPosition(userButton.position);
					buttonEntry.setCalculatorType(mCalcEntry.getCalculatorType());
				}
				mCalcButtonDialog.showDialog(buttonEntry, mNumRows*mNumCols);
				return true;
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {

		/*
		 * Handle all the actions of the calculator fragment menu options here
		 */
		String text = msg.getData().getString("status");
		
		// Exact string match on the "status" key; "value" carries the payload. Unknown status text
		// changes nothing and still returns true.
		if(text.contentEquals("User Menu Options")) {
			mUserCalcOptionsMenu.showMenu(false, mNumRows, mNumCols);
		} else if(text.contentEquals("Display Color")) {
			int color = msg.getData().getInt("value");
			setDisplayColor(color);
		} else if(text.contentEquals("Display Text Color")) {
			int color = msg.getData().getInt("value");
			setDisplayTextColor(color);
		} else if(text.contentEquals("Show Empty Buttons")) {
			// Saved with commit; re-setting the adapter redraws the grid so empty buttons appear
			// or disappear.
			mShowEmpty = msg.getData().getBoolean("value");
			mPrefsEditor.putBoolean("EZCALC_USER_SHOW_EMPTY", mShowEmpty);
			mPrefsEditor.commit();
			mKeypadGrid.setAdapter(mKeypadAdapter);
		} else if(text.contentEquals("Rows Changed")) {
			// The old count is captured before setNumRows so that resizeKeyboardRows can tell
			// growth from shrinking and how many rows differ.
			int oldNumRows = mNumRows;
			setNumRows(msg.getData().getInt("value"));
			resizeKeyboardRows(oldNumRows);
		} else if(text.contentEquals("Columns Changed")) {
			int oldNumCols = mNumCols;
			setNumCols(msg.getData().getInt("value"));
			resizeKeyboardCols(oldNumCols);
		} else if(text.contentEquals("Background Color")) {
			int color = msg.getData().getInt("value");
			setBackgroundColor(color);
		} else if(text.contentEquals("2nd Function Text Color")) {
			int color = msg.getData().getInt("value");
			set2ndFcnColor(color);
		} else if(text.contentEquals("Reset All Buttons")) {
			// Deletes every stored button of this calculator type and rebuilds rows*cols blank
			// ones, saving each. Unlike first-run setup, no theme colors are applied.
			mDataManagerImpl.deleteAllButtonEntries(mCalcEntry.getCalculatorType());
			mButtonEntries.clear();
			for (int i=0; i<mNumRows*mNumCols; i++) {
				ButtonEntry buttonEntry = null;
				buttonEntry = new ButtonEntry();
				buttonEntry.setCalculatorType(mCalcEntry.getCalculatorType());
				buttonEntry.setPosition(i);
				buttonEntry.setId(mDataManagerImpl.saveButtonEntry(buttonEntry));
				UserGridButton userGridButton = new UserGridButton(mContext, buttonEntry);
				mButtonEntries.add(i, userGridButton);
			}
			// Clears shift, tip and mode state and sets the second-function text color to white.
			// The tip percent and that color are then persisted on the calculator entry.
			mShifted = false;
			mHasTipButton = false;
			mTipRoundOff = false;
			mHasAngleMode = false;
			mHasDecimalMode = false;
			mUserTipPercent = 0;
			mCalcEntry.setTipPercent(mUserTipPercent);
			m2ndFcnColor = Color.WHITE;
			mCalcEntry.setSecondFcnColor(m2ndFcnColor);
			for(int i=0; i<mNumRows; i++)
				mHas2ndFunction[i] = false;
			mDataManagerImpl.updateCalculatorEntry(mCalcEntry);
			mKeypadGrid.setAdapter(mKeypadAdapter);
			sizeGrid();
			return true;
		} else if(text.contentEquals("Button Data") ||
				text.contentEquals("Button Default Colors")) {
			int row, startPosition;
			// The dialog returns the edited button as a Parcelable. For "Button Default Colors" it
			// is restyled to the standard theme before use.
			ButtonEntry buttonEntry = (ButtonEntry) msg.getData().getParcelable("buttonEntry");
			if(text.contentEquals("Button Default Colors")) {
				setButtonColor(buttonEntry, ColorThemes.STANDARD.getColors());
			} 
			UserGridButton userGridButton = new UserGridButton(mContext, buttonEntry);
			// Replaces the list element at the button's position. The store row is updated if one
			// already exists at that position; otherwise it is saved, and the new id goes onto the
			// grid button.
			mButtonEntries.set(userGridButton.getPosition(), userGridButton);
			
			if(mDataManagerImpl.findButtonEntry(mCalcEntry.getCalculatorType(), buttonEntry.getPosition()) == null) 
				userGridButton.setId(mDataManagerImpl.saveButtonEntry(buttonEntry));
			else
				mDataManagerImpl.updateButtonEntry(buttonEntry);
			
			// With 4 columns, position 10 is in row 2, and that row starts at 10 - 10%4 = 8.
			row = userGridButton.getPosition() / mNumCols;
			startPosition = userGridButton.getPosition() - (userGridButton.getPosition() % mNumCols);
			
			// Only the edited row's second-function flag is recomputed here. The test compares
			// against KeypadButton.EMPTY rather than the DUMMY category used by the other paths.
			mHas2ndFunction[row] = false;
			for(int j=0; j<mNumCols; j++) {
				if(!KeypadButton.values()[mButtonEntries.get(startPosition+j).getSecondaryFunction()].
						equals(KeypadButton.EMPTY))
						mHas2ndFunction[row] = true;
			}
			
			// The tip, angle and decimal flags are rebuilt over every button, since the edit may
			// have added or removed the only such button.
			mHasTipButton = false;
			boolean hasAngleMode = false;
			boolean hasDecimalMode = false;
			for(int i=0; i<mButtonEntries.size(); i++) {
				KeypadButton primaryFunction = KeypadButton.values()[mButtonEntries.get(i).getPrimaryFunction()];
				KeypadButton secondaryFunction = KeypadButton.values()[mButtonEntries.get(i).getSecondaryFunction()];
				if(primaryFunction.mCategory.equals(KeypadButtonCategory.TIP) ||
						secondaryFunction.mCategory.equals(KeypadButtonCategory.TIP))
					mHasTipButton = true;		
				if(primaryFunction.equals(KeypadButton.ANGLE_MODE) ||
						secondaryFunction.equals(KeypadButton.ANGLE_MODE))
					hasAngleMode = true;
				if(primaryFunction.equals(KeypadButton.DECIMAL_MODE) ||
						secondaryFunction.equals(KeypadButton.DECIMAL_MODE) ||
						primaryFunction.equals(KeypadButton.DIGITS) ||
						secondaryFunction.equals(KeypadButton.DIGITS))
					hasDecimalMode = true;
			}
			if(hasAngleMode != mHasAngleMode) {
				enableAngleModes(hasAngleMode);
				mHasAngleMode = hasAngleMode;
			}
			if(hasDecimalMode != mHasDecimalMode) {
				enableDecimalModes(hasDecimalMode);
				mHasDecimalMode = hasDecimalMode;
			}
			sizeGrid();
			return true;
		} else if(text.contentEquals("Tip Percent")) {
			int tipPercent = msg.getData().getInt("value");
			setTipPercent(tipPercent);
		} else if(text.contentEquals("Tip RoundOff")) {
			boolean tipRoundOff = msg.getData().getBoolean("value");
			((EZcalcActivity) getActivity()).updateTipRoundOff(tipRoundOff);
			mTipRoundOff = tipRoundOff;
		} else if(text.contentEquals("Set Theme Color")) {
			// The theme arrives as a ColorThemes ordinal.
			int theme = msg.getData().getInt("theme");
			setColorsToTheme(ColorThemes.values()[theme]);
		} else if(text.contentEquals("Reset All Colors")) {
			setColorsToTheme(ColorThemes.STANDARD);
		}
		return true;
	}
	
	/**
	 * Theme slots as indexed here: 0-15 are button fills by category (15 also for DUMMY and
	 * unmatched categories), 16 outline, 17 button text, 18 background, 19 second-function text,
	 * 20 display, 21 display text and 22 pressed. Each slot is a color resource id resolved with
	 * getColor and forced opaque by OR with 0xFF000000.
	 */
	private void setColorsToTheme(ColorThemes theme) {
		int[] themeColors = theme.getColors();
		int backgroundColor = 0xFF000000 | mContext.getResources().getColor(themeColors[18]);
		int backgroundTextColor = 0xFF000000 | mContext.getResources().getColor(themeColors[19]);
		int displayColor = 0xFF000000 | mContext.getResources().getColor(themeColors[20]);
		int displayTextColor = 0xFF000000 | mContext.getResources().getColor(themeColors[21]);
		// Each button is recolored in place and rewrapped at its position, then saved or updated
		// depending on whether a stored record exists at index i.
		for (int i=0; i<mNumRows*mNumCols; i++) {
			setButtonColor(mButtonEntries.get(i), themeColors);
			UserGridButton userGridButton = new UserGridButton(mContext, mButtonEntries.get(i));
			mButtonEntries.set(userGridButton.getPosition(), userGridButton);
			if(mDataManagerImpl.findButtonEntry(mCalcEntry.getCalculatorType(), i) == null) 
				mDataManagerImpl.saveButtonEntry(mButtonEntries.get(i));
			else
				mDataManagerImpl.updateButtonEntry(mButtonEntries.get(i));
		}
		
		// Each color is applied to the fragment and mirrored into the main menu so that the menu
		// shows the current value.
		setBackgroundColor(backgroundColor);
		mCalcOptionsMenu.setBackgroundColor(backgroundColor);
		
		set2ndFcnColor(backgroundTextColor);
		mCalcOptionsMenu.set2ndFunctionColor(backgroundTextColor);
		
		setDisplayColor(displayColor);
		mCalcOptionsMenu.setDisplayColor(displayColor);
		
		setDisplayTextColor(displayTextColor);
		mCalcOptionsMenu.setDisplayTextColor(displayTextColor);
		
		// Re-setting the adapter redraws the buttons with the new colors.
		mKeypadGrid.setAdapter(mKeypadAdapter);
	}

	/**
	 * The start color depends on the category of the button's primary function. The end color
	 * stays 0xFFFFFF unless the category is SHIFT or DUMMY, or no case matches; in those cases it
	 * equals the start color.
	 */
	private void setButtonColor(ButtonEntry buttonEntry, int[] colors) {
		
		int startColor = Color.WHITE;
		int endColor = 0xFFFFFF;
 
		switch(KeypadButton.values()[buttonEntry.getPrimaryFunction()].mCategory) {
		case MEMORY:
			startColor = mContext.getResources().getColor(colors[0]);
			break;
		case NUMBER:
			startColor = mContext.getResources().getColor(colors[1]);
			break;
		case SIGN_CHG:
			startColor = mContext.getResources().getColor(colors[2]);
			break;
		case CONST:
			startColor = mContext.getResources().getColor(colors[3]);
			break;
		case HISTORY:
			startColor = mContext.getResources().getColor(colors[4]);
			break;
		case SINGLEOP:
			startColor = mContext.getResources().getColor(colors[5]);
			break;
		case TIP:
			startColor = mContext.getResources().getColor(colors[6]);
			break;
		case DUALOP:
			startColor = mContext.getResources().getColor(colors[7]);
			break;
		case TRIGOP:
			startColor = mContext.getResources().getColor(colors[8]);
			break;
		case CLEAR:
			startColor = mContext.getResources().getColor(colors[9]);
			break;
		case RESULT:
			startColor = mContext.getResources().getColor(colors[10]);
			break;
		case SHIFT:
			startColor = mContext.getResources().getColor(colors[11]);
			endColor = startColor;
			break;
		case MODES:
			startColor = mContext.getResources().getColor(colors[12]);
			break;
		case PARENS:
			startColor = mContext.getResources().getColor(colors[13]);
			break;
		case OTHER:
			startColor = mContext.getResources().getColor(colors[14]);
			break;
		case DUMMY:
			startColor = mContext.getResources().getColor(colors[15]);
			endColor = startColor;
			break;
		default:
			startColor = mContext.getResources().getColor(colors[15]);
			endColor = startColor;
			break;
		}
		
		// OR with 0xFF000000 forces full alpha, so the default end color 0xFFFFFF becomes
		// 0xFFFFFFFF, opaque white.
		startColor = 0xFF000000 | startColor;
		endColor = 0xFF000000 | endColor;
		
		// Outline, text and pressed colors come from fixed theme slots regardless of category.
		buttonEntry.setOutlineColor(mContext.getResources().getColor(colors[16]) | 0xff000000);
		buttonEntry.setTextColor(mContext.getResources().getColor(colors[17]) | 0xff000000);
		buttonEntry.setStartColor(startColor);
		buttonEntry.setEndColor(endColor);
		buttonEntry.setPressedColor(mContext.getResources().getColor(colors[22]) | 0xff000000);
	}

	/**
	 * Rows are added or removed at the top of the grid. Growing 4x5 to 6x5 inserts 10 blank
	 * buttons at positions 0-9 and moves the old position 0 to 10. Shrinking deletes the first
	 * (old-new)*cols entries.
	 */
	private void resizeKeyboardRows(int oldRows) {
		
		// A new all-false array sized to the new row count; the loops below set its entries.
		mHas2ndFunction = new boolean[mNumRows];
		mHasTipButton = false;
		boolean hasAngleMode = false;
		boolean hasDecimalMode = false;
		
		if(mNumRows > oldRows) {
			for(int i=0; i<mNumRows*mNumCols; i++) {
				// Because the inserts go in at increasing indices, the first (new-old)*cols
				// iterations fill the top rows. Later iterations reach the original buttons,
				// already shifted, and store their new positions.
				if(i < (mNumRows-oldRows)*mNumCols) {
					ButtonEntry button = new ButtonEntry();
					button.setCalculatorType(mCalcEntry.getCalculatorType());
					button.setPosition(i);
					button.setId(mDataManagerImpl.saveButtonEntry(button));
					mButtonEntries.add(i, new UserGridButton(mContext, button));
				} else {
					mButtonEntries.get(i).setPosition(i);
					mDataManagerImpl.updateButtonEntry(mButtonEntries.get(i));
				}
				KeypadButton primaryFunction = KeypadButton.values()[mButtonEntries.get(i).getPrimaryFunction()];
				KeypadButton secondaryFunction = KeypadButton.values()[mButtonEntries.get(i).getSecondaryFunction()];
				if(!secondaryFunction.mCategory.equals(KeypadButtonCategory.DUMMY)) 
					mHas2ndFunction[i/mNumCols] = true;
				if(primaryFunction.mCategory.equals(KeypadButtonCategory.TIP) || 
						secondaryFunction.mCategory.equals(KeypadButtonCategory.TIP))
						mHasTipButton = true;
				if(primaryFunction.equals(KeypadButton.ANGLE_MODE) ||
						secondaryFunction.equals(KeypadButton.ANGLE_MODE))
						hasAngleMode = true;
				if(primaryFunction.equals(KeypadButton.DECIMAL_MODE) ||
						secondaryFunction.equals(KeypadButton.DECIMAL_MODE) ||
						primaryFunction.equals(KeypadButton.DIGITS) ||
						secondaryFunction.equals(KeypadButton.DIGITS))
						hasDecimalMode = true;
			}
 		} else {
			// Removing index 0 each time drops the top rows, deleting each stored record as well.
			for(int i=0; i<((oldRows-mNumRows)*mNumCols); i++) {
				mDataManagerImpl.deleteButtonEntry(mButtonEntries.get(0));
				mButtonEntries.remove(0);
			}
			
			// The surviving buttons are renumbered from 0, saved, and the flags are recomputed
			// over them.
			for(int i=0; i<mNumRows*mNumCols; i++) {
				mButtonEntries.get(i).setPosition(i);
				KeypadButton primaryFunction = KeypadButton.values()[mButtonEntries.get(i).getPrimaryFunction()];
				KeypadButton secondaryFunction = KeypadButton.values()[mButtonEntries.get(i).getSecondaryFunction()];
				mDataManagerImpl.updateButtonEntry(mButtonEntries.get(i));
				if(!secondaryFunction.mCategory.equals(KeypadButtonCategory.DUMMY)) 
					mHas2ndFunction[i/mNumCols] = true;
				if(primaryFunction.mCategory.equals(KeypadButtonCategory.TIP) || 
						secondaryFunction.mCategory.equals(KeypadButtonCategory.TIP))
						mHasTipButton = true;
				if(primaryFunction.equals(KeypadButton.ANGLE_MODE) ||
						secondaryFunction.equals(KeypadButton.ANGLE_MODE))
						hasAngleMode = true;
				if(primaryFunction.equals(KeypadButton.DECIMAL_MODE) ||
						secondaryFunction.equals(KeypadButton.DECIMAL_MODE) ||
						primaryFunction.equals(KeypadButton.DIGITS) ||
						secondaryFunction.equals(KeypadButton.DIGITS))
						hasDecimalMode = true;
			}
		}
		// The angle and decimal modes are toggled only when the recomputed flag differs from the
		// current one.
		if(hasAngleMode != mHasAngleMode) {
			enableAngleModes(hasAngleMode);
			mHasAngleMode = hasAngleMode;
		}
		if(hasDecimalMode != mHasDecimalMode) {
			enableDecimalModes(hasDecimalMode);
			mHasDecimalMode = hasDecimalMode;
		}
		sizeGrid();
	}
	
	/**
	 * Columns are added or removed at the right end of each row. When growing, each index whose
	 * column i%mNumCols is at least oldCols gets a new blank button, which pushes the later old
	 * buttons up. For example, going from 2x3 to 2x4 inserts a new button at index 3 and moves the
	 * old index 3 (row 1, column 0) to 4.
	 */
	private void resizeKeyboardCols(int oldCols) {
		// The field is cleared first; the result accumulates in hasTipButton and is assigned after
		// the loops.
		mHasTipButton = false;
		boolean hasAngleMode = false;
		boolean hasDecimalMode = false;
		boolean hasTipButton = false;
		
		for(int i=0; i<mNumRows; i++) {
			mHas2ndFunction[i] = false;
		}
		
		if(mNumCols > oldCols) {
			for(int i=0; i<mNumRows*mNumCols; i++) {
				if((i%mNumCols) >= oldCols) { 
					ButtonEntry button = new ButtonEntry();
					button.setCalculatorType(mCalcEntry.getCalculatorType());
					button.setPosition(i);
					button.setId(mDataManagerImpl.saveButtonEntry(button));
					mButtonEntries.add(i, new UserGridButton(mContext, button));
				} else {
					mButtonEntries.get(i).setPosition(i);
					mDataManagerImpl.updateButtonEntry(mButtonEntries.get(i));
				}
				KeypadButton primaryFunction = KeypadButton.values()[mButtonEntries.get(i).getPrimaryFunction()];
				KeypadButton secondaryFunction = KeypadButton.values()[mButtonEntries.get(i).getSecondaryFunction()];
				if(!secondaryFunction.mCategory.equals(KeypadButtonCategory.DUMMY)) 
					mHas2ndFunction[i/mNumCols] = true;
				if(primaryFunction.mCategory.equals(KeypadButtonCategory.TIP) || 
						secondaryFunction.mCategory.equals(KeypadButtonCategory.TIP))
						hasTipButton = true;
				if(primaryFunction.equals(KeypadButton.ANGLE_MODE) ||
						secondaryFunction.equals(KeypadButton.ANGLE_MODE))
						hasAngleMode = true;
				if(primaryFunction.equals(KeypadButton.DECIMAL_MODE) ||
						secondaryFunction.equals(KeypadButton.DECIMAL_MODE) ||
						primaryFunction.equals(KeypadButton.DIGITS) ||
						secondaryFunction.equals(KeypadButton.DIGITS))
						hasDecimalMode = true;
			}
 		} else {
			// cnt is the new position of each kept button, counting down from the last cell. From
			// 2x4 to 2x3: old 7 is deleted, 6→5, 5→4, 4→3, 3 is deleted, and 2, 1 and 0 keep their
			// positions.
			int cnt = (mNumRows*mNumCols) - 1;
			// Walk backwards so removing a column entry doesn't shift the ones still to visit
 			for(int i=(mNumRows*oldCols)-1; i>=0; i--) {
 				if((i%oldCols) >= mNumCols) {
					mDataManagerImpl.deleteButtonEntry(mButtonEntries.get(i));
					mButtonEntries.remove(i);
 				} else {
 					mButtonEntries.get(i).setPosition(cnt);
 					mDataManagerImpl.updateButtonEntry(mButtonEntries.get(i));
 					KeypadButton primaryFunction = KeypadButton.values()[mButtonEntries.get(i).getPrimaryFunction()];
 					KeypadButton secondaryFunction = KeypadButton.values()[mButtonEntries.get(i).getSecondaryFunction()];
 					if(!secondaryFunction.mCategory.equals(KeypadButtonCategory.DUMMY)) 
 						mHas2ndFunction[cnt/mNumCols] = true;
 					if(primaryFunction.mCategory.equals(KeypadButtonCategory.TIP) || 
 							secondaryFunction.mCategory.equals(KeypadButtonCategory.TIP))
 							hasTipButton = true;
 					if(primaryFunction.equals(KeypadButton.ANGLE_MODE) ||
 							secondaryFunction.equals(KeypadButton.ANGLE_MODE))
 							hasAngleMode = true;
 					if(primaryFunction.equals(KeypadButton.DECIMAL_MODE) ||
 							secondaryFunction.equals(KeypadButton.DECIMAL_MODE) ||
 							primaryFunction.equals(KeypadButton.DIGITS) ||
 							secondaryFunction.equals(KeypadButton.DIGITS))
 							hasDecimalMode = true;
 					cnt--;
 				}
			}
		}
		// Copies the recomputed tip flag into the field.
		if(hasTipButton != mHasTipButton) 
			mHasTipButton = hasTipButton;
		if(hasAngleMode != mHasAngleMode) {
			enableAngleModes(hasAngleMode);
			mHasAngleMode = hasAngleMode;
		}
		if(hasDecimalMode != mHasDecimalMode) {
			enableDecimalModes(hasDecimalMode);
			mHasDecimalMode = hasDecimalMode;
		}
		sizeGrid();
	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_calcfragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item opens the main menu and passes it whether any button is a tip button;
		// other items go to the superclass.
		int value = item.getItemId();

        switch (value) {
        case R.id.menu_calcfragment_settings:
        	if(mHasTipButton)
        		mCalcOptionsMenu.showMenu(true, mNumRows, mNumCols);
        	else
        		mCalcOptionsMenu.showMenu(false, mNumRows, mNumCols);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
	/**
	 * Posts menu and dialog results to handleMessage.
	 */
	private Handler mHandler;
	private MenuCalcOptions mCalcOptionsMenu;
	private MenuCalcOptions mUserCalcOptionsMenu;
	private DialogCalcButtonOptions mCalcButtonDialog;
	/**
	 * Options in the main settings menu; a "User Menu Options" status makes handleMessage open the
	 * second menu.
	 */
	private MenuStandardOptions[] mMenuList = new MenuStandardOptions[] {
			MenuStandardOptions.USER_MENU_OPTIONS, 
			MenuStandardOptions.DISPLAY_COLOR, 
			MenuStandardOptions.DISPLAY_TEXT_COLOR,
			MenuStandardOptions.BACKGROUND_COLOR,
			MenuStandardOptions.SECOND_FCN_TEXT_COLOR,
			MenuStandardOptions.SET_THEME_COLOR,
			MenuStandardOptions.RESET_ALL_COLORS };
	/**
	 * Grid-layout options; their results arrive as the "Show Empty Buttons", "Rows Changed",
	 * "Columns Changed" and "Reset All Buttons" statuses.
	 */
	private MenuStandardOptions[] mUserMenuList = new MenuStandardOptions[] {
			MenuStandardOptions.SHOW_EMPTY_BUTTONS,
			MenuStandardOptions.NUM_ROWS,
			MenuStandardOptions.NUM_COLS,
			MenuStandardOptions.RESET_ALL_BUTTONS };
	/**
	 * Options offered by the per-button dialog that a long press opens.
	 */
	private final DialogCalcOptions[] mDialogList = new DialogCalcOptions[] {
			DialogCalcOptions.FCN1_DEF,
			DialogCalcOptions.FCN2_DEF,
			DialogCalcOptions.BTN_SHAPE,
			DialogCalcOptions.BTN_DEFAULT_COLORS,
			DialogCalcOptions.BTN_START_COLOR,
			DialogCalcOptions.BTN_END_COLOR,
			DialogCalcOptions.BTN_TXT_COLOR,
			DialogCalcOptions.BTN_OUTLINE_COLOR,
			DialogCalcOptions.BTN_COLOR_COPY,
			DialogCalcOptions.BTN_CLEAR_BUTTON };
}
