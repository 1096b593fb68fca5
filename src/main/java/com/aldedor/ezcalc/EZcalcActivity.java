/*
 * Runs the calculator screen. It hosts one keypad fragment picked from the stored skin, takes
 * every key press through ProcessKeypadInput, and drives a MathEngine through a small state
 * machine of CalcState (where the expression stands) and DisplayState (what the main display
 * holds). Each number and operator the calculator accepts is recorded in three aligned stacks,
 * mEqStack, mNumStack and mDisplayStateStack, while mEquationStack keeps the text shown above the
 * display. The stacks are written to the database in onStop and replayed through the same key
 * handlers in onCreate and after a backspace, which rebuilds the engine state. Popup menus and
 * dialogs answer through a Handler, and handleMessage dispatches on the bundle's "status" string.
 */
package com.aldedor.ezcalc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldedor.ezcalc.data.CalculatorEntry;
import com.aldedor.ezcalc.data.DataManagerImpl;
import com.aldedor.ezcalc.data.EquationEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class EZcalcActivity extends FragmentActivity implements  
	CalcGridFragment.OnButtonPressedListener,
	Handler.Callback
{
	/**
	 * States of the main display. NEW_DIGIT_ENTRY means the next digit replaces the value, and
	 * DIGIT_ENTRY means digits append to the typed text. CONSTANT_DISPLAYED marks a computed or
	 * recalled value. ERROR_DISPLAYED limits input to clear, backspace and base mode. Ordinals are
	 * stored in preferences and in the database, so reordering the constants changes what a saved
	 * state restores to.
	 */
	public enum DisplayState{NEW_DIGIT_ENTRY,DIGIT_ENTRY,CONSTANT_DISPLAYED,ERROR_DISPLAYED};
	/**
	 * Where the expression stands. USER_INPUT holds while an operand is being formed, SINGLE_OP
	 * right after a unary result, DUAL_OP after a binary operator that still needs its right
	 * operand, and FINAL_RESULT after equals or an error. The ordinal is persisted under
	 * CURRENT_CALC_STATE, so the order of the constants matters.
	 */
	private enum CalcState{UNINITIALIZED, USER_INPUT, SINGLE_OP, DUAL_OP, FINAL_RESULT};
	private CalcState mCalculatorState = CalcState.UNINITIALIZED;
	private static final boolean mCalcDisplayMode = false;
	/**
	 * Static, so the value outlives the activity instance; onCreate resets it and recallOldState
	 * then restores the saved ordinal.
	 */
	private static DisplayState mMainDisplayState = DisplayState.NEW_DIGIT_ENTRY;
	/**
	 * Digit caps per number base. handleNumber refuses further digits once the typed text reaches
	 * them, setSecondaryDisplay and handleModes copy the active one into mNumBaseDigits, and
	 * onCreate gives them to both display entries.
	 */
	private static final int MAX_BIN_DIGITS = 16;
	private static final int MAX_OCT_DIGITS = 16;
	private static final int MAX_HEX_DIGITS = 12;
	// Calculator keypad fragments
	private CalcSciFragment mCalcSciFragment = null;
	private CalcSimpleFragment mCalcSimpleFragment = null;
	private CalcUserFragment mCalcUserFragment = null;
	private CalcHexFragment mCalcHexFragment = null;
	private CalcTipFragment mCalcTipFragment = null;
	private Typeface mFont;
	private SharedPreferences.Editor mPrefsEditor;
	private MathEngine mMathEngine;
	private EZcalcApp.KeypadSkins mKeypadSkin;
	private DisplayEntry mMemoryEntry;
	private DisplayEntry mOutputEntry;
	/**
	 * Ten multi-memory slots. initializeSkin, clearMemories and recallOldState all index 0 to 9,
	 * so the array must keep length 10.
	 */
	private double[] mMemoryArray;
	/**
	 * Ten-entry results history with the oldest at index 0. handleResult removes index 0 and
	 * pushes each new result at the end, so the size stays 10 only while every reset refills it
	 * with ten values.
	 */
	private Stack<Double> mResultsHistory;
	private TextView mMainDisplayView;
	private TextView mMemoryView;
	private TextView mEquationView;
	private TextView mShiftKeyView;
	private TextView mAngleModeView;
	private TextView mNumBaseModeView;
	private TextView mDecimalModeView;
	private boolean mShiftKey;
	private int mParensCnt;
	private PopupMenu mCalcMenu;
	private PopupMenu mSettingsMenu;
	private MenuConversions mConversionsMenu;
	private MenuNumericConstants mConstantsMenu;
	private MenuCalcHelp mHelpMenu;
	private DialogResultsHistory mResultsMenu;
	private DialogMemoryEntries mMemoryMenu;
	private char mFractionSeparator;  //decimal or comma separator
	private char mThousandsSeparator;
	/**
	 * Previous key. The TIP reset in ProcessKeypadInput and backspace after a left parenthesis
	 * depend on it, and it is persisted by ordinal.
	 */
	private KeypadButton mLastButton = KeypadButton.EMPTY;
	private boolean mHapticEnabled;
	private DataManagerImpl mDataManagerImpl;
	/**
	 * Holds one value per NUMBER entry of mEqStack, in order. mDisplayStateStack holds the display
	 * state that value had, so the k-th NUMBER in mEqStack pairs with index k of both stacks.
	 * saveCalcState, recallOldState, updateEquationStack and EquationStackBackspace all walk them
	 * with that shared counter.
	 */
	private Stack<Double> mNumStack;
	private Stack<String> mEquationStack;
	private Stack<KeypadButton> mEqStack;
	private Stack<DisplayState> mDisplayStateStack;
	/**
	 * False while recorded keys are replayed. The EquationStack* helpers then leave the recorded
	 * stacks alone and outputToMainDisplay skips drawing, so a replay neither records entries
	 * twice nor shows intermediate values.
	 */
	private boolean mAddToEqStack = true;
	private Handler mHandler;
	private boolean mTipRoundOff;
	/**
	 * Digit cap handed to MathEngine.AddToNumberStack. It is 255 for decimal base and for the
	 * simple, scientific, user and tip skins, and the base's maximum from above for hex, octal and
	 * binary.
	 */
	private int mNumBaseDigits = 255;

	/**
	 * Reads the settings the activity needs before any view exists: the skin ordinal (default
	 * SIMPLE), the first character of the stored decimal and thousands separator strings (defaults
	 * '.' and ','), and the tip round-off and haptic flags. It must run before
	 * initializeVariables, which hands the separators to the display entries.
	 */
	private void getUserPreferences() {
		
		int calcMode = EZcalcApp.mPrefs.getInt("EZCALC_CALCTYPE", EZcalcApp.KeypadSkins.SIMPLE.ordinal());
		mKeypadSkin = EZcalcApp.KeypadSkins.values()[calcMode];
		String decSep = EZcalcApp.mPrefs.getString("EZCALC_DSEP", ".");
		mFractionSeparator = decSep.charAt(0);
		String thouSep = EZcalcApp.mPrefs.getString("EZCALC_TSEP", ",");
		mThousandsSeparator = thouSep.charAt(0);
		mTipRoundOff = EZcalcApp.mPrefs.getBoolean("EZCALC_TIP_ROUND_OFF", false);
		mHapticEnabled = EZcalcApp.mPrefs.getBoolean("EZCALC_HAPTIC", true);
				
	}

	/**
	 * SharedPreferences has no double type, so the value is stored as its raw 64-bit pattern in a
	 * long. getDouble reverses the conversion and gives back the same double, NaN and infinities
	 * included.
	 */
	SharedPreferences.Editor putDouble(final SharedPreferences.Editor edit, final String key, final double value)
	{ return edit.putLong(key, Double.doubleToRawLongBits(value)); }

	/**
	 * The default goes through the same bit conversion, so a missing key yields defaultValue
	 * unchanged, e.g. 0.0 for DISPLAY_VALUE_STATE.
	 */
	double getDouble(final SharedPreferences prefs, final String key, final double defaultValue)
	{ return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(defaultValue))); }

	/**
	 * Saves everything recallOldState needs, and runs from onStop. Scalar states go to
	 * preferences; then each database table is emptied and rewritten, so the tables only ever hold
	 * the latest snapshot. The display value is stored apart from the stacks because a number
	 * still being typed has not yet been recorded in them.
	 */
	public void saveCalcState(){
		putDouble(mPrefsEditor, "DISPLAY_VALUE_STATE", mOutputEntry.getValue());
		mPrefsEditor.putInt("CURRENT_CALC_STATE", mCalculatorState.ordinal());
		mPrefsEditor.putInt("CURRENT_DISPLAY_STATE", mMainDisplayState.ordinal());
		mPrefsEditor.putInt("LAST_BUTTON_STATE", mLastButton.ordinal());
		mPrefsEditor.putBoolean("SHIFT_STATE", mShiftKey);
		mPrefsEditor.commit();
		
        // Save equation state
		// Do delete first to start fresh
		mDataManagerImpl.deleteAllEquationEntries();
		
		// numCount walks mNumStack and mDisplayStateStack while i walks mEqStack. Example:
		// mEqStack [NUMBER, PLUS, NUMBER] with values [2, 3] writes Operator rows 0, 1 and 2. It
		// writes Value rows with indices 0 and 2, the mEqStack positions, and DisplayState rows
		// with indices 0 and 1, the value positions.
		int numCount = 0;
        for (int i=0; i < mEqStack.size(); i++) {
        	EquationEntry equationEntry = new EquationEntry();
        	equationEntry.setIndex(i);
        	equationEntry.setItemType("Operator");
        	equationEntry.setOperator(mEqStack.get(i).ordinal());
        	mDataManagerImpl.saveEquationEntry(equationEntry);
        	// Each NUMBER marker is followed by its value and display-state rows. recallOldState
        	// reads the three kinds back separately, so the value and state lists keep their
        	// pairing by order.
        	if (mEqStack.get(i).equals(KeypadButton.NUMBER)) {
        		EquationEntry numEntry = new EquationEntry();
        		numEntry.setIndex(i);
        		numEntry.setItemType("Value");
        		numEntry.setValue(mNumStack.get(numCount));
        		mDataManagerImpl.saveEquationEntry(numEntry);
        		
            	EquationEntry stateEntry = new EquationEntry();
            	stateEntry.setIndex(numCount);
            	stateEntry.setItemType("DisplayState");
            	stateEntry.setOperator(mDisplayStateStack.get(numCount).ordinal());
        		mDataManagerImpl.saveEquationEntry(stateEntry);
        		
            	numCount++;
        	}
        }
        
        // Save memory value state
        // Do delete first to start fresh
        mDataManagerImpl.deleteMemoryValueEntry();
        // NaN stands for empty memory, so no row is written then. recallOldState leaves memory
        // empty when getMemoryValueEntry yields NaN.
        if (!Double.isNaN(mMemoryEntry.getValue())) {
        	EquationEntry memoryEntry = new EquationEntry();
        	memoryEntry.setItemType("Memory");
        	memoryEntry.setValue(mMemoryEntry.getValue());
        	mDataManagerImpl.saveEquationEntry(memoryEntry);        	
        }
 
        // Save memory array
        // Do delete first to start fresh
        mDataManagerImpl.deleteAllMemoryArrayEntries();
        // All ten slots are written, zeros included, so recallOldState can read ten rows back.
        for (int i=0; i < mMemoryArray.length; i++) {
           	EquationEntry memoryArrayEntry = new EquationEntry();
        	memoryArrayEntry.setIndex(i);
        	memoryArrayEntry.setItemType("MemoryArray");
        	memoryArrayEntry.setValue(mMemoryArray[i]);
        	mDataManagerImpl.saveEquationEntry(memoryArrayEntry);        	
           
        }
        
        // Save results history
        // Do delete first to start fresh
        mDataManagerImpl.deleteAllResultsHistoryEntries();
        // History rows are indexed oldest first, matching the order recallOldState rebuilds.
        for (int i=0; i < mResultsHistory.size(); i++) {
           	EquationEntry responseHistoryEntry = new EquationEntry();
        	responseHistoryEntry.setIndex(i);
        	responseHistoryEntry.setItemType("ResultsHistory");
        	responseHistoryEntry.setValue(mResultsHistory.get(i));
        	mDataManagerImpl.saveEquationEntry(responseHistoryEntry);   	        	
        }       
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passing null instead of the saved bundle keeps the framework from recreating old
		// fragment instances, so the keypad fragment chosen below is the only one placed in
		// R.id.calcFragment.
		super.onCreate(null);  // Don't recreate fragments
		setContentView(R.layout.calcactivity);
		mFont = EZcalcApp.DejaVuSansFont;
		// One shared editor. Every writer in this class calls commit itself, so changes reach
		// storage at once.
		mPrefsEditor = EZcalcApp.mPrefs.edit();
		mDataManagerImpl = new DataManagerImpl(this);
		mHandler = new Handler(this);
		
		mMemoryEntry = new DisplayEntry();
		mOutputEntry = new DisplayEntry();
		
		// Both display entries need the per-base digit caps before any value is formatted.
		mMemoryEntry.setOctalDigits(MAX_OCT_DIGITS);
		mMemoryEntry.setBinaryDigits(MAX_BIN_DIGITS);
		mMemoryEntry.setHexDigits(MAX_HEX_DIGITS);
		mOutputEntry.setOctalDigits(MAX_OCT_DIGITS);
		mOutputEntry.setBinaryDigits(MAX_BIN_DIGITS);
		mOutputEntry.setHexDigits(MAX_HEX_DIGITS);
		
		mMathEngine = new MathEngine();
		mEqStack = new Stack<KeypadButton>(); 
		mNumStack = new Stack<Double>(); 
		mDisplayStateStack = new Stack<DisplayState>(); 
		mEquationStack = new Stack<String>(); 
		
		// Read user settings
		getUserPreferences();
		
		// Order matters here. The separators from getUserPreferences feed initializeVariables, and
		// initializeMenus anchors its popups on views found by initializeViews. initializeSkin
		// later uses the menus, the views and the fragment created below.
		initializeVariables();

		// Initialize textViews
		initializeViews();
		
		// Initialize popupMenu menus
		initializeMenus();
		
		// The fragment fields are null on every fresh create, so a new keypad instance is built
		// for the stored skin and replaces whatever the container held. Any other skin value falls
		// through to the simple keypad.
		if (mKeypadSkin == EZcalcApp.KeypadSkins.SCIENTIFIC) {       // Scientific calculator
			if (mCalcSciFragment == null) {
		  		mCalcSciFragment = CalcSciFragment.newInstance(this, mHapticEnabled, mFractionSeparator);
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.calcFragment, mCalcSciFragment).commit();
		} else if (mKeypadSkin == EZcalcApp.KeypadSkins.HEX) {     // Hex calculator
			if (mCalcHexFragment == null) {
				mCalcHexFragment = CalcHexFragment.newInstance(this, mHapticEnabled, mFractionSeparator);
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.calcFragment, mCalcHexFragment).commit();
		} else if (mKeypadSkin == EZcalcApp.KeypadSkins.TIP) {       // Tip calculator
			if (mCalcTipFragment == null) {
		  		mCalcTipFragment = CalcTipFragment.newInstance(this, mHapticEnabled, mFractionSeparator);
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.calcFragment, mCalcTipFragment).commit();
		} else if (mKeypadSkin == EZcalcApp.KeypadSkins.USER1) {       // User1 calculator
			if (mCalcUserFragment == null) {
		  		mCalcUserFragment = CalcUserFragment.newInstance(this, mHapticEnabled, mFractionSeparator);
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.calcFragment, mCalcUserFragment).commit();
		}
		else {                                           // Simple (default) calculator
			if (mCalcSimpleFragment == null) {
		  		mCalcSimpleFragment = CalcSimpleFragment.newInstance(this, mHapticEnabled, mFractionSeparator);
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.calcFragment, mCalcSimpleFragment).commit();
		}
		// Init skin settings from database
		initializeSkin();
		// Restore last saved state
		mCalculatorState = CalcState.USER_INPUT;
		// The replay in recallOldState starts from a fresh entry state. It runs after
		// initializeSkin because that method zeroes memory, memory slots and history, which
		// recallOldState then refills from the database.
		mMainDisplayState = DisplayState.NEW_DIGIT_ENTRY;
		recallOldState();
			
		// The EULA dialog appears on each start until its Accept button stores EZCALC_EULA as
		// true.
		if (!EZcalcApp.mPrefs.getBoolean("EZCALC_EULA", false)) {
			OpenEulaDialog();
		}

	}
	

	
	/**
	 * Restores the last session in three steps. It rebuilds the recorded stacks from database
	 * rows, then replays them through ProcessKeypadInput with recording off so the engine and
	 * equation text are rebuilt. Finally it overwrites display value, states, last key and shift
	 * from preferences, and restores memory, memory slots and history. The replay works because a
	 * NUMBER entry only puts its value on the display, and the next operator's handler pushes that
	 * displayed value into the engine, just as a live key press does.
	 */
	private void recallOldState() {
		
		// Restore equation state
		// 1. Operators
        ArrayList<EquationEntry> operatorEntries = mDataManagerImpl.getAllOperatorEntries();
        // Only rows of the expected item type are taken, each converted back by ordinal, so
        // changing the enum order would restore different keys.
        for (int i=0; i < operatorEntries.size(); i++) {
        	if (operatorEntries.get(i).getItemType().equalsIgnoreCase("Operator")) {
        		mEqStack.add(KeypadButton.values()[operatorEntries.get(i).getOperator()]);
        	}
 	
        }
        // 2. Values
        ArrayList<EquationEntry> valueEntries = mDataManagerImpl.getAllValueEntries();
        for (int i=0; i < valueEntries.size(); i++) {
        	if (valueEntries.get(i).getItemType().equalsIgnoreCase("Value")) {
        		mNumStack.add(valueEntries.get(i).getValue());
        	}
 	
        }   
        // 3. DisplayState
        ArrayList<EquationEntry> displayStateEntries = mDataManagerImpl.getAllDisplayStateEntries();
        for (int i=0; i < displayStateEntries.size(); i++) {
        	if (displayStateEntries.get(i).getItemType().equalsIgnoreCase("DisplayState")) {
        		mDisplayStateStack.add(DisplayState.values()[displayStateEntries.get(i).getOperator()]);
        	}
 	
        }   

        // To recall the equation and states, run the buttons in the stack
        // Skip "PLUS" buttons that are followed by a TIP button
        mAddToEqStack = false;   // Temporarily block adding to calc stacks
        // Example: [NUMBER 2, PLUS, NUMBER 3] sets the display to 2 and replays PLUS, so
        // handleDualOp pushes 2 and the operator. It then sets the display to 3 and stops, leaving
        // 3 waiting on the display as if the user had just typed it.
        int numStackCnt=0;
       	for (int i=0; i <mEqStack.size(); i++) {
       		DisplayState savedDisplayState;
       		if (mEqStack.get(i).equals(KeypadButton.NUMBER)) {
      			mOutputEntry.setValue(mNumStack.get(numStackCnt));
    			mCalculatorState = CalcState.USER_INPUT;
    			// Reset display state to saved state
    			savedDisplayState = mDisplayStateStack.get(numStackCnt);
       			mMainDisplayState = savedDisplayState;
       			numStackCnt++;
       		} else {                            // Operator button
        		// A PLUS directly before a TIP entry is dropped because handleTip simulates that
        		// PLUS itself when not already in DUAL_OP; replaying both would add the operator
        		// twice. The entry is removed from mEqStack for good, and i is stepped back so the
        		// TIP entry, now at position i, is processed next.
        		if (mEqStack.get(i) == KeypadButton.PLUS) {
            		if (i != mEqStack.size()-1 && mEqStack.get(i+1).mCategory.equals(KeypadButtonCategory.TIP)) {
                		// Skip
            			mEqStack.remove(i);
            			i--;
            		} else {
                		ProcessKeypadInput(mEqStack.get(i));
            		}
        		} else {
        			ProcessKeypadInput(mEqStack.get(i));
        		}
       		}
       	}
       	// Only the scientific and user keypads have a shift key. Their fragment's mShifted flag is
       	// set to match the saved state so the keypad and the SHFT label agree. That fragment
       	// exists here because onCreate built the one for the current skin.
       	if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.SCIENTIFIC) || mKeypadSkin.equals(EZcalcApp.KeypadSkins.USER1)) {
       		mShiftKey = EZcalcApp.mPrefs.getBoolean("SHIFT_STATE", false);
    		if (mShiftKey) {
    			mShiftKeyView.setText("SHFT");
    			if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.SCIENTIFIC))
    				mCalcSciFragment.mShifted = true;
    			else if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.USER1))
    				mCalcUserFragment.mShifted = true;
    			
    		} else {
    			mShiftKeyView.setText(" ");
    			if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.SCIENTIFIC))
    				mCalcSciFragment.mShifted = false;
    			else if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.USER1))
    				mCalcUserFragment.mShifted = false;
    		}      		
       	} else {
       		mShiftKey = false;
       		mShiftKeyView.setText(" ");
       	}     	   	

  		// These preference values override what the replay left behind. For example, a user who
  		// typed 12 after "2 +" had not yet recorded the 12, so only DISPLAY_VALUE_STATE brings it
  		// back.
  		mLastButton = KeypadButton.values()[EZcalcApp.mPrefs.getInt("LAST_BUTTON_STATE", KeypadButton.EMPTY.ordinal())];
  		// Reset current display value to saved value
       	mOutputEntry.setValue(getDouble(EZcalcApp.mPrefs, "DISPLAY_VALUE_STATE", 0.0));

		mCalculatorState = CalcState.values()[EZcalcApp.mPrefs.getInt("CURRENT_CALC_STATE", CalcState.USER_INPUT.ordinal())];
		mMainDisplayState = DisplayState.values()[EZcalcApp.mPrefs.getInt("CURRENT_DISPLAY_STATE", DisplayState.NEW_DIGIT_ENTRY.ordinal())];
		// Recording is switched back on before drawing because outputToMainDisplay does nothing
		// while mAddToEqStack is false.
		mAddToEqStack = true;   // Restore calc stacks
		outputToMainDisplay();				// Write display entry to display
       	

        double memValue;
        // A NaN memValue means no memory was saved; the label is shown only for a real value.
        memValue = mDataManagerImpl.getMemoryValueEntry();
        if (!Double.isNaN(memValue)) {
        	mMemoryEntry.setValue(memValue);
        	if (!Double.isNaN(mMemoryEntry.getValue())) {
        		mMemoryView.setText("M = "+mMemoryEntry.getMinFormattedString());
        	}
       	}
       	
        ArrayList<EquationEntry> memoryArrayEntries = mDataManagerImpl.getAllMemoryArrayEntries();
        // The slots are reallocated. An empty table gives ten zeros; otherwise the first ten rows
        // supply the values in the order returned.
        mMemoryArray = new double[10];
        if (memoryArrayEntries.isEmpty()) {
        	for (int i=0; i < 10; i++) {
        		mMemoryArray[i] = 0.0;
        	}
        } else {
        	for (int i=0; i< 10; i++) {
        		mMemoryArray[i] = memoryArrayEntries.get(i).getValue();
        	}
        }
 
        ArrayList<EquationEntry> resultsHistoryEntries = mDataManagerImpl.getAllResultsHistoryEntries();
        // Rebuilds a ten-entry history with zeros padded at the front and saved values after them,
        // oldest first. For example, 3 saved rows give 7 zeros and then the 3 values. With ten or
        // more rows no zeros are added.
        mResultsHistory = new Stack<Double>(); 
        for (int i=0; i < 10 - resultsHistoryEntries.size(); i++) {
        	mResultsHistory.add(0.0);
        }
       	for (int i=0; i < resultsHistoryEntries.size(); i++) {
       		mResultsHistory.add(resultsHistoryEntries.get(i).getValue());
        }



	}

	/**
	 * Non-cancelable dialog. Accept stores the acceptance flag in preferences, and Cancel ends the
	 * whole process through System.exit(0).
	 */
	private void OpenEulaDialog()  //Opens the EULA dialog
	 {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		          builder.setIcon(android.R.drawable.ic_dialog_info);
		          builder.setTitle("EULA");
		          builder.setMessage(getString(R.string.eula_text));
		          builder.setCancelable(false);
		          builder.setPositiveButton(getString(R.string.Accept),
		            new DialogInterface.OnClickListener()
		            {
		                @Override
		                public void onClick(DialogInterface dialog,int whichButton)
		                {
		                      dialog.dismiss();
		                      mPrefsEditor.putBoolean("EZCALC_EULA", true);  // Write user acceptance of EULA to SharedPrefs
		                      mPrefsEditor.commit();
		                }
		          });
		          builder.setNegativeButton(getString(R.string.Cancel),
		        		  new DialogInterface.OnClickListener()
		                  {
		                      @Override
		                      public void onClick(DialogInterface dialog,int whichButton)
		                      {
		                            dialog.dismiss();
		                            System.exit(0);
		                      }
		                  });
		          AlertDialog alert = builder.create();
		          alert.show();
	 }
	
	
	
	/**
	 * Builds every popup and dialog helper. Each receives mHandler, so its choices come back as
	 * messages to handleMessage, and every popup anchors on mAngleModeView, which initializeViews
	 * must have set. The calculator menu uses each skin's ordinal as item id, so a click maps
	 * straight back to a KeypadSkins value.
	 */
	private void initializeMenus() {
		mConstantsMenu = new MenuNumericConstants(this, mAngleModeView, mHandler);
		mHelpMenu = new MenuCalcHelp(this, mAngleModeView, mHandler, false);
		mConversionsMenu = new MenuConversions(this, mAngleModeView, mHandler, false);
		mResultsMenu = new DialogResultsHistory(this, mHandler);
		mResultsMenu.setSeparators(mFractionSeparator, mThousandsSeparator);
		mMemoryMenu = new DialogMemoryEntries(this, mHandler);
		mMemoryMenu.setSeparators(mFractionSeparator, mThousandsSeparator);
		mCalcMenu = new PopupMenu(this, mAngleModeView);
		mCalcMenu.getMenu().add(0,EZcalcApp.KeypadSkins.SIMPLE.ordinal(),0,getString(R.string.Simple));
		mCalcMenu.getMenu().add(0,EZcalcApp.KeypadSkins.SCIENTIFIC.ordinal(),0,getString(R.string.Scientific));
		mCalcMenu.getMenu().add(0,EZcalcApp.KeypadSkins.TIP.ordinal(),0,getString(R.string.Tip));
		mCalcMenu.getMenu().add(0,EZcalcApp.KeypadSkins.HEX.ordinal(),0,getString(R.string.Hex));
		mCalcMenu.getMenu().add(0,EZcalcApp.KeypadSkins.USER1.ordinal(),0,getString(R.string.User));
		// OnMenuItemClickListener
		mCalcMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
            	int itemId = item.getItemId();
                mCalcMenu.dismiss();
                selectSkin(EZcalcApp.KeypadSkins.values()[itemId]);
                
				return true;
            }
            
    	});
		
		// Settings items use fixed ids 0 to 3, matched in the listener below. The haptic item's
		// label names the action a tap will take.
		mSettingsMenu = new PopupMenu(this, mAngleModeView);
		mSettingsMenu.getMenu().add(0,0,0,"Separator");
		if (mHapticEnabled) {
			mSettingsMenu.getMenu().add(0,1,0,"Disable Haptic Feedback");
		} else {
			mSettingsMenu.getMenu().add(0,1,0,"Enable Haptic Feedback");
		}
		mSettingsMenu.getMenu().add(0,2,0,"Clear History");
		mSettingsMenu.getMenu().add(0,3,0,"Clear Memories");
		mSettingsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
            	int itemId = item.getItemId();
            	if (itemId == 0) {  // Separator setting
					setSeparator();
                } else if (itemId == 1) {  // Haptic settings
					// Remove items 1-3 from settings menu and add them again
					for (int i=1; i<4; i++) {
						mSettingsMenu.getMenu().removeItem(i);
					}
					// Items 1 to 3 were removed above and are added back with the same ids, so the
					// relabelled haptic item is re-added before the two clear items. The new flag
					// is saved and handed to the active keypad fragment, so vibration changes at
					// once.
					if (mHapticEnabled) {
						mHapticEnabled = false;
						mSettingsMenu.getMenu().add(0,1,0,"Enable Haptic Feedback");
					} else {
						mHapticEnabled = true;
						mSettingsMenu.getMenu().add(0,1,0,"Disable Haptic Feedback");
					}
					mSettingsMenu.getMenu().add(0,2,0,"Clear History");
					mSettingsMenu.getMenu().add(0,3,0,"Clear Memories");
					// Write to SharedPreferences
					mPrefsEditor.putBoolean("EZCALC_HAPTIC", mHapticEnabled);
					mPrefsEditor.commit();
					// Update calculator fragment
					if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.SCIENTIFIC))
						mCalcSciFragment.setHapticEnabled(mHapticEnabled);
					else if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.HEX))
						mCalcHexFragment.setHapticEnabled(mHapticEnabled);
					else if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.SIMPLE))
						mCalcSimpleFragment.setHapticEnabled(mHapticEnabled);
					else if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.USER1))
						mCalcUserFragment.setHapticEnabled(mHapticEnabled);
					else if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.TIP))
						mCalcTipFragment.setHapticEnabled(mHapticEnabled);
            	} else if (itemId == 2) {  // Clear History
            		clearResultsHistory();
            	} else if (itemId == 3) {  // Clear Memories
            		clearMemories();
            	}
				return true;
            }
    	});

	}
	
	/**
	 * Resets the input values and hands the separators from getUserPreferences to both display
	 * entries. The history and memory array allocated here are filled by initializeSkin, which
	 * indexes ten memory slots.
	 */
	private void initializeVariables() {
		
		// Init vars
		mShiftKey = false;  //shift is not on
		mParensCnt = 0;
		mOutputEntry.setValue(0);
		mOutputEntry.setSeparators(mFractionSeparator, mThousandsSeparator);
		mMemoryEntry.setSeparators(mFractionSeparator, mThousandsSeparator);
		mResultsHistory = new Stack<Double>(); 
		mMemoryArray = new double[10];
	}

	/**
	 * Looks up the display views and gives each the shared font. The equation view gets a
	 * ScrollingMovementMethod so long expressions can scroll, which dumpEquationStack relies on
	 * when it scrolls to the last line.
	 */
	@SuppressLint("CutPasteId")
	private void initializeViews() {
		mMainDisplayView = (TextView) findViewById(R.id.txtUserInput);
		mMainDisplayView.setTypeface(mFont);
		mMemoryView = (TextView) findViewById(R.id.txtMemory);
		mMemoryView.setTypeface(mFont);
		mEquationView = (TextView) findViewById(R.id.txtEquationStack);
		mEquationView.setTypeface(mFont);
		mEquationView.setMovementMethod(new ScrollingMovementMethod());
		mShiftKeyView = (TextView) findViewById(R.id.txtShift);
		mShiftKeyView.setTypeface(mFont);
		mAngleModeView = (TextView) findViewById(R.id.txtAngleMode);
		mAngleModeView.setTypeface(mFont);
		mNumBaseModeView = (TextView) findViewById(R.id.txtNumMode);
		mNumBaseModeView.setTypeface(mFont);
		mDecimalModeView = (TextView) findViewById(R.id.txtNumMode);
		mDecimalModeView.setTypeface(mFont);
	}

	/**
	 * Keypad fragments deliver presses here, and they take the same path as keys replayed by
	 * recallOldState and EquationStackBackspace.
	 */
	@Override
	public void onButtonPressed(KeypadButton button) {
		// Get button press from CalcFragment
		ProcessKeypadInput(button);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_calcactivity, menu);
		return true;
	}

	/**
	 * Action bar items open the skin menu, the settings menu, help or the about dialog; other ids
	 * go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		switch (id) {
		case R.id.menu_calcactivity_calculator: 
			mCalcMenu.show();
			return true;
		case R.id.menu_calcactivity_settings:	
			mSettingsMenu.show();
			return true;
		case R.id.menu_calcactivity_help:
			// Display help submenu
			mHelpMenu.show();
			return true;
		case R.id.menu_calcactivity_about:
			// Display "About EZcalc" window
			showAboutDialog();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}


	/*
	 * Methods to change calculator functions based on user choices
	 */
	private void selectSkin(EZcalcApp.KeypadSkins newSkin){
		//Replace screen with skin fragment selected
		//Ignore request if skin is already selected
		
		if (!newSkin.equals(mKeypadSkin)) {
				// Switching skins starts from a clean slate. The chosen fragment is created or
				// reused with fresh arguments and swapped in, initializeSkin loads the new skin's
				// stored modes, and the stacks are cleared. The reset state is then saved with the
				// equation table emptied, so a restart does not replay the previous skin's
				// expression. The UNINITIALIZED state set here is replaced by USER_INPUT in
				// clearStacks before it is saved.
				mCalculatorState = CalcState.UNINITIALIZED;
			if (newSkin.equals(EZcalcApp.KeypadSkins.SIMPLE)) {  //Simple Basic Calculator
				if (mCalcSimpleFragment == null) {
					mCalcSimpleFragment = CalcSimpleFragment.newInstance(this, mHapticEnabled, mFractionSeparator);
				} else {   // Update parameters
					// A reused instance gets a new argument bundle carrying the current settings
					// under the keys haptic and decSeparator.
					Bundle newArgs = new Bundle();
					newArgs.putBoolean("haptic", mHapticEnabled);
					newArgs.putChar("decSeparator", mFractionSeparator);
					mCalcSimpleFragment.setArguments(newArgs);
				}
				getSupportFragmentManager().beginTransaction().replace(R.id.calcFragment, mCalcSimpleFragment).commit();
			} else if (newSkin.equals(EZcalcApp.KeypadSkins.SCIENTIFIC)) {  //Scientific Calculator
				if (mCalcSciFragment == null) {
					mCalcSciFragment = CalcSciFragment.newInstance(this, mHapticEnabled, mFractionSeparator);
				} else {   // Update parameters
					Bundle newArgs = new Bundle();
					newArgs.putBoolean("haptic", mHapticEnabled);
					newArgs.putChar("decSeparator", mFractionSeparator);
					mCalcSciFragment.setArguments(newArgs);
				}
				getSupportFragmentManager().beginTransaction().replace(R.id.calcFragment, mCalcSciFragment).commit();
			} else if (newSkin.equals(EZcalcApp.KeypadSkins.HEX)) {  //Hex Calculator
				if (mCalcHexFragment == null) {
					mCalcHexFragment = CalcHexFragment.newInstance(this, mHapticEnabled, mFractionSeparator);
				} else {   // Update parameters
					Bundle newArgs = new Bundle();
					newArgs.putBoolean("haptic", mHapticEnabled);
					newArgs.putChar("decSeparator", mFractionSeparator);
					mCalcHexFragment.setArguments(newArgs);
				}
				getSupportFragmentManager().beginTransaction().replace(R.id.calcFragment, mCalcHexFragment).commit();
			} else if (newSkin.equals(EZcalcApp.KeypadSkins.TIP)) {  //Tip Calculator
				if (mCalcTipFragment == null) {
					mCalcTipFragment = CalcTipFragment.newInstance(this, mHapticEnabled, mFractionSeparator);
				} else {   // Update parameters
					Bundle newArgs = new Bundle();
					newArgs.putBoolean("haptic", mHapticEnabled);
					newArgs.putChar("decSeparator", mFractionSeparator);
					mCalcTipFragment.setArguments(newArgs);
				}
				getSupportFragmentManager().beginTransaction().replace(R.id.calcFragment, mCalcTipFragment).commit();
			} else if (newSkin.equals(EZcalcApp.KeypadSkins.USER1)) {  //User1 Calculator
				if (mCalcUserFragment == null) {
					mCalcUserFragment = CalcUserFragment.newInstance(this, mHapticEnabled, mFractionSeparator);
				} else {   // Update parameters
					Bundle newArgs = new Bundle();
					newArgs.putBoolean("haptic", mHapticEnabled);
					newArgs.putChar("decSeparator", mFractionSeparator);
					mCalcUserFragment.setArguments(newArgs);
				}
				getSupportFragmentManager().beginTransaction().replace(R.id.calcFragment, mCalcUserFragment).commit();
			}

    		// mKeypadSkin must change before initializeSkin, which finds the database row by
    		// mKeypadSkin.toString().
    		mKeypadSkin = newSkin;
    		// Initialize display modes and settings
    		initializeSkin();    		
    		outputToMainDisplay();
    		clearStacks();            // Clear calculator stacks    		
    		// Save mode to SharedPreferences
    		mPrefsEditor.putInt("EZCALC_CALCTYPE", newSkin.ordinal());
    		// Save calculator state to SharedPreferences
    		putDouble(mPrefsEditor, "DISPLAY_VALUE_STATE", mOutputEntry.getValue());
    		mPrefsEditor.putInt("CURRENT_CALC_STATE", mCalculatorState.ordinal());
    		mPrefsEditor.putInt("CURRENT_DISPLAY_STATE", mMainDisplayState.ordinal());
    		mPrefsEditor.putInt("LAST_BUTTON_STATE", mLastButton.ordinal()); 
    		// Shift is saved off because initializeSkin has just cleared it.
    		mPrefsEditor.putBoolean("SHIFT_STATE", false);            		
    		mPrefsEditor.commit();
    		mDataManagerImpl.deleteAllEquationEntries();
		}
	}
	
	/**
	 * Loads the current skin's CalculatorEntry row and applies it. The stored ordinals select
	 * angle, number base and decimal modes for the engine, the display entries and the memory and
	 * history dialogs. Memory becomes empty (NaN), the display 0 and the memory slots and history
	 * zeros. Shift is cleared, including the fragment's mShifted flag for the two skins with a
	 * shift key, so the fragment for the current skin must already be assigned.
	 */
	private void initializeSkin(){
		// Get calculator preference settings (DB table)
		CalculatorEntry calcEntry;
		calcEntry = mDataManagerImpl.findCalculatorEntry(mKeypadSkin.toString());
		// Extract settings
		MathEngine.AngleModes angleMode = MathEngine.AngleModes.values()[calcEntry.getAngleMode()];
		MathEngine.NumberModes numBaseMode = MathEngine.NumberModes.values()[calcEntry.getNumBaseMode()];
		MathEngine.DecimalModes decimalMode = MathEngine.DecimalModes.values()[calcEntry.getDecimalMode()];
		// Set values and modes
		mMemoryEntry.setValue(Double.NaN);  // invalid
		mOutputEntry.setValue(0.00);
		mShiftKeyView.setText(" ");
		//initialize calculator engines to these values
		mMathEngine.ChangeNumberMode(numBaseMode);
		mMathEngine.ChangeAngleMode(angleMode);
		mMathEngine.ChangeDecimalMode(decimalMode);
		//Init arrays
		for (int i=0; i < 10; i++) {
			mMemoryArray[i] = 0;
		}
		// History is rebuilt as ten zeros so handleResult's remove(0) always has an entry to drop.
		mResultsHistory.clear();
		for (int i=0; i < 10; i++) {
			mResultsHistory.add(0.0);
		}
		//initialize textViews
		mAngleModeView.setText(" ");
		mNumBaseModeView.setText(" ");
		mDecimalModeView.setText(" ");
		// The memory and history dialogs format their listed values in the skin's number base.
		mMemoryMenu.setNumBaseMode(numBaseMode);  // Set display format for multi-memories
		mResultsMenu.setNumBaseMode(numBaseMode);
		// Display stuff
		mMemoryEntry.setNumBaseMode(numBaseMode);
		mMemoryEntry.setDecimalMode(decimalMode);
		mMemoryEntry.setNumDigits(calcEntry.getFractionDigits());

		// Set secondary display text
		setSecondaryDisplay(calcEntry);
		
		mOutputEntry.setNumBaseMode(numBaseMode);
		mOutputEntry.setDecimalMode(decimalMode);
		mOutputEntry.setNumDigits(calcEntry.getFractionDigits());		
		// Write output entry to main display and clear memory display
		mMainDisplayView.setText(mOutputEntry.getDisplayString());
		mMemoryView.setText(" ");   

		//Ensure clear context
		mLastButton = KeypadButton.EMPTY;
		mShiftKey = false;
		mShiftKeyView.setText(" ");
		
		if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.SCIENTIFIC)) {  //Scientific Calculator
			mCalcSciFragment.mShifted = false;
		} else if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.USER1)) { // User1 Calculator
			mCalcUserFragment.mShifted = false;
		}

	}
	
	/**
	 * Sets the indicator texts for the skin type named in the row. Simple clears the angle label,
	 * scientific shows the angle mode, scientific and user show the decimal mode, and hex shows
	 * the base. Each branch sets mNumBaseDigits; e.g. a hex row in NUM_MODE_OCTAL sets 16 digits
	 * and the label OCT.
	 */
	private void setSecondaryDisplay(CalculatorEntry calcEntry){
		// 1.  Determine what text goes in secondary display
		MathEngine.AngleModes angleMode = MathEngine.AngleModes.values()[calcEntry.getAngleMode()];
		MathEngine.NumberModes numBaseMode = MathEngine.NumberModes.values()[calcEntry.getNumBaseMode()];
		MathEngine.DecimalModes decimalMode = MathEngine.DecimalModes.values()[calcEntry.getDecimalMode()];
		
		String calcType = calcEntry.getCalculatorType();
		int fractionDigits;
		
		fractionDigits = calcEntry.getFractionDigits();
		if (calcType.equals(EZcalcApp.KeypadSkins.SIMPLE.toString())) {				
			// Cleanup text view
    		mAngleModeView.setText(" ");
    		mNumBaseDigits = 255;  
		} else if (calcType.equals(EZcalcApp.KeypadSkins.SCIENTIFIC.toString()) || calcType.equals(EZcalcApp.KeypadSkins.USER1.toString())) {
			// Decimal display setting (e.g. FIX, SCI, ENG)
			if (calcType.equals(EZcalcApp.KeypadSkins.SCIENTIFIC.toString())) {
				// Angle mode setting (e.g. DEG, RAD, GRAD)
				if (angleMode == MathEngine.AngleModes.ANGLE_MODE_DEGREES) {
					mAngleModeView.setText("DEG");
				} else if (angleMode == MathEngine.AngleModes.ANGLE_MODE_RADIANS) {
					mAngleModeView.setText("RAD");
				} else if (angleMode == MathEngine.AngleModes.ANGLE_MODE_GRADS) {
					mAngleModeView.setText("GRAD");
				}
			} 
			mNumBaseDigits = 255;  
			setDecimalModeDisplay(decimalMode, fractionDigits);
		} else if (calcType.equals(EZcalcApp.KeypadSkins.HEX.toString())) {
			// Hex mode setting (e.g. HEX, DEC, OCT, BIN)
			if (numBaseMode == MathEngine.NumberModes.NUM_MODE_HEX) {
				mNumBaseDigits = MAX_HEX_DIGITS;    
				mNumBaseModeView.setText("HEX");
			} else if (numBaseMode == MathEngine.NumberModes.NUM_MODE_DECIMAL) {
				mNumBaseDigits = 255; 
				mNumBaseModeView.setText("DEC");
			} else if (numBaseMode == MathEngine.NumberModes.NUM_MODE_OCTAL) {
				mNumBaseDigits = MAX_OCT_DIGITS;    
				mNumBaseModeView.setText("OCT");
			} else if (numBaseMode == MathEngine.NumberModes.NUM_MODE_BINARY) {
				mNumBaseDigits = MAX_BIN_DIGITS;   
				mNumBaseModeView.setText("BIN");
			}
		} else if (calcType.equals(EZcalcApp.KeypadSkins.TIP.toString()))
{
			mNumBaseDigits = 255; 
		}

	}


		/**
		 * Central key dispatcher, used for live presses and for replays. DUMMY keys are ignored,
		 * and in the error state only CLEAR_ALL, BACKSPACE, CLEAR_ENTRY and BASE_MODE act.
		 * Otherwise SHIFT, mode keys, memory keys and CLEAR_ALL are handled whatever the
		 * calculator state. Every other key goes to a switch chosen by mCalculatorState, after
		 * which the display is redrawn and mLastButton recorded. SHIFT, mode and memory keys do
		 * not update mLastButton.
		 */
		private void ProcessKeypadInput(KeypadButton keypadButton){
			if (!keypadButton.mCategory.equals(KeypadButtonCategory.DUMMY)){
		        	// After an error, CLEAR_ENTRY behaves like BACKSPACE: handleBackspace rewinds
		        	// the last recorded key and rebuilds the expression, which happens only when
		        	// more than one key is recorded.
		        	if (mMainDisplayState == DisplayState.ERROR_DISPLAYED) {
		  			if (keypadButton.equals(KeypadButton.CLEAR_ALL)) {
						clearStacks();
						mOutputEntry.setValue(0.00);
						outputToMainDisplay(); 
						mLastButton = keypadButton;
		  			} else if (keypadButton.equals(KeypadButton.BACKSPACE) || keypadButton.equals(KeypadButton.CLEAR_ENTRY)) { 
		  				handleBackspace(KeypadButton.BACKSPACE);
		  				outputToMainDisplay();       // Update display value
		  				mLastButton = keypadButton;
		  			} else if (keypadButton.equals(KeypadButton.BASE_MODE)) {
		  				// Toggle number modes
		  				handleModes(keypadButton);
		  				outputToMainDisplay();       // Update display value
		  				mLastButton = keypadButton;
		  			}
		  		} else {
		  			// Only process new buttons if not in Error state
		  			if (keypadButton.equals(KeypadButton.SHIFT)) {
		  				// Only the flag and label change here. flushFinalResult, initializeSkin
		  				// and the tip reset below also switch shift off.
		  				if (mShiftKey) {
		  					mShiftKey = false;
		  					mShiftKeyView.setText(" ");
		  				} else {
		  					mShiftKey = true;
		  					mShiftKeyView.setText("SHFT");
		  				}
		 			} else if (keypadButton.mCategory == KeypadButtonCategory.MODES) {
						handleModes(keypadButton);
		    			outputToMainDisplay();
		  			} else if (keypadButton.mCategory == KeypadButtonCategory.MEMORY) {
							handleMemory(keypadButton);
			    			outputToMainDisplay();
		  			} else if (keypadButton == KeypadButton.CLEAR_ALL) {
						clearStacks();
						mOutputEntry.setValue(0.00);
						outputToMainDisplay(); 
						mLastButton = keypadButton;
		  			} else {
						// If last button is TIP category, then force dump of current input to equationstack unless 
						// current button is result or op or parens
						// This allows removal of old tip line from stack
						if (mLastButton.mCategory.equals(KeypadButtonCategory.TIP) && (keypadButton.mCategory != KeypadButtonCategory.RESULT && keypadButton.mCategory != KeypadButtonCategory.SINGLEOP && keypadButton.mCategory != KeypadButtonCategory.DUALOP && keypadButton.mCategory != KeypadButtonCategory.PARENS)) {
							// Reset to default NewDigitEntry
							if (mCalculatorState == CalcState.FINAL_RESULT) {
								mShiftKey = false;    // Stop any key reassignments
							}
							// After a tip result, a key other than result, operator or parenthesis
							// starts a new calculation and clears the old tip line from the
							// equation text. For example, with a tip total shown, digit 5 clears
							// everything and 5 becomes the new entry.
							clearStacks();
							mOutputEntry.setValue(0.00);
							outputToMainDisplay(); 	
						}
		  				// Handle normal cases
		  				if (mCalculatorState == CalcState.USER_INPUT) {
							// USER_INPUT routes CLEAR to handleClear, which edits the typed digits
							// or clears the entry. SINGLE_OP and DUAL_OP route CLEAR to
							// handleBackspace instead, which only rewinds recorded keys.
							switch (keypadButton.mCategory) {					
								case NUMBER:
									handleNumber(keypadButton);
									break;
								case SIGN_CHG:
									handleSignChange();
						  			break;
								case CONST:	
								case HISTORY:				
									handleConstants(keypadButton);
						  			break;
								case SINGLEOP: // also handles TRIGOP
								case TRIGOP:
									handleSingleOp(keypadButton);
						  			break;
								case TIP:
									handleTip(keypadButton);
							  		break;
								case DUALOP:
									handleDualOp(keypadButton);
							  		break;
								case CLEAR:
									handleClear(keypadButton);
									break;
								case RESULT:
									handleResult(keypadButton);
									break;
								case PARENS:
									handleParens(keypadButton);
									break;
								case OTHER:
									handleOther(keypadButton);
									break;
						  		default:
						  			break;
							}
		  				} else if (mCalculatorState == CalcState.SINGLE_OP) {
							// A number, constant or history value entered right after a unary
							// result throws the whole expression away and starts over rather than
							// joining the result.
							switch (keypadButton.mCategory) {					
								case NUMBER:
									// When in single op state and user enters a number, all previous data gets cleared
									clearStacks();
									handleNumber(keypadButton);
									break;
								case SIGN_CHG:
									handleSignChange();
						  			break;
								case CONST:	
								case HISTORY:				
									clearStacks();
									handleConstants(keypadButton);
						  			break;
								case SINGLEOP: // also handles TRIGOP
								case TRIGOP:
									handleSingleOp(keypadButton);
						  			break;
								case DUALOP:
									handleDualOp(keypadButton);
							  		break;
								case CLEAR:
									handleBackspace(keypadButton);
									break;
								case RESULT:
									 handleResult(keypadButton);
									break;
								case PARENS:
									handleParens(keypadButton);
									break;
								case OTHER:
									handleOther(keypadButton);
									break;
						  		default:
						  			break;
							}
		  				} else if (mCalculatorState == CalcState.DUAL_OP) {
							// Only keys that begin the missing right operand act here. Operators,
							// sign change and equals are ignored until one is entered; e.g.
							// pressing a second operator right after PLUS changes nothing.
							switch (keypadButton.mCategory) {					
								case NUMBER:
									handleNumber(keypadButton);
									break;
								case CONST:	
								case HISTORY:				
									handleConstants(keypadButton);
						  			break;
								case TIP:
									handleTip(keypadButton);
							  		break;
								case CLEAR:
									handleBackspace(keypadButton);
									break;
								case PARENS:
									handleParens(keypadButton);
									break;
						  		default:
						  			break;
							}
		  				} else if (mCalculatorState == CalcState.FINAL_RESULT) {
		  					// Ensure calculator state is clear unless the button keeps the final result
		  					if (!keypadButton.equals(KeypadButton.RIGHT_PARENS) && !keypadButton.equals(KeypadButton.CONV) 
		  							&& !keypadButton.equals(KeypadButton.CONSTANT) && !keypadButton.equals(KeypadButton.TRIG) 
		  							&& !keypadButton.equals(KeypadButton.HYPER) && !keypadButton.equals(KeypadButton.HISTORY)) {
		  						// Keys that open a chooser (constants, conversions, trig,
		  						// hyperbolic, history) and RIGHT_PARENS leave the result in place;
		  						// a chooser's answer reaches handleMessage, which flushes at that
		  						// point. Any other key clears the stacks first, leaving the state
		  						// USER_INPUT. After that, an operator takes the displayed result
		  						// as its left operand, while a digit starts a fresh number.
		  						flushFinalResult();
		  					}
							switch (keypadButton.mCategory) {					
								case NUMBER:
									handleNumber(keypadButton);
									break;
								case SIGN_CHG:
									handleSignChange();
						  			break;
								case CONST:
								case HISTORY:						
									handleConstants(keypadButton);
						  			break;
								case SINGLEOP: // also handles TRIGOP
								case TRIGOP:
									handleSingleOp(keypadButton);
						  			break;
								case TIP:
									handleTip(keypadButton);
							  		break;
								case DUALOP:
									handleDualOp(keypadButton);
							  		break;
								case CLEAR:
									handleClear(keypadButton);
									// The display is forced to 0 because the flush above already
									// emptied the stacks, and handleClear may otherwise leave the
									// old result showing.
									mOutputEntry.setValue(0.00);
									break;
								case RESULT:
									handleResult(keypadButton);
									break;
								case PARENS:
									// A left parenthesis after a result opens a new expression in
									// parentheses, starting from 0.
									if (keypadButton.equals(KeypadButton.LEFT_PARENS)) {
										clearStacks();
										mOutputEntry.setValue(0.00);
										handleParens(keypadButton);
									}
									break;
								case OTHER:
									handleOther(keypadButton);
									break;
						  		default:
						  			break;
							}
		  				}
		  				// Shared tail: one redraw and one mLastButton update for every
		  				// state-machine path, including keys a state ignored.
		  				outputToMainDisplay();
		  				mLastButton = keypadButton;
		  			}
		  		}
									
		  	}
		}

		

	/**
	 * Applies the given row's decimal mode and fraction digits to the engine, both display entries
	 * and the indicator, then redraws.
	 */
	public void enableDecimalModes(boolean hasDecimalMode, CalculatorEntry calcEntry) {
		
		// Set decimal display as per decimal mode and fraction digits settings
		
		MathEngine.DecimalModes decimalMode = MathEngine.DecimalModes.values()[calcEntry.getDecimalMode()];
		int fractionDigits = calcEntry.getFractionDigits();
		
		mOutputEntry.setNumDigits(fractionDigits);
		mMemoryEntry.setNumDigits(fractionDigits);
		mMathEngine.ChangeDecimalMode(decimalMode);
		mOutputEntry.setDecimalMode(decimalMode);
		mMemoryEntry.setDecimalMode(decimalMode);
		setDecimalModeDisplay(decimalMode, fractionDigits);
		outputToMainDisplay();       // Update display
		
		
	}
	
		
	/**
	 * With hasAngleMode set, the row's angle mode is shown and applied. Without it, the label is
	 * blanked and the engine falls back to degrees.
	 */
	public void enableAngleModes(boolean hasAngleMode, CalculatorEntry calcEntry) {
		
		MathEngine.AngleModes angleMode = MathEngine.AngleModes.values()[calcEntry.getAngleMode()];
		
		if (hasAngleMode) {
			if (angleMode == MathEngine.AngleModes.ANGLE_MODE_DEGREES) {
				mAngleModeView.setText("DEG");
			} else if (angleMode == MathEngine.AngleModes.ANGLE_MODE_RADIANS) {
				mAngleModeView.setText("RAD");
			} else if (angleMode == MathEngine.AngleModes.ANGLE_MODE_GRADS) {
				mAngleModeView.setText("GRAD");
			}

			mMathEngine.ChangeAngleMode(angleMode);
		} else {
			// Cleanup text views
			mAngleModeView.setText(" ");
			// Ensure that default angle mode is Degrees
			mMathEngine.ChangeAngleMode(MathEngine.AngleModes.ANGLE_MODE_DEGREES);
		}
	}
	
	/**
	 * Stores the tip round-off choice in the field and in preferences; handleTip passes
	 * mTipRoundOff to doTipCalculation.
	 */
	public void updateTipRoundOff(boolean roundOff) {
		mTipRoundOff = roundOff;
		mPrefsEditor.putBoolean("EZCALC_TIP_ROUND_OFF", roundOff);
        mPrefsEditor.commit();
	}
	
	//Handle set fraction digits value
	private void setFractionDigits() {
		// Shows a digit picker from 0 to 8 with an all-digits checkbox. Save hands the choice only
		// to the scientific or user fragment, with 255 meaning all digits, and posts "Digits
		// Changed". The handler for that message reads the digits back from the skin's database
		// row, not from this dialog.
		CalculatorEntry calcEntry = mDataManagerImpl.findCalculatorEntry(mKeypadSkin.toString());

		// Create popup dialog
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_fractiondigits, null);
		final NumberPicker fractionDigitPicker = (NumberPicker)v.findViewById(R.id.fractionDigitsPicker);
		final CheckBox fractionCheckbox = (CheckBox)v.findViewById(R.id.fractionDigitsAll);

		fractionDigitPicker.setMinValue(0);
		fractionDigitPicker.setMaxValue(8);
		fractionCheckbox.setTypeface(mFont);
		// Set fraction digit picker to last value
		if (calcEntry.getFractionDigits() == 255) {
			fractionCheckbox.setChecked(true);
			fractionDigitPicker.setValue(0);
			fractionDigitPicker.setEnabled(false);
		} else {
			fractionCheckbox.setChecked(false);
			fractionDigitPicker.setValue(calcEntry.getFractionDigits());
			fractionDigitPicker.setEnabled(true);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(v);
		builder.setTitle(getString(R.string.num_of_digits)+":");
		builder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The views are looked up again through the dialog rather than through the
				// captured locals.
				NumberPicker fractionDigitPicker = (NumberPicker)((AlertDialog)dialog).findViewById(R.id.fractionDigitsPicker);
				CheckBox fractionCheckbox = (CheckBox)((AlertDialog)dialog).findViewById(R.id.fractionDigitsAll);

				// Update calculator fragment
				if (fractionCheckbox.isChecked()) {   // All digits checked
					if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.SCIENTIFIC))
						mCalcSciFragment.setFractionDigits(255); 
					else if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.USER1))
						mCalcUserFragment.setFractionDigits(255);
				} else {
					if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.SCIENTIFIC))
						mCalcSciFragment.setFractionDigits(fractionDigitPicker.getValue());  // Display selected value
					else if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.USER1))
						mCalcUserFragment.setFractionDigits(fractionDigitPicker.getValue());  // Display selected value
				}
				// Posted through mHandler, so handleMessage runs after this click handler returns,
				// from the same thread's queue.
				sendMessage("Digits Changed");


				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Enables the picker only while the all-digits checkbox is unticked. The picker is found
	 * through the checkbox's parent, so both must sit in the same parent view of the dialog
	 * layout.
	 */
	public void fractionDigitsCheckbox(View v) {
		CheckBox fractionCheckbox = (CheckBox)v;
		NumberPicker fractionDigitPicker = (NumberPicker)((View)v.getParent()).findViewById(R.id.fractionDigitsPicker);
		if (fractionCheckbox.isChecked()) { fractionDigitPicker.setEnabled(false);
		} else { fractionDigitPicker.setEnabled(true); }
		v.refreshDrawableState();		
	}
		
	//Handle Hyperbolic function inputs
	private void setHyperbolic() {

		// Hyperbolic chooser. OK posts "Hyperbolic" with the selected key, so handleMessage
		// applies it as a unary operation; with nothing selected no message is sent. Cancel posts
		// "Hyperbolic cancel", which matches no branch in handleMessage.
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_hyperbolicfunctions, null);
		final RadioGroup radioGroupHyperbolic = (RadioGroup)v.findViewById(R.id.dialog_hyperbolic_radio_group);
		RadioButton hsin = (RadioButton)radioGroupHyperbolic.findViewById(R.id.hyp_sine);
		RadioButton hcos = (RadioButton)radioGroupHyperbolic.findViewById(R.id.hyp_cosine);
		RadioButton htan = (RadioButton)radioGroupHyperbolic.findViewById(R.id.hyp_tangent);
		RadioButton invhsin = (RadioButton)radioGroupHyperbolic.findViewById(R.id.inv_hyp_sine);
		RadioButton invhcos = (RadioButton)radioGroupHyperbolic.findViewById(R.id.inv_hyp_cosine);
		RadioButton invhtan = (RadioButton)radioGroupHyperbolic.findViewById(R.id.inv_hyp_tangent);
		hsin.setTypeface(mFont);
		hcos.setTypeface(mFont);
		htan.setTypeface(mFont);
		invhsin.setTypeface(mFont);
		invhcos.setTypeface(mFont);
		invhtan.setTypeface(mFont);

		// Create popup dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(v);
		builder.setTitle(getString(R.string.Hyperbolic_Functions));
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				RadioGroup radioGroupHyperbolic =
						(RadioGroup)((AlertDialog)dialog).findViewById(R.id.dialog_hyperbolic_radio_group);
				// getCheckedRadioButtonId returns -1 when no option is selected, which lands in
				// the default branch.
				switch (radioGroupHyperbolic.getCheckedRadioButtonId()){
				case R.id.hyp_sine:
					sendMessage("Hyperbolic", KeypadButton.HSINE);
					break;
				case R.id.hyp_cosine:
					sendMessage("Hyperbolic", KeypadButton.HCOSINE);
					break;
				case R.id.hyp_tangent:
					sendMessage("Hyperbolic", KeypadButton.HTANGENT);
					break;
				case R.id.inv_hyp_sine:
					sendMessage("Hyperbolic", KeypadButton.INVHSINE);
					break;
				case R.id.inv_hyp_cosine:
					sendMessage("Hyperbolic", KeypadButton.INVHCOSINE);
					break;
				case R.id.inv_hyp_tangent:
					sendMessage("Hyperbolic", KeypadButton.INVHTANGENT);
					break;
				default:
					// Do nothing
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				sendMessage("Hyperbolic cancel");
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
			

	}

	//Handle Trig function inputs
	private void setTrig() {

		// Same flow as setHyperbolic for the six trig functions, posting "Trig" with the chosen
		// key.
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_trigfunctions, null);
		final RadioGroup radioGroupHyperbolic =
				(RadioGroup)v.findViewById(R.id.dialog_trig_radio_group);
		RadioButton sin = (RadioButton)radioGroupHyperbolic.findViewById(R.id.trig_sine);
		RadioButton cos = (RadioButton)radioGroupHyperbolic.findViewById(R.id.trig_cosine);
		RadioButton tan = (RadioButton)radioGroupHyperbolic.findViewById(R.id.trig_tangent);
		RadioButton invsin = (RadioButton)radioGroupHyperbolic.findViewById(R.id.inv_trig_sine);
		RadioButton invcos = (RadioButton)radioGroupHyperbolic.findViewById(R.id.inv_trig_cosine);
		RadioButton invtan = (RadioButton)radioGroupHyperbolic.findViewById(R.id.inv_trig_tangent);
		sin.setTypeface(mFont);
		cos.setTypeface(mFont);
		tan.setTypeface(mFont);
		invsin.setTypeface(mFont);
		invcos.setTypeface(mFont);
		invtan.setTypeface(mFont);

		// Create popup dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(v);
		builder.setTitle(getString(R.string.Trig_Functions));
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				RadioGroup radioGroupTrig = (RadioGroup)((AlertDialog)dialog).findViewById(R.id.dialog_trig_radio_group);
				switch (radioGroupTrig.getCheckedRadioButtonId()){
				case R.id.trig_sine:
					sendMessage("Trig", KeypadButton.SINE);
					break;
				case R.id.trig_cosine:
					sendMessage("Trig", KeypadButton.COSINE);
					break;
				case R.id.trig_tangent:
					sendMessage("Trig", KeypadButton.TANGENT);
					break;
				case R.id.inv_trig_sine:
					sendMessage("Trig", KeypadButton.INVSINE);
					break;
				case R.id.inv_trig_cosine:
					sendMessage("Trig", KeypadButton.INVCOSINE);
					break;
				case R.id.inv_trig_tangent:
					sendMessage("Trig", KeypadButton.INVTANGENT);
					break;
				default:
					// Do nothing
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				sendMessage("Trig cancel");
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}


	// Common function to do comprehensive clear
	private void clearStacks(){
		// Initialize all engines
		mEquationStack.clear();
		// EquationStackClear empties the recorded stacks only while recording is on. During a
		// replay the recorded sequence therefore survives while the text, engine and states reset.
		EquationStackClear();
		mEquationView.scrollTo(0, 0);
		mEquationView.setText(" ");
		mMathEngine.reset();
		mParensCnt = 0;
		mMainDisplayState = DisplayState.NEW_DIGIT_ENTRY;
		mCalculatorState = CalcState.USER_INPUT;
	}
	
	// Common function to reset calculation to fresh start: clears stacks and shift state
	private void flushFinalResult(){
		// clearStacks plus cancelling shift, used wherever a final result is abandoned.
		clearStacks();
		mShiftKey = false;    // Stop any key reassignments
	}
	
	/**
	 * Rebuilds the equation text after a base, decimal-mode or separator change. Each recorded key
	 * is re-rendered through a throwaway DisplayEntry set to the skin's stored base, decimal mode
	 * and digits and the current separators, so the main entry's value is untouched. Numbers come
	 * from mNumStack through the shared NUMBER counter.
	 */
	private void updateEquationStack(char oldFractionSeparator, char oldThousandsSeparator) {
		
		CalculatorEntry calcEntry = mDataManagerImpl.findCalculatorEntry(mKeypadSkin.toString());
		DisplayEntry tempDisplayEntry = new DisplayEntry();
		tempDisplayEntry.setOctalDigits(MAX_OCT_DIGITS);
		tempDisplayEntry.setBinaryDigits(MAX_BIN_DIGITS);
		tempDisplayEntry.setHexDigits(MAX_HEX_DIGITS);
		tempDisplayEntry.setNumBaseMode(MathEngine.NumberModes.values()[calcEntry.getNumBaseMode()]);
		tempDisplayEntry.setDecimalMode(MathEngine.DecimalModes.values()[calcEntry.getDecimalMode()]);
		tempDisplayEntry.setNumDigits(calcEntry.getFractionDigits());
		tempDisplayEntry.setSeparators(mFractionSeparator, mThousandsSeparator);

		mEquationStack.clear();
		int numStackCnt=0;
        for (int i=0; i < mEqStack.size(); i++) {
        	if (mEqStack.get(i) == KeypadButton.NUMBER) {
        		tempDisplayEntry.setValue(mNumStack.get(numStackCnt));
				mEquationStack.add(tempDisplayEntry.getMinFormattedString());
				numStackCnt++;
				
       	} else {
       		// TIP_USR text shows the percent currently stored for the skin.
       		if (mEqStack.get(i) == KeypadButton.TIP_USR) {
       			// User tip percentage... get from calcdb
       			mEquationStack.add(Integer.toString(calcEntry.getTipPercent())+"%");
       		} else {
       			mEquationStack.add(mEqStack.get(i).getEquationText());
       		}
       	}

        }
        dumpEquationStack();

	}
	
		
	/**
	 * Joins the text stack into the equation view and scrolls so the last line is visible.
	 * Example: a last-line bottom at 300 px, scrollY 0 and height 120 give a delta of 180 and a
	 * scroll down by 180. A delta of 0 or less needs no scroll.
	 */
	private void dumpEquationStack() {
		
		// Parse stack and output to textview
		Iterator<String> iteratorValues = mEquationStack.iterator();
		StringBuilder stringBuilder = new StringBuilder();
		while (iteratorValues.hasNext()){
			CharSequence iValue = iteratorValues.next();
			stringBuilder.append(iValue);
		}
		mEquationView.setText(stringBuilder.toString());
		// Scroll to show the last line
		Layout layout = mEquationView.getLayout();
		if (layout != null){
		    // getLayout is null before the view's first layout pass, in which case no scrolling is
		    // attempted.
		    int scrollDelta = layout.getLineBottom(mEquationView.getLineCount() - 1)
		        - mEquationView.getScrollY() - mEquationView.getHeight();
		    if(scrollDelta > 0) {
		        mEquationView.scrollBy(0, scrollDelta);
		    }
		}

	}

	
	/*** Display Functions ***/
	private void setDecimalModeDisplay (MathEngine.DecimalModes decimalMode, int fractionDigits) {
		
		// 255 fraction digits means no fixed count, so the label is SCI or ENG without a number
		// and blank for full mode. With a count the label appends it; e.g. FIX with 4 digits shows
		// FIX4. Any other mode leaves the label blank.
		if (fractionDigits == 255) {
			if (decimalMode == MathEngine.DecimalModes.DEC_MODE_FULL) {
				mDecimalModeView.setText(" ");
			} else if (decimalMode == MathEngine.DecimalModes.DEC_MODE_SCI) {
				mDecimalModeView.setText("SCI");
			} else if (decimalMode == MathEngine.DecimalModes.DEC_MODE_ENG) {
				mDecimalModeView.setText("ENG");
			} else {
				mDecimalModeView.setText(" ");
			}
		} else {
			if (decimalMode == MathEngine.DecimalModes.DEC_MODE_FIXED) {
				mDecimalModeView.setText("FIX"+fractionDigits);
			} else if (decimalMode == MathEngine.DecimalModes.DEC_MODE_SCI) {
				mDecimalModeView.setText("SCI"+fractionDigits);
			} else if (decimalMode == MathEngine.DecimalModes.DEC_MODE_ENG) {
				mDecimalModeView.setText("ENG"+fractionDigits);
			} else {
				mDecimalModeView.setText(" ");
			}
		}
		
		// Update memory display		
  		if ((mMemoryEntry.getDisplayString() != "")) {
  			mMemoryView.setText("M = "+mMemoryEntry.getMinFormattedString());
  		}

	}
	
	//Handle display Text
	private void outputToMainDisplay() {
		// Skipped while replaying. An infinite value is treated as an error: it is shown and the
		// calculator moves to FINAL_RESULT with ERROR_DISPLAYED, so afterwards only clear,
		// backspace and base mode act. While typing, the full entered string is shown; otherwise
		// getDisplayString formats the value for the current modes.
		if (mAddToEqStack) {  // Skip if rebuilding stack
			if (Double.isInfinite(mOutputEntry.getValue())) {
				mMainDisplayView.setText(mOutputEntry.getFormattedFullString());
				mCalculatorState = CalcState.FINAL_RESULT;
				mMainDisplayState = DisplayState.ERROR_DISPLAYED;
			} else
			if (mMainDisplayState == DisplayState.DIGIT_ENTRY) {  // Use full string for digit entry
				mMainDisplayView.setText(mOutputEntry.getFormattedFullString());
			} else {	
				// Update main display
				mMainDisplayView.setText(mOutputEntry.getDisplayString());
			}
		}

			

	}



	/* Handle incoming messages from popup menus
	 */
	
	@Override
	public boolean handleMessage(Message msg) {
		// Receives choices that dialogs and popups post through mHandler; the "status" string
		// selects the branch. The branches are independent ifs, but a message carries one status,
		// so at most one runs. Unknown statuses, such as the cancel notices, do nothing, and the
		// method always returns true.
		Bundle bundle;
		String string;


		bundle = msg.getData();
		string = bundle.getString("status");
		
		// Re-reads the skin's row. The digit count always applies, but the decimal mode is
		// re-applied only for FIXED or FULL, so SCI and ENG keep their mode and only change their
		// digit count.
		if (string.contentEquals("Digits Changed")) {
			CalculatorEntry calcEntry;
			calcEntry = mDataManagerImpl.findCalculatorEntry(mKeypadSkin.toString());
			int fractionDigits = calcEntry.getFractionDigits();
			MathEngine.DecimalModes decimalMode = MathEngine.DecimalModes.values()[calcEntry.getDecimalMode()];
			mOutputEntry.setNumDigits(fractionDigits);
			mMemoryEntry.setNumDigits(fractionDigits);
			// Apply the decimal mode only for FIXED or FULL modes
			if (decimalMode == MathEngine.DecimalModes.DEC_MODE_FIXED || decimalMode == MathEngine.DecimalModes.DEC_MODE_FULL) {
				mMathEngine.ChangeDecimalMode(decimalMode);
				mOutputEntry.setDecimalMode(decimalMode);
				mMemoryEntry.setDecimalMode(decimalMode);
			}
			setDecimalModeDisplay(decimalMode, fractionDigits);
			outputToMainDisplay();       // Update display
			mLastButton = KeypadButton.DIGITS;
		}
		
		// A chosen constant replaces the display like a recalled value. A finished result is
		// flushed first, and after a unary result the stacks are cleared, so the constant begins a
		// new operand.
		if (string.contentEquals("Constant")) {
			// If in finalresult state, clear all states	
			if (mCalculatorState == CalcState.FINAL_RESULT) {
				flushFinalResult();
			}
			Double newDisplayValue = bundle.getDouble("const");
			// If in SingleOp state, clear current stacks
			if (mCalculatorState == CalcState.SINGLE_OP) {
				clearStacks();
			}
			mOutputEntry.setValue(newDisplayValue);
			dumpEquationStack();
			mMainDisplayState = DisplayState.CONSTANT_DISPLAYED;
			mCalculatorState = CalcState.USER_INPUT;
			outputToMainDisplay();
			mLastButton = KeypadButton.CONSTANT;
		}
		// "store" selects store or recall. Store writes the dialog's value into slot "index" (e.g.
		// index 3 fills mMemoryArray[3]) and marks a typed entry as a constant, so the next digit
		// starts a new number. Recall acts like M_RECALL: it clears the stacks after a unary or
		// final result and shows the value as a constant.
		if (string.contentEquals("Memory")) {
			boolean memFlag = bundle.getBoolean("store");
			Double newDisplayValue = bundle.getDouble("const");
			// Store and recall values of multi-memory buttons
			if (memFlag) {   // Store value
				int indexValue = bundle.getInt("index");
				mMemoryArray[indexValue] = newDisplayValue;
				if (mMainDisplayState == DisplayState.NEW_DIGIT_ENTRY || mMainDisplayState == DisplayState.DIGIT_ENTRY) {
					mMainDisplayState = DisplayState.CONSTANT_DISPLAYED;  // Set display to Constant
				}
				mLastButton = KeypadButton.M_MULTI_STORE;
			} else {   // Recall multi memory
				if (mCalculatorState == CalcState.SINGLE_OP || mCalculatorState == CalcState.FINAL_RESULT) {
					clearStacks();
				}
				mOutputEntry.setValue(newDisplayValue);
				dumpEquationStack();
				mCalculatorState = CalcState.USER_INPUT;
				mMainDisplayState = DisplayState.CONSTANT_DISPLAYED;
				// Update main display
				outputToMainDisplay();
				mLastButton = KeypadButton.M_MULTI_RECALL;
			}
		}

		// The chooser's concrete key runs through handleSingleOp. Flushing a final result first
		// leaves the state USER_INPUT, so the displayed result becomes the operand; e.g. a result
		// followed by a trig choice applies the function to that result.
		if (string.contentEquals("Hyperbolic") || string.contentEquals("Trig") || string.contentEquals("Conversion")) {
			if (mCalculatorState == CalcState.FINAL_RESULT) {
				flushFinalResult();
			}
			KeypadButton keypadButton = (KeypadButton) bundle.getSerializable("keypadButton");
			if ((keypadButton != null) && 
					(keypadButton.mCategory != KeypadButtonCategory.DUMMY)){
				handleSingleOp(keypadButton);
				// Only change the calculator state if there is no error condition
				if (mMainDisplayState != DisplayState.ERROR_DISPLAYED){
					mCalculatorState = CalcState.SINGLE_OP;
				}
				outputToMainDisplay();
				mLastButton = keypadButton;
			}

		}
		
		// Removes the calculator menu items whose ids are 4 and 3; initializeMenus assigned those
		// ids from skin ordinals.
		if (string.contentEquals("Display Mode")) {
				// Remove Display Mode options from calculator menu
				mCalcMenu.getMenu().removeItem(4);
				mCalcMenu.getMenu().removeItem(3);
		}



		return true;
	}
	
	/**
	 * Wraps a status string in a Bundle under "status" and posts it on mHandler, so handleMessage
	 * runs on this activity's thread after the current event finishes.
	 */
	private void sendMessage(String statusMessage) {
		Bundle bundle = new Bundle();
		bundle.putString("status",statusMessage);
		Message msg = new Message();
		msg.setData(bundle);
		mHandler.sendMessage(msg);

	}

	/**
	 * Same as above, with the chosen key stored as a Serializable under "keypadButton";
	 * handleMessage reads it back for trig, hyperbolic and conversion choices.
	 */
	private void sendMessage(String statusMessage, KeypadButton keypadButton) {
		Bundle bundle = new Bundle();
		bundle.putString("status", statusMessage);
		bundle.putSerializable("keypadButton", keypadButton);
		Message msg = new Message();
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}	

	/**
	 * Applies a tip percentage to the bill on the display. The fixed keys give 10, 15, 18 or 20,
	 * TIP_USR reads the skin's stored percent, and any other key falls back to 18. Outside DUAL_OP
	 * a PLUS press is simulated, so the bill is pushed as left operand and the tip key recorded
	 * after it. The percentage is then pushed, and doTipCalculation produces the total with the
	 * chosen round-off.
	 */
	private void handleTip(KeypadButton keyButton) {
		double tipPercent;
		switch (keyButton) {
		  case TIP_10:
		      tipPercent = 10;
		      break;
		  case TIP_15:
		      tipPercent = 15;
		      break;
		  case TIP_18:
		      tipPercent = 18;
		      break;
		  case TIP_20:
		      tipPercent = 20;
		      break;
		  case TIP_USR:   // User-defined tip percentage
			    CalculatorEntry calcEntry;
				calcEntry = mDataManagerImpl.findCalculatorEntry(mKeypadSkin.toString());
				tipPercent = calcEntry.getTipPercent();
				break;
		  default:                 // Default tip percentage
				tipPercent = 18;
				break;
		}
		// If not already in Dual Op state, simulate button press for + operator
		if (mCalculatorState != CalcState.DUAL_OP){
			// Forcing USER_INPUT makes addValueToEquationAndNumberStack record the displayed bill
			// as a NUMBER entry as well as push it to the engine.
			mCalculatorState = CalcState.USER_INPUT;
			handleDualOp(KeypadButton.PLUS);
			EquationStackAddOp(keyButton);
			dumpEquationStack();
		}
		// In DUAL_OP, where the user already pressed an operator, the percent becomes the right
		// operand directly and no tip key text is added.
		mMathEngine.AddToNumberStack(tipPercent, Double.toString(tipPercent), mNumBaseDigits);
		// Calculate tip value
		double totalValue = mMathEngine.doTipCalculation(mTipRoundOff);
		// NaN shows Error, and positive infinity is shown as a value but still marks an error. A
		// finite total is shown as a constant and leaves the state USER_INPUT, so the total can
		// serve as an operand.
		if (Double.isNaN(totalValue)) {
			mOutputEntry.setFullString("Error");
			mMainDisplayState = DisplayState.ERROR_DISPLAYED;
			mCalculatorState = CalcState.FINAL_RESULT;
		} else if (Double.isInfinite(totalValue)) {
			if (totalValue == Double.POSITIVE_INFINITY) {
				mOutputEntry.setValue(totalValue);
			} else {
				mOutputEntry.setFullString("Error");
			}
			mMainDisplayState = DisplayState.ERROR_DISPLAYED;
			mCalculatorState = CalcState.FINAL_RESULT;
		} else {
			// Set main display value to result
			mOutputEntry.setValue(totalValue);
			mMainDisplayState = DisplayState.CONSTANT_DISPLAYED;
			mCalculatorState = CalcState.USER_INPUT;
		}

	}



	/* Methods to handle user inputs by category
	 */
	
	private void handleNumber(KeypadButton button) {

		// Adds a digit or the decimal separator to the typed entry, working on the unformatted
		// text. A digit replaces the entry when not already typing or when the text is "0".
		// Non-decimal bases stop at their digit cap, and the tip skin allows two decimals. The
		// state always ends as DIGIT_ENTRY, even when a digit was refused.
		String outString = mOutputEntry.getUnformattedFullString();
		
		// The separator starts from 0 when not already typing, and it is refused once an exponent
		// E has been typed.
		if (button.equals(KeypadButton.DECIMAL_SEP)){
			if (mMainDisplayState != DisplayState.DIGIT_ENTRY) {
				mOutputEntry.setValue(0);
			}
			if (!outString.contains("E")) {  // Don't allow decimal point if in exponential mode
				mOutputEntry.setDecimalPoint();	
			}
		} else {
			String newNum = button.getText().toString();
			if (mMainDisplayState != DisplayState.DIGIT_ENTRY) {
				mOutputEntry.setFullString(newNum);
			} else {
				if (outString.equals("0")) {
					mOutputEntry.setFullString(newNum);
				} else {
					// Limit digits to max for each number base
					CalculatorEntry calcEntry;
					calcEntry = mDataManagerImpl.findCalculatorEntry(mKeypadSkin.toString());
					MathEngine.NumberModes numBaseMode = MathEngine.NumberModes.values()[calcEntry.getNumBaseMode()];
					// Only limit digitlength if not in DECIMAL mode
					if (numBaseMode != MathEngine.NumberModes.NUM_MODE_DECIMAL){
						// Spaces in the typed text are not digits, so they are left out of the
						// count. Example: binary "1010 1010" has length 9 with one space, i.e. 8
						// digits, which is under 16, so another digit is appended.
						int spaceCnt = 0;
						// Don't count separator spaces in outstring
						for (int i=0; i<outString.length(); i++) {
							if (outString.charAt(i) == ' ')
								spaceCnt++;
						}
						if (numBaseMode == MathEngine.NumberModes.NUM_MODE_BINARY) {
							if (outString.length() - spaceCnt < MAX_BIN_DIGITS) {
								mOutputEntry.setFullString(outString.concat(newNum));
							}					
						} else if (numBaseMode == MathEngine.NumberModes.NUM_MODE_OCTAL) {
							if (outString.length() - spaceCnt < MAX_OCT_DIGITS) {
								mOutputEntry.setFullString(outString.concat(newNum));
							}					
						} else if (numBaseMode == MathEngine.NumberModes.NUM_MODE_HEX) {
							if (outString.length() - spaceCnt < MAX_HEX_DIGITS) {
								mOutputEntry.setFullString(outString.concat(newNum));
							}					
						}
					} else {
						// Tip calculator takes 2 decimal digits only
						if (!mKeypadSkin.equals(EZcalcApp.KeypadSkins.TIP)) {
							mOutputEntry.setFullString(outString.concat(newNum));						
						} else {
							// The unformatted entry always holds '.', whatever separator is shown.
							if (outString.contains(".")) {
								// digits counts the point itself plus the decimals. "12.3" gives 4
								// - 2 = 2, under 3, so "12.34" is accepted; then 5 - 2 = 3 and
								// further digits are refused.
								int digits = outString.length() - outString.indexOf('.');
								if (digits < 3) {
									// Maximum of 2 decimal digits allowed
									mOutputEntry.setFullString(outString.concat(newNum));
								}
							} else {
								// No separator detected, so just add it.
								mOutputEntry.setFullString(outString.concat(newNum));
							}

						}
					}
				}

			}
		}
		
		mCalculatorState = CalcState.USER_INPUT;
		mMainDisplayState = DisplayState.DIGIT_ENTRY;
			
	}


	/**
	 * Handles the four mode keys, each change updating engine, display entries, indicators and
	 * fragment together. BASE_MODE (hex skin only) cycles DEC, HEX, OCT, BIN, reading the current
	 * base from the hex fragment. DECIMAL_MODE and ANGLE_MODE (scientific and user skins) cycle
	 * from the value their fragment holds. DIGITS opens the fraction-digit dialog.
	 */
	private void handleModes(KeypadButton keypadButton) {
		
		MathEngine.NumberModes numBaseMode;
		MathEngine.NumberModes newNumBaseMode;
		MathEngine.DecimalModes newDecimalMode;
		MathEngine.AngleModes angleMode;
		MathEngine.AngleModes newAngleMode;
		MathEngine.DecimalModes decimalMode;
		int fractionDigits;
		
		if (keypadButton.equals(KeypadButton.BASE_MODE)) {
			// Do nothing for non-hex calculators
			if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.HEX)) {
				// The fragment holds the current base, so the cycle starts from its value, not the
				// engine's.
				numBaseMode = mCalcHexFragment.getNumBaseMode();
				newNumBaseMode = numBaseMode;
				
				// Switch number base mode
				// DECIMAL -> HEX -> OCTAL -> BINARY
				
				if (numBaseMode == MathEngine.NumberModes.NUM_MODE_DECIMAL) {           // From DECIMAL -> HEX
					newNumBaseMode = MathEngine.NumberModes.NUM_MODE_HEX;
					mNumBaseModeView.setText("HEX");
					mNumBaseDigits = MAX_HEX_DIGITS;
				} else if (numBaseMode == MathEngine.NumberModes.NUM_MODE_HEX) {        // From HEX -> OCTAL
					newNumBaseMode = MathEngine.NumberModes.NUM_MODE_OCTAL;
					mNumBaseModeView.setText("OCT");
					mNumBaseDigits = MAX_OCT_DIGITS;
				} else if (numBaseMode == MathEngine.NumberModes.NUM_MODE_OCTAL) {      // From OCTAL -> BINARY
					newNumBaseMode = MathEngine.NumberModes.NUM_MODE_BINARY;
					mNumBaseModeView.setText("BIN");
					mNumBaseDigits = MAX_BIN_DIGITS;
				} else if (numBaseMode == MathEngine.NumberModes.NUM_MODE_BINARY) {     // From BINARY -> DECIMAL
					newNumBaseMode = MathEngine.NumberModes.NUM_MODE_DECIMAL;
					mNumBaseModeView.setText("DEC");
					mNumBaseDigits = 255;
				}
				
				// Update everything if new mode is different than old mode
				if (newNumBaseMode != numBaseMode){
					// Update base number mode for hex fragment
					if ( mCalcHexFragment != null) mCalcHexFragment.setNumBaseMode(newNumBaseMode);
					mMathEngine.ChangeNumberMode(newNumBaseMode);
					mMemoryEntry.setNumBaseMode(newNumBaseMode);
					// Update memory display		
			  		if ((mMemoryEntry.getDisplayString() != "")) {
			  			mMemoryView.setText("M = "+mMemoryEntry.getMinFormattedString());
			  		}
					mOutputEntry.setNumBaseMode(newNumBaseMode);
				
					// A value being typed or freshly cleared is re-marked CONSTANT_DISPLAYED. It
					// is then redrawn converted to the new base rather than as raw typed text, and
					// the next digit starts a new number.
					if (mCalculatorState == CalcState.USER_INPUT) {
						if (mMainDisplayState == DisplayState.NEW_DIGIT_ENTRY ||
								mMainDisplayState == DisplayState.DIGIT_ENTRY ||
								mMainDisplayState == DisplayState.ERROR_DISPLAYED) {
							if (mOutputEntry.getUnformattedFullString() == "Error") {
								mMainDisplayState = DisplayState.ERROR_DISPLAYED;
							} else {
								mMainDisplayState = DisplayState.CONSTANT_DISPLAYED;
							}
						} 
					} 
					mMemoryMenu.setNumBaseMode(newNumBaseMode);  // Set display format for multi-memories
					mResultsMenu.setNumBaseMode(newNumBaseMode); 
					// The equation text is re-rendered so earlier operands appear in the new base
					// too.
					updateEquationStack(mFractionSeparator,mThousandsSeparator);  
				}

			}
		} else if (keypadButton.equals(KeypadButton.DECIMAL_MODE)) {
			// The ring depends on whether a digit count is set. With 255 it runs FULL, SCI, ENG
			// and back to FULL; with a count it runs FIXED, SCI, ENG and back to FIXED. A mode
			// outside the ring, such as the INVALID default when no fragment is present, matches
			// no branch and nothing changes.
			if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.SCIENTIFIC) || mKeypadSkin.equals(EZcalcApp.KeypadSkins.USER1)) {
				decimalMode = MathEngine.DecimalModes.DEC_MODE_INVALID;
				fractionDigits = 255;

				if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.SCIENTIFIC) && mCalcSciFragment != null) {
					decimalMode = mCalcSciFragment.getDecimalMode();
					fractionDigits = mCalcSciFragment.getFractionDigits();
				} else if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.USER1) && mCalcUserFragment != null) {
					decimalMode = mCalcUserFragment.getDecimalMode();
					fractionDigits = mCalcUserFragment.getFractionDigits();
				}

				// Switch decimal display mode
				newDecimalMode = decimalMode;

				if (fractionDigits == 255) {                     // Full display mode with no fix digit constraints
					if (decimalMode == MathEngine.DecimalModes.DEC_MODE_FULL) {          // FULL -> SCIENTIFIC
						newDecimalMode = MathEngine.DecimalModes.DEC_MODE_SCI;
					} else if (decimalMode == MathEngine.DecimalModes.DEC_MODE_SCI) {    // SCIENTIFIC -> ENG
						newDecimalMode = MathEngine.DecimalModes.DEC_MODE_ENG;
					} else if (decimalMode == MathEngine.DecimalModes.DEC_MODE_ENG) {    // ENG -> FULL
						newDecimalMode = MathEngine.DecimalModes.DEC_MODE_FULL;
					}
				} else {
					if (decimalMode == MathEngine.DecimalModes.DEC_MODE_FIXED) {        // FIX# -> SCIENTIFIC
						newDecimalMode = MathEngine.DecimalModes.DEC_MODE_SCI;
					} else if (decimalMode == MathEngine.DecimalModes.DEC_MODE_SCI) {    // SCIENTIFIC -> ENG
						newDecimalMode = MathEngine.DecimalModes.DEC_MODE_ENG;
					} else if (decimalMode == MathEngine.DecimalModes.DEC_MODE_ENG) {    // ENG -> FIX#
						newDecimalMode = MathEngine.DecimalModes.DEC_MODE_FIXED;
					}
				}

				// Update everything if new mode is different from existing mode
				if (newDecimalMode != decimalMode) {
					// Update decimal display mode for calculator fragment
					if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.SCIENTIFIC) && mCalcSciFragment != null) {
						mCalcSciFragment.setDecimalMode(newDecimalMode);
					} else if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.USER1) && mCalcUserFragment != null) {
						mCalcUserFragment.setDecimalMode(newDecimalMode);
					}

					mMathEngine.ChangeDecimalMode(newDecimalMode);
					mOutputEntry.setDecimalMode(newDecimalMode);
					mMemoryEntry.setDecimalMode(newDecimalMode);
					setDecimalModeDisplay(newDecimalMode, fractionDigits);
					updateEquationStack(mFractionSeparator, mThousandsSeparator);
				}
			}
		} else if (keypadButton.equals(KeypadButton.DIGITS)) {
			// The new digit count arrives later through the "Digits Changed" message.
			setFractionDigits();
		} else if (keypadButton.equals(KeypadButton.ANGLE_MODE)) {
			if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.SCIENTIFIC) || mKeypadSkin.equals(EZcalcApp.KeypadSkins.USER1)) {
				angleMode = MathEngine.AngleModes.ANGLE_MODE_INVALID;

				if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.SCIENTIFIC) && mCalcSciFragment != null)
					angleMode = mCalcSciFragment.getAngleMode();
				else if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.USER1) && mCalcUserFragment != null)
					angleMode = mCalcUserFragment.getAngleMode();

				// Change mode to next mode
				// DEGREES -> RADIANS -> GRADS
				newAngleMode = angleMode;
				// The cycle runs DEG, RAD, GRAD and back to DEG. The label changes here, and the
				// fragment and engine follow below only when the mode really changed.
				if (angleMode == MathEngine.AngleModes.ANGLE_MODE_DEGREES) {     // From DEG -> RAD
					newAngleMode = MathEngine.AngleModes.ANGLE_MODE_RADIANS;
					mAngleModeView.setText("RAD");    // Changes angle mode display
				} else if (angleMode == MathEngine.AngleModes.ANGLE_MODE_RADIANS) {    // From RAD -> GRAD
					newAngleMode = MathEngine.AngleModes.ANGLE_MODE_GRADS;
					mAngleModeView.setText("GRAD");
				} else if (angleMode == MathEngine.AngleModes.ANGLE_MODE_GRADS) {  // From GRAD -> DEG
					newAngleMode = MathEngine.AngleModes.ANGLE_MODE_DEGREES;
					mAngleModeView.setText("DEG");
				}

				// If the newAngleMode is different than the existing angle mode, then update everything
				if (newAngleMode != angleMode) {
					// Update angle mode for calculator fragment
					if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.SCIENTIFIC) && mCalcSciFragment != null)
						mCalcSciFragment.setAngleMode(newAngleMode);
					else if (mKeypadSkin.equals(EZcalcApp.KeypadSkins.USER1) && mCalcUserFragment != null)
						mCalcUserFragment.setAngleMode(newAngleMode);

					mMathEngine.ChangeAngleMode(newAngleMode);
				}
			}
		}


	}


	/**
	 * PI_VAL and E_VAL put the constant on the display at once, while CONSTANT and HISTORY only
	 * open a chooser. dumpEquationStack redraws the unchanged equation text.
	 */
	private void handleConstants(KeypadButton keypadButton) {
		
		if (keypadButton.equals(KeypadButton.PI_VAL)) {
			mOutputEntry.setValue(Math.PI);
			dumpEquationStack();
			mCalculatorState = CalcState.USER_INPUT;
			mMainDisplayState = DisplayState.CONSTANT_DISPLAYED;
		} else if (keypadButton.equals(KeypadButton.E_VAL)) {
			mOutputEntry.setValue(Math.E);
			dumpEquationStack();
			mCalculatorState = CalcState.USER_INPUT;
			mMainDisplayState = DisplayState.CONSTANT_DISPLAYED;
		} else if (keypadButton.equals(KeypadButton.CONSTANT)) {
			// Chosen value is returned through the handler
			mConstantsMenu.showMenu();
		} else if (keypadButton.equals(KeypadButton.HISTORY)) {
			// Chosen value is returned through the handler
			mResultsMenu.showMenu(mResultsHistory);
		}
		
	}

	
	private void handleSingleOp(KeypadButton keypadButtonpressed) {

				
    	// HYPER, TRIG and CONV only open a chooser; the chosen concrete key comes back through
    	// handleMessage and re-enters this method.
    	if (keypadButtonpressed.equals(KeypadButton.HYPER)) {
			// Pop dialog window
    		setHyperbolic();			
    	} else if (keypadButtonpressed.equals(KeypadButton.TRIG)) {      // Handle trig functions
    		setTrig();			
			
    	} else if (keypadButtonpressed.equals(KeypadButton.CONV)) {
			mConversionsMenu.showMenu();
    	} else {
    		// Add number to stack
    		addValueToEquationAndNumberStack();
    		// Add operator to stack
    		EquationStackAddOp(keypadButtonpressed);
    		dumpEquationStack();
    		// Perform single op button activity
			double result;
			// AddToOpStack evaluates the unary operation at once, after the operand and operator
			// were pushed and recorded above. NaN shows Error. Infinity ends in ERROR_DISPLAYED,
			// with positive infinity shown as a value. Any other result is shown as a constant.
			result = mMathEngine.AddToOpStack(keypadButtonpressed);
			if (Double.isNaN(result)) {
				mOutputEntry.setFullString("Error");
				mMainDisplayState = DisplayState.ERROR_DISPLAYED;
				mCalculatorState = CalcState.FINAL_RESULT;
			} else if (Double.isInfinite(result)) {
				if (result == Double.POSITIVE_INFINITY) {
					mOutputEntry.setValue(result);
				} else {
					mOutputEntry.setFullString("Error");
				}
				mMainDisplayState = DisplayState.ERROR_DISPLAYED;
				mCalculatorState = CalcState.FINAL_RESULT;
			} else {
				// Set main display value to result
				mOutputEntry.setValue(result);
				mMainDisplayState = DisplayState.CONSTANT_DISPLAYED;
				
				// Limit fraction digits to 6 for DEG to HMS conversions
				if (keypadButtonpressed.equals(KeypadButton.DEG_TO_HMS) && (mKeypadSkin == EZcalcApp.KeypadSkins.SCIENTIFIC || mKeypadSkin == EZcalcApp.KeypadSkins.USER1)) {
					CalculatorEntry calcEntry;
			    	calcEntry = mDataManagerImpl.findCalculatorEntry(mKeypadSkin.toString());
			    	MathEngine.DecimalModes decimalMode = MathEngine.DecimalModes.DEC_MODE_FIXED;
			    	int fractionDigits = 6;
					calcEntry.setDecimalMode(decimalMode.ordinal());
					calcEntry.setFractionDigits(fractionDigits);
					mMathEngine.ChangeDecimalMode(decimalMode);
					mMemoryEntry.setDecimalMode(decimalMode);
					mMemoryEntry.setNumDigits(fractionDigits);
					mOutputEntry.setDecimalMode(decimalMode);
					mOutputEntry.setNumDigits(fractionDigits);
					setDecimalModeDisplay(decimalMode, fractionDigits);	
				} 
				
				
			}
			// Only change the calculator state if there is no error condition
			if (mMainDisplayState != DisplayState.ERROR_DISPLAYED){
				// An error keeps the FINAL_RESULT set above, so the expression cannot be extended.
				mCalculatorState = CalcState.SINGLE_OP;
			}
    	}
		
	}
	
	
	/**
	 * Pushes the displayed operand and the binary operator, then acts on what AddToOpStack
	 * returns. NaN is not treated as an error here: the state becomes DUAL_OP to await the right
	 * operand. A finite value is an intermediate result, which is shown on the display and pushed
	 * back onto the engine's number stack.
	 */
	private void handleDualOp(KeypadButton keypadButtonpressed) {

		// Add number to stack
		addValueToEquationAndNumberStack();
		// Add operator to stack
		EquationStackAddOp(keypadButtonpressed);
		dumpEquationStack();
		// Perform dual operator button activity
		double result;
		result = mMathEngine.AddToOpStack(keypadButtonpressed);
		if (Double.isNaN(result)) {
			mMainDisplayState = DisplayState.NEW_DIGIT_ENTRY;
			mCalculatorState = CalcState.DUAL_OP;
		} else if (Double.isInfinite(result)) {
			if (result == Double.POSITIVE_INFINITY) {
				mOutputEntry.setValue(result);
			} else {
				mOutputEntry.setFullString("Error");
			}
			mMainDisplayState = DisplayState.ERROR_DISPLAYED;
			mCalculatorState = CalcState.FINAL_RESULT;
		} else {
			// Set main display value to result
			mOutputEntry.setValue(result);
			// Add result to stack
			mMathEngine.AddToNumberStack(mOutputEntry.getValue(),mOutputEntry.getUnformattedFullString(),mNumBaseDigits);
			mMainDisplayState = DisplayState.CONSTANT_DISPLAYED;
			mCalculatorState = CalcState.DUAL_OP;
		}
			
	}
	
		
	/**
	 * Completes the expression. It pushes the displayed operand, adds one RIGHT_PARENS to the
	 * recorded and shown equation per open left parenthesis, records the result key and asks the
	 * engine to Calculate. The closing parentheses are only recorded; the engine is not given them
	 * here. Whatever the outcome, the state becomes FINAL_RESULT.
	 */
	private void handleResult(KeypadButton keypadButtonpressed) {
		
		// Add number to stack
		addValueToEquationAndNumberStack();
		//Add same number of right parens as outstanding left parens
		int cnt;
		// For example, two unmatched left parentheses (mParensCnt 2) append two closing
		// parenthesis entries before the result key.
		for (cnt=mParensCnt; cnt > 0; cnt--) {
   			// Add operator to stack
    		EquationStackAddOp(KeypadButton.RIGHT_PARENS);
		}
		// Add operator to stack
		EquationStackAddOp(keypadButtonpressed);
		dumpEquationStack();
		// Calculate result
		double result;
		result = mMathEngine.Calculate();
		if (Double.isNaN(result)) {
			mOutputEntry.setFullString("Error");
			mMainDisplayState = DisplayState.ERROR_DISPLAYED;
		} else if (Double.isInfinite(result)) {
			if (result == Double.POSITIVE_INFINITY) {
				mOutputEntry.setValue(result);
			} else {
				mOutputEntry.setFullString("Error");
			}
			mMainDisplayState = DisplayState.ERROR_DISPLAYED;
		} else {
			// Copy results to final display
			mOutputEntry.setValue(result);
			mMainDisplayState = DisplayState.CONSTANT_DISPLAYED;
			// Update results history
				mResultsHistory.remove(0);
				mResultsHistory.push(result);
			
		}
		
		// This is final result step so no op buttons can be pushed at this time
		mCalculatorState = CalcState.FINAL_RESULT;

	}
    
		
	/**
	 * A unary or intermediate result on the display is already represented by its operator text,
	 * so recording the number again would duplicate it. The engine still receives the value every
	 * time.
	 */
	private void addValueToEquationAndNumberStack() {
		// Add displayed value to equation stack if in UserInput or FinalResult state, else it was already added
		if (mCalculatorState == CalcState.USER_INPUT || mCalculatorState == CalcState.FINAL_RESULT) {   
			// Add number to stack
			EquationStackAddNum(mOutputEntry.getValue());
		}
		mMathEngine.AddToNumberStack(mOutputEntry.getValue(),mOutputEntry.getUnformattedFullString(),mNumBaseDigits);
	}
	
	
	/**
	 * Single memory keys. M_ADD and M_SUB start from the display value when memory is empty (NaN):
	 * with empty memory, display 5 and M_SUB give -5, then display 2 and M_ADD give -3. M_CLEAR
	 * empties memory, M_RECALL shows it as a constant, and M_STORE copies the display unless it
	 * shows Error. The multi-memory keys open a dialog whose answer returns as a "Memory" message.
	 */
	private void handleMemory(KeypadButton keypadButtonpressed) {
		
		// Memory button operations
		if (keypadButtonpressed.equals(KeypadButton.M_ADD)) {
			if (! Double.isNaN(mOutputEntry.getValue())) {
				if (Double.isNaN(mMemoryEntry.getValue())) {
					mMemoryEntry.setValue(mOutputEntry.getValue());
				} else {
					mMemoryEntry.setValue(mMemoryEntry.getValue() + mOutputEntry.getValue());
				}
		  		mMemoryView.setText("M = "+mMemoryEntry.getMinFormattedString());
			}
		} else if (keypadButtonpressed.equals(KeypadButton.M_SUB)) {
			if (! Double.isNaN(mOutputEntry.getValue())) {
				if (Double.isNaN(mMemoryEntry.getValue())) {
					mMemoryEntry.setValue(-mOutputEntry.getValue());
				} else {
					mMemoryEntry.setValue(mMemoryEntry.getValue() - mOutputEntry.getValue());
				}
		  		mMemoryView.setText("M = "+mMemoryEntry.getMinFormattedString());
			}
		} else if (keypadButtonpressed.equals(KeypadButton.M_CLEAR)) {
			mMemoryEntry.setValue(Double.NaN);
	  		mMemoryView.setText(" ");
		} else if (keypadButtonpressed.equals(KeypadButton.M_RECALL)) {
			// Recall after a unary or final result clears the stacks, so the recalled value starts
			// a new expression.
			if (! Double.isNaN(mMemoryEntry.getValue())) {
				// Clear mathengine stacks so that new display value becomes the subject of new calculations
				if (mCalculatorState == CalcState.SINGLE_OP || mCalculatorState == CalcState.FINAL_RESULT) {
					clearStacks();
 				}
				mOutputEntry.setValue(mMemoryEntry.getValue());
				mCalculatorState = CalcState.USER_INPUT;
				mMainDisplayState = DisplayState.CONSTANT_DISPLAYED;
			}
		} else if (keypadButtonpressed.equals(KeypadButton.M_STORE)) {
			String string = mOutputEntry.getUnformattedFullString();
			if (!string.contentEquals("Error")) {
				mMemoryEntry.setValue(mOutputEntry.getValue());
				if (! Double.isNaN(mMemoryEntry.getValue())) {
			  		mMemoryView.setText("M = "+mMemoryEntry.getMinFormattedString());
				}
				if (mMainDisplayState == DisplayState.NEW_DIGIT_ENTRY || mMainDisplayState == DisplayState.DIGIT_ENTRY) {
					mMainDisplayState = DisplayState.CONSTANT_DISPLAYED;  // Set display to Constant
				}
			}
		} else if (keypadButtonpressed.equals(KeypadButton.M_MULTI_RECALL)) {
			// Use Handler for message passing
			mMemoryMenu.showMenu(mMemoryArray, false, 0.0);
		} else if (keypadButtonpressed.equals(KeypadButton.M_MULTI_STORE)) {
			// Use Handler for message passing
			mMemoryMenu.showMenu(mMemoryArray, true, mOutputEntry.getValue());
		}
       	
	}
	
	
	/**
	 * Used in SINGLE_OP, DUAL_OP and the error state. Only BACKSPACE acts, rewinding the last
	 * recorded key; CLEAR_ENTRY passed in directly does nothing.
	 */
	private void handleBackspace(KeypadButton keypadButtonpressed) {
		
		// Remove last state from equation stack
		if (keypadButtonpressed.equals(KeypadButton.BACKSPACE)) {
			EquationStackBackspace();
		}
		
	}


	/**
	 * Backspace depends on the display. On a fresh entry it undoes the last recorded key or a
	 * just-opened parenthesis, or clears everything when one text item is left. While typing it
	 * drops the last character, and on a shown constant it clears to 0. CLEAR_ENTRY zeroes the
	 * entry but keeps the equation.
	 */
	private void handleClear(KeypadButton keypadButtonpressed) {
		// If backspace, remove a digit or a state depending on display state
		// If entry, reset display to 0
		
		
		if (keypadButtonpressed.equals(KeypadButton.BACKSPACE)) {
			switch (mMainDisplayState) {
			case NEW_DIGIT_ENTRY:   // Delete one state from equation stack
				// A just-opened left parenthesis is undone piece by piece without a full replay:
				// its text, the engine's parenthesis, the recorded key and the counter.
				if (mLastButton == KeypadButton.LEFT_PARENS) {
					mEquationStack.pop();
					mMathEngine.RemoveLeftParens();
					EquationStackRemoveOp();
					mParensCnt--;
					dumpEquationStack();
				} else {
					if (mEquationStack.size() == 1) {  // Last item; clear all
						clearStacks();
						mOutputEntry.setValue(0.0);
					} else {
						EquationStackBackspace();
					}
				}

				break;
			case DIGIT_ENTRY:
				// Drops the last character, so "125" becomes "12". A single character, or "-7"
				// leaving only "-", resets to 0 and a new entry.
				int endIndex =  mOutputEntry.getUnformattedFullString().length() - 1;
				String tempString;
				// Don't drop below "0"
				if (endIndex < 1) {
					mOutputEntry.setValue(0.0);
					mMainDisplayState = DisplayState.NEW_DIGIT_ENTRY;
				} else {
					tempString = mOutputEntry.getUnformattedFullString().substring(0, endIndex);
					if (tempString.contentEquals("-")) {
						mOutputEntry.setValue(0.0);
						mMainDisplayState = DisplayState.NEW_DIGIT_ENTRY;
					} else {
						mOutputEntry.setFullString(tempString);
					}
				}
				break;
			// In DUAL_OP the shown intermediate result is left alone. Otherwise the constant
			// clears to 0, together with the stacks after a unary or final result.
			case CONSTANT_DISPLAYED:
				if (mCalculatorState != CalcState.DUAL_OP) {
					if (mCalculatorState == CalcState.SINGLE_OP || mCalculatorState == CalcState.FINAL_RESULT) {
						clearStacks(); //Clear all states
					} 
					mOutputEntry.setValue(0);
					mMainDisplayState = DisplayState.NEW_DIGIT_ENTRY;   // Set display to 0
				}
				break;
	  		default:
	  			break;
			}
		} else if (keypadButtonpressed.equals(KeypadButton.CLEAR_ENTRY)) {
			// Clear entry and return display to 0
			// Don't change equation stack though
			mOutputEntry.setValue(0);
			mMainDisplayState = DisplayState.NEW_DIGIT_ENTRY;
		}
		
	}
	
	
	/**
	 * LEFT_PARENS is accepted only where an operand may begin: after a binary operator, after a
	 * final result, or on a fresh entry. It goes to the engine and both equation stacks and raises
	 * mParensCnt. RIGHT_PARENS needs an open parenthesis and is refused in DUAL_OP, where the
	 * inner operand is still missing.
	 */
	private void handleParens(KeypadButton keypadButtonpressed) {
			
		if (keypadButtonpressed.equals(KeypadButton.LEFT_PARENS)) {
			// Handle braces in DualOp state, FinalResult state, and at start of new entry
			if (mCalculatorState == CalcState.DUAL_OP ||
				(mCalculatorState == CalcState.FINAL_RESULT) ||
				((mCalculatorState == CalcState.USER_INPUT) && (mMainDisplayState == DisplayState.NEW_DIGIT_ENTRY))) {
				mMathEngine.AddToOpStack(keypadButtonpressed);
				// Add operator to stack
	    		EquationStackAddOp(keypadButtonpressed);
	    		mParensCnt++;
	    		dumpEquationStack();
				mMainDisplayState = DisplayState.NEW_DIGIT_ENTRY;
				mCalculatorState = CalcState.USER_INPUT;
		  		
			} 
		} else if (keypadButtonpressed.equals(KeypadButton.RIGHT_PARENS)) {
			// Handle braces in all states except DualOp
			if (mCalculatorState != CalcState.DUAL_OP) {
				// The displayed value closes the group. It is recorded as text only in USER_INPUT,
				// because after a previous right parenthesis (SINGLE_OP) the shown group result
				// already stands in the text.
				if (mParensCnt > 0) {
					if (mCalculatorState == CalcState.USER_INPUT) {
						// Add current entry to equation stack
						EquationStackAddNum(mOutputEntry.getValue());
					}
					mMathEngine.AddToNumberStack(mOutputEntry.getValue(), mOutputEntry.getUnformattedFullString(), mNumBaseDigits);
		    		mParensCnt -= 1;
		    		// Add operator to stack
		    		EquationStackAddOp(keypadButtonpressed);
		    		dumpEquationStack();
					double result;
					result = mMathEngine.AddToOpStack(keypadButtonpressed);
					// Set output value to result
					if (Double.isNaN(result) || Double.isInfinite(result)) {
						if (result == Double.POSITIVE_INFINITY) {
							mOutputEntry.setValue(result);
						} else {
							mOutputEntry.setFullString("Error");
						}
						mMainDisplayState = DisplayState.ERROR_DISPLAYED;
						mCalculatorState = CalcState.FINAL_RESULT;
					} else {
						mOutputEntry.setValue(result);
						mMainDisplayState = DisplayState.CONSTANT_DISPLAYED;
						// The group result is treated like a unary result: an operator continues
						// from it, while a digit in SINGLE_OP starts a new expression.
						mCalculatorState = CalcState.SINGLE_OP;
					}
				}
			}
		} 
		
	}


	/**
	 * When the entry text is one of the constant symbol strings, the sign flips by setting the
	 * matching Math.PI or Math.E value with the opposite sign. Otherwise a typed decimal entry
	 * with an exponent flips the exponent's sign and a plain entry is negated. A unary or final
	 * result is negated too, and in SINGLE_OP a SIGN key is also recorded.
	 */
	private void handleSignChange() {
		String outString = mOutputEntry.getUnformattedFullString();
		if (outString.contentEquals("\u03C0")) {
			mOutputEntry.setValue(-Math.PI);
		} else if (outString.contentEquals("-\u03C0")) {
			mOutputEntry.setValue(Math.PI);
		} else if (outString.contentEquals("\u212F")) {
			mOutputEntry.setValue(-Math.E);
		} else if (outString.contentEquals("-\u212F")) {
			mOutputEntry.setValue(Math.E);
		} else {
			if (mCalculatorState == CalcState.USER_INPUT) {
				CalculatorEntry calcEntry;
				calcEntry = mDataManagerImpl.findCalculatorEntry(mKeypadSkin.toString());
				if (outString.contains("E") && (calcEntry.getNumBaseMode() == MathEngine.NumberModes.NUM_MODE_DECIMAL.ordinal())) {
					// Change the sign of the exponent
					if (!outString.endsWith("E")) {
						// Example: "1.5E3" becomes "1.5E-3" and "1.5E-3" becomes "1.5E3"; "1.5E"
						// with no exponent digits yet is left as is.
						int e_index = outString.indexOf("E");
						String mantissa = outString.substring(0,e_index);
						String exponent;
						if (outString.charAt(e_index+1) == '-') {
							exponent = outString.substring(e_index+2, outString.length());
						} else {
							exponent = "-".concat(outString.substring(e_index+1, outString.length()));
						}
						String tempString = mantissa.concat("E").concat(exponent);
						mOutputEntry.setFullString(tempString);
					}
				} else {
					mOutputEntry.setValue(-mOutputEntry.getValue());
				}
			} else if (mCalculatorState == CalcState.SINGLE_OP || mCalculatorState == CalcState.FINAL_RESULT) {
				// Simple chgSign if result was last state
				mOutputEntry.setValue(-mOutputEntry.getValue());
	    		// Only SINGLE_OP records the sign change, so a later replay or backspace negates
	    		// the unary result again; a FINAL_RESULT negation is not recorded.
	    		if (mCalculatorState == CalcState.SINGLE_OP) {
		    		// Add operator to stack
		    		EquationStackAddOp(KeypadButton.SIGN);  
		    		dumpEquationStack();
	    		}
			}
		}

	}
	
	
	/**
	 * E_EXP starts an exponent by appending E to the typed text. It does so only once, only in
	 * decimal base, and only while an operand is being entered rather than a constant shown. For
	 * example, "1.5", then E, then 3 gives "1.5E3", since handleNumber appends digits after the E.
	 */
	private void handleOther(KeypadButton keypadButtonpressed) {
				
		String outString = mOutputEntry.getUnformattedFullString();
		if (keypadButtonpressed.equals(KeypadButton.E_EXP)) {
			// Only add exponent to a decimal number being entered
			CalculatorEntry calcEntry;
			calcEntry = mDataManagerImpl.findCalculatorEntry(mKeypadSkin.toString());
			if ((mCalculatorState == CalcState.USER_INPUT) &&
				(calcEntry.getNumBaseMode() == MathEngine.NumberModes.NUM_MODE_DECIMAL.ordinal()) && 
				(!outString.contains("E")) && (mMainDisplayState != DisplayState.CONSTANT_DISPLAYED)) {
				mOutputEntry.setFullString(outString.concat("E"));
			} 
		}
	}
	
	/**
	 * Separator dialog. The radio group is preset from the current pair, with 'x' standing for no
	 * thousands separator. OK stores the new pair in preferences and pushes it to both display
	 * entries, both dialogs, the active keypad's decimal key, the equation text, the memory label
	 * and the main display.
	 */
	private void setSeparator() {
		
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_separators, null);
		final RadioGroup radioGroup = (RadioGroup)v.findViewById(R.id.dialog_separators_radio_group);
		// Set radio button selection 
		if (mFractionSeparator == '.')
			if (mThousandsSeparator == ',')
				radioGroup.check(R.id.period_comma);
			else if (mThousandsSeparator == ' ')
				radioGroup.check(R.id.period_space);
			else if (mThousandsSeparator == 'x')
				radioGroup.check(R.id.period_none);
			else
				radioGroup.check(R.id.period_space);  // default
		else
			if (mThousandsSeparator == '.')
				radioGroup.check(R.id.comma_period);
			else if (mThousandsSeparator == ' ')
				radioGroup.check(R.id.comma_space);
			else if (mThousandsSeparator == 'x')
				radioGroup.check(R.id.comma_none);
			else
				radioGroup.check(R.id.period_space);  // default

		// Create popup dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(v);
		builder.setTitle(getString(R.string.Separator)+":");
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				char oldFractionSeparator = mFractionSeparator;
				char oldThousandsSeparator = mThousandsSeparator;
				// Change separators based on radio button selection
				RadioGroup radioGroup = (RadioGroup)((AlertDialog)dialog).findViewById(R.id.dialog_separators_radio_group);
				switch (radioGroup.getCheckedRadioButtonId()){
				case R.id.period_comma:
					mFractionSeparator = '.';
					mThousandsSeparator = ',';
					break;
				case R.id.comma_period:
					mFractionSeparator = ',';
					mThousandsSeparator = '.';
					break;
				case R.id.period_space:
					mFractionSeparator = '.';
					mThousandsSeparator = ' ';
					break;
				case R.id.comma_space:
					mFractionSeparator = ',';
					mThousandsSeparator = ' ';
					break;
				case R.id.period_none:
					mFractionSeparator = '.';
					// 'x' is the stored marker for no thousands separator, matched when the dialog
					// is preset above.
					mThousandsSeparator = 'x';
					break;
				case R.id.comma_none:
					mFractionSeparator = ',';
					mThousandsSeparator = 'x';
					break;
				default:
					mFractionSeparator = '.';
					mThousandsSeparator = ',';
				}
				
	    		// Store current separators to SharedPreferences
	    		mPrefsEditor.putString("EZCALC_DSEP",String.valueOf(mFractionSeparator));
	    		mPrefsEditor.putString("EZCALC_TSEP",String.valueOf(mThousandsSeparator));
	    		mPrefsEditor.commit();
	    		// Pass separators to display entries and dialogs
	    		mOutputEntry.setSeparators(mFractionSeparator, mThousandsSeparator);
	    		mMemoryEntry.setSeparators(mFractionSeparator, mThousandsSeparator);
	    		mResultsMenu.setSeparators(mFractionSeparator, mThousandsSeparator);
	    		mMemoryMenu.setSeparators(mFractionSeparator, mThousandsSeparator);
	    		// Update keypad with new decimal separator
	    		if (mKeypadSkin == EZcalcApp.KeypadSkins.SIMPLE)
	    			mCalcSimpleFragment.setDecimalSeparator(mFractionSeparator);
	    		else if (mKeypadSkin == EZcalcApp.KeypadSkins.USER1)
	    			mCalcUserFragment.setDecimalSeparator(mFractionSeparator);
	    		else if (mKeypadSkin == EZcalcApp.KeypadSkins.SCIENTIFIC)
	    			mCalcSciFragment.setDecimalSeparator(mFractionSeparator);
	    		else if (mKeypadSkin == EZcalcApp.KeypadSkins.TIP)
	    			mCalcTipFragment.setDecimalSeparator(mFractionSeparator);
	    		// The equation text is re-rendered from the recorded values so it shows the new
	    		// separators.
	    		updateEquationStack(oldFractionSeparator,oldThousandsSeparator);  
	    		if (! Double.isNaN(mMemoryEntry.getValue())) {
	    			mMemoryView.setText("M = "+mMemoryEntry.getMinFormattedString());
	    		}
				dialog.dismiss();
				// Ensure separators update in main display
				outputToMainDisplay();
			}
		});
		builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * After confirmation, the history table is emptied and the in-memory history refilled with ten
	 * zeros, keeping the length handleResult relies on.
	 */
	private void clearResultsHistory() {

		// Create popup dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.Clear_Results_History));
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mDataManagerImpl.deleteAllResultsHistoryEntries(); 		
				mResultsHistory.clear();
				for (int i=0; i < 10; i++) {
					mResultsHistory.add(0.0);
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();    		
	}

	/**
	 * After confirmation, the slot table is emptied and all ten slots set to 0; the single memory
	 * M is not touched.
	 */
	private void clearMemories() {

		// Create popup dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.Clear_Memories));
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mDataManagerImpl.deleteAllMemoryArrayEntries(); 		
				for (int i=0; i < 10; i++) {
					mMemoryArray[i] = 0;
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();		
	}
	
	private void showAboutDialog() {
		
		String versionName = "";
		String aboutCredits, aboutCredits1, aboutCredits2; 
		try {
		    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    // The version name comes from the package manager and is left out if the package
		    // lookup fails; the text is credits1, then the version, then credits2.
		    versionName = "  v. " + pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) { /* Do nothing */ }
		aboutCredits1 = getString(R.string.credits1);
		aboutCredits2 = getString(R.string.credits2);
		aboutCredits = aboutCredits1.concat(versionName).concat(aboutCredits2);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.About)+":");
		// Sets About text
		builder.setMessage(aboutCredits);
		// OK button
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();    		
	}
	
	/**
	 * Only the recorded stacks are cleared, and only while recording is on.
	 */
	public void EquationStackClear() {
		
		// Clear equation stacks
		if (mAddToEqStack) {  // Skip if rebuilding stack
    		mNumStack.clear();
    		mDisplayStateStack.clear();
    		mEqStack.clear();
		}
	}
	
	/**
	 * The text entry is formatted from mOutputEntry rather than from the number argument; every
	 * caller passes mOutputEntry.getValue(), so the two match. The display state is recorded so a
	 * replay can restore e.g. DIGIT_ENTRY versus CONSTANT_DISPLAYED for that value.
	 */
	public void EquationStackAddNum(double number) {
		// Add number to equation stack
		mEquationStack.add(mOutputEntry.getMinFormattedString());
		if (mAddToEqStack) {  // Skip Number and DisplayState stacks if rebuilding stack 
			mNumStack.add(number);
			mDisplayStateStack.add(mMainDisplayState);
			mEqStack.add(KeypadButton.NUMBER);
		}
	}

	/**
	 * TIP_USR text embeds the stored percent, so a stored 12 shows [12%]; other keys use their own
	 * equation text. The text is always added, the recorded key only while recording is on.
	 */
	public void EquationStackAddOp(KeypadButton keypadButton) {

		if (keypadButton.equals(KeypadButton.TIP_USR)) {
			CalculatorEntry calcEntry;
			calcEntry = mDataManagerImpl.findCalculatorEntry(mKeypadSkin.toString());
			mEquationStack.add("["+Integer.toString(calcEntry.getTipPercent()) + "%]");
		} else {
			mEquationStack.add(keypadButton.getEquationText());
		}
		if (mAddToEqStack) {  // Skip if rebuilding stack
			mEqStack.add(keypadButton);
		}
		
	}

	/**
	 * Pops the latest record from all three stacks together, keeping them aligned; the top of
	 * mEqStack must then be a NUMBER.
	 */
	public void EquationStackRemoveNum() {

		//Remove last number from ALU stack
		if (mAddToEqStack) {  // Skip Number and DisplayState stacks if rebuilding stack 
			mNumStack.pop();
			mDisplayStateStack.pop();
			mEqStack.pop();
		}
		
	}

	/**
	 * Pops only the key stack, so the top must not be a NUMBER or the value stacks would fall out
	 * of step.
	 */
	public void EquationStackRemoveOp() {

		//Remove last operator from ALU stack
		if (mAddToEqStack) {  // Skip if rebuilding stack
			mEqStack.pop();
		}
		
	}

	/**
	 * Undoes the last key by replay. With more than one recorded key, the last is popped, with its
	 * value and state if it was a number. The engine, text and display are reset, and the
	 * remaining keys are replayed through ProcessKeypadInput with recording off, as in
	 * recallOldState. With one key or none, nothing happens. If the replay ends on a NUMBER, that
	 * record is dropped, because the value stays on the display and is recorded again when the
	 * next operator or result pushes it.
	 */
	public void EquationStackBackspace() {

		// Remove last state from ALU and display stack
		int cnt = 0;
		int numStackCnt=0;
		
		cnt = mEqStack.size();
		// Example: with [NUMBER 2, PLUS, NUMBER 3, PLUS], the last PLUS is popped. The replay
		// pushes 2 and PLUS, leaves 3 on the display, and the trailing NUMBER 3 record is removed.
		if (cnt > 1) {			
			KeypadButton button;
			
			//Get last value in stack
			button = mEqStack.pop();
			if (button.equals(KeypadButton.NUMBER)) {    // Check to see if value is a number
				mNumStack.pop();
				mDisplayStateStack.pop();
			}
			
			// Clear engines, equationstack, and display...
			mAddToEqStack = false;   // Temporarily block adding to calc stacks
			mEquationStack.clear();
			mEquationView.setText(" ");
			mEquationView.scrollTo(0, 0);
			mMathEngine.reset();
			mParensCnt = 0;
			mOutputEntry.setValue(0.0);
			mCalculatorState = CalcState.USER_INPUT;
			mMainDisplayState = DisplayState.NEW_DIGIT_ENTRY;

			// Rebuild engines with remaining values in stack
			// Test each value to see if it's a number or an operator
			for (int i=0; i <mEqStack.size(); i++) {
	       		// A NUMBER record only sets the display value and its saved display state; the
	       		// next replayed key pushes it into the engine.
	       		if ((mEqStack.get(i).equals(KeypadButton.NUMBER))) {
	      			mOutputEntry.setValue(mNumStack.get(numStackCnt));
	    			mCalculatorState = CalcState.USER_INPUT;
	    			mMainDisplayState = mDisplayStateStack.get(numStackCnt);  // Reset display state to saved state
	       			numStackCnt++;
	       		} else {				
	           		// Generate a button press using the button from the stack
	           		ProcessKeypadInput(mEqStack.get(i));					
    			}

	       	}
			
			// Final value on stack should not be a number
			if (mEqStack.peek().equals(KeypadButton.NUMBER)) {
				//Remove "extra" number already in mathEngine
				mEqStack.pop();
				mNumStack.pop();
				mDisplayStateStack.pop();
			} 
			mAddToEqStack = true;   // Restore calc stacks
			
		}

	}
	
	
	/***** Application lifecycle *****/
	
	

	@Override
	protected void onResume() {
		super.onResume();

	}

	
	
	@Override
	protected void onStart() {
		super.onStart();
		

	}




	@Override
	protected void onPause() {
		super.onPause();

	}



	/**
	 * State is saved on every stop, so the tables and preferences match the screen each time the
	 * activity leaves view.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Save calculator state
		saveCalcState();

	}



	@Override
	protected void onRestart() {
		super.onRestart();

	}




	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
