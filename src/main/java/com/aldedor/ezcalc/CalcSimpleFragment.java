/*
 * Builds the 7-row, 5-column keypad calculator stored under the SIMPLE skin key, and applies color
 * and button edits sent by its settings menu and long-press button dialog. The constructor loads
 * the calculator record from the data manager, or creates one and saves a default ButtonEntry for
 * every keypad slot. onCreate then loads each button entry by position, creating any that are
 * missing, wraps them as UserGridButton objects, and records which features the layout contains.
 * The menu and dialog post Messages to the Handler made in onCreate. handleMessage applies each
 * message, saves the changed entries and resets the grid adapter so the keypad redraws.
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

import com.aldedor.ezcalc.data.ButtonEntry;
import com.aldedor.ezcalc.data.CalculatorEntry;

//
// The Simple Calculator Fragment consists of a simple 5x7 grid of buttons with a display
//
public class CalcSimpleFragment extends CalcGridFragment implements Handler.Callback {
    
    /**
     * Default layout in row-major order, where array index equals button position: position = row
     * * 5 + column. For example, CALCULATE at index 32 sits at row 6, column 2. The 35 entries
     * fill a 7x5 grid.
     */
    private static final KeypadButton mButtons[] = {
        
        KeypadButton.BACKSPACE,   KeypadButton.CLEAR_ENTRY, KeypadButton.CLEAR_ALL,   KeypadButton.M_MULTI_STORE, KeypadButton.M_MULTI_RECALL,
        KeypadButton.M_CLEAR,     KeypadButton.M_ADD,       KeypadButton.M_SUB,       KeypadButton.M_STORE,       KeypadButton.M_RECALL, 
        KeypadButton.HISTORY,     KeypadButton.CONV,        KeypadButton.SQUARE,      KeypadButton.SQRT,          KeypadButton.RECIPROC,                  
        KeypadButton.ONE,         KeypadButton.TWO,         KeypadButton.THREE,       KeypadButton.PERCENT,       KeypadButton.PLUS, 
        KeypadButton.FOUR,        KeypadButton.FIVE,        KeypadButton.SIX,         KeypadButton.SIGN,          KeypadButton.MINUS,                
        KeypadButton.SEVEN,       KeypadButton.EIGHT,       KeypadButton.NINE,        KeypadButton.LEFT_PARENS,   KeypadButton.MULTIPLY,
        KeypadButton.ZERO,        KeypadButton.DECIMAL_SEP, KeypadButton.CALCULATE,   KeypadButton.RIGHT_PARENS,  KeypadButton.DIV,      
    };
  
    /**
     * Created in onCreate with this fragment as its callback, so messages from the menu and dialog
     * are handled by handleMessage.
     */
    private Handler mHandler;
    
    /**
     * Entries shown by the settings menu; their results come back through handleMessage as the
     * "Display Color", "Background Color", "Set Theme Color" and similar status strings.
     */
    private final MenuCalcOptions.MenuStandardOptions mMenuList[] = {        
        MenuCalcOptions.MenuStandardOptions.DISPLAY_COLOR,       MenuCalcOptions.MenuStandardOptions.DISPLAY_TEXT_COLOR,
        MenuCalcOptions.MenuStandardOptions.BACKGROUND_COLOR,    MenuCalcOptions.MenuStandardOptions.SET_THEME_COLOR,        
        MenuCalcOptions.MenuStandardOptions.RESET_ALL_COLORS,        
    };
    /**
     * Entries shown by the long-press button dialog, whose edits return as "Button Data" or
     * "Button Default Colors" messages.
     */
    private final DialogCalcButtonOptions.DialogCalcOptions mDialogList[] = { 
        DialogCalcButtonOptions.DialogCalcOptions.BTN_START_COLOR,   DialogCalcButtonOptions.DialogCalcOptions.BTN_END_COLOR,
        DialogCalcButtonOptions.DialogCalcOptions.BTN_TXT_COLOR,     DialogCalcButtonOptions.DialogCalcOptions.BTN_OUTLINE_COLOR,
        DialogCalcButtonOptions.DialogCalcOptions.BTN_COLOR_COPY,    DialogCalcButtonOptions.DialogCalcOptions.BTN_DEFAULT_COLORS, 
    };
    private MenuCalcOptions mCalcOptionsMenu;
    private DialogCalcButtonOptions mCalcButtonDialog;
    
    /**
     * The constructor is private so instances come from newInstance. The stored record is found by
     * the SIMPLE skin name, so every instance shares one saved calculator and one set of buttons.
     * A new record goes through initializeCalcEntry, which also calls initializeCalcFragment once
     * the record has been saved.
     */
    private CalcSimpleFragment(Context c, boolean h, char s) {
        super(c, h, s);
        
        mCalcEntry = mDataManagerImpl.findCalculatorEntry(EZcalcApp.KeypadSkins.SIMPLE.toString());
        if (mCalcEntry == null) {
            mCalcEntry = new CalculatorEntry();
            initializeCalcEntry();
        } else {
            initializeCalcFragment();
        }
    }
    
    public static final CalcSimpleFragment newInstance(Context c, boolean h, char s) {
        CalcSimpleFragment mSimpleFragment = new CalcSimpleFragment(c, h, s);
        return mSimpleFragment;
    }
    
    /**
     * Sets the defaults for a new record and saves it to obtain its database id before the
     * superclass initializer runs. It then saves one ButtonEntry per mButtons slot, using STANDARD
     * theme colors and the slot index as position.
     */
    private void initializeCalcEntry() {

        mCalcEntry.setCalculatorType(EZcalcApp.KeypadSkins.SIMPLE.toString());
        mCalcEntry.setNumBaseMode(MathEngine.NumberModes.NUM_MODE_DECIMAL.ordinal());
        mCalcEntry.setDecimalMode(MathEngine.DecimalModes.DEC_MODE_FULL.ordinal());
        mCalcEntry.setNumRows(7);
        mCalcEntry.setNumCols(5);
        
        // The id returned by the save is kept on the entry so later lookups and updates refer to
        // the stored row.
        long mDBcalcEntryId = mDataManagerImpl.saveCalculatorEntry(mCalcEntry);
        mCalcEntry.setId(mDBcalcEntryId);
        
        // initialize after mCalcEntry is set
        initializeCalcFragment();
        
        // save the default button entries 
        for (int i = 0; i < mButtons.length; i++) {  
            // save all properties except the id
            ButtonEntry buttonEntry = new ButtonEntry(mCalcEntry.getCalculatorType());
            // Position is the lookup key that onCreate, the long-click handler and handleMessage
            // later use with findButtonEntry.
            buttonEntry.setPosition(i);
            // Functions are stored as enum ordinals and decoded with KeypadButton.values()[...],
            // so reordering KeypadButton would change what saved buttons do.
            buttonEntry.setPrimaryFunction(mButtons[i].ordinal());
            setButtonColor(buttonEntry, ColorThemes.STANDARD.getColors());
            mDataManagerImpl.saveButtonEntry(buttonEntry);
        }
    }
      
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs after the constructor, so mCalcEntry and the grid size are already set when the
        // button list is rebuilt from storage.
        super.onCreate(savedInstanceState);        
        // The handler must exist before the menu and dialog are built, because both keep it to
        // post their results.
        mHandler = new Handler(this);
        setHasOptionsMenu(true);
        TextView angleModeView = (TextView)getActivity().findViewById(R.id.txtAngleMode);
        mCalcOptionsMenu = new MenuCalcOptions(getActivity(), angleModeView, mHandler, mMenuList);
        mCalcButtonDialog = new DialogCalcButtonOptions(getActivity(), this, mHandler, mDialogList);
        
        UserGridButton userGridButton;
        ButtonEntry buttonEntry;
        KeypadButton primaryFunction;
        KeypadButton secondaryFunction;
                
        // Clearing first matters because add(cnt, ...) below inserts by position and expects the
        // list to fill from index 0 in order.
        mButtonEntries.clear();
        // cnt tracks the row-major position, i * mNumCols + j. A missing entry falls back to
        // mButtons[cnt], so it needs cnt below mButtons.length.
        int cnt = 0;
        for (int i = 0; i < mNumRows; i++) {
            // Each row's flag starts false and becomes true if any button in that row has a
            // secondary function that is not DUMMY.
            mHas2ndFunction[i] = false;
            for (int j = 0; j < mNumCols; j++) {                
                // retrieve existing button entries
                buttonEntry = mDataManagerImpl.findButtonEntry(mCalcEntry.getCalculatorType(), cnt);
                // Unlike initializeCalcEntry, this path stores the returned id on the new entry.
                if (buttonEntry == null) {
                    // create a new button entry
                    buttonEntry = new ButtonEntry(); 
                    buttonEntry.setCalculatorType(mCalcEntry.getCalculatorType());    
                    buttonEntry.setPosition(cnt);                
                    buttonEntry.setPrimaryFunction(mButtons[cnt].ordinal());
                    setButtonColor(buttonEntry, ColorThemes.STANDARD.getColors());
                    buttonEntry.setId(mDataManagerImpl.saveButtonEntry(buttonEntry));
                } 
                userGridButton = new UserGridButton(mContext, buttonEntry);
                mButtonEntries.add(cnt, userGridButton);   
                
                primaryFunction = KeypadButton.values()[buttonEntry.getPrimaryFunction()];
                secondaryFunction = KeypadButton.values()[buttonEntry.getSecondaryFunction()];
                if (!secondaryFunction.mCategory.equals(KeypadButtonCategory.DUMMY)) {
                    mHas2ndFunction[i] = true;
                }
                // These three flags are only set to true here, based on either the primary or the
                // secondary function of each button.
                if (primaryFunction.mCategory.equals(KeypadButtonCategory.TIP) ||
                    secondaryFunction.mCategory.equals(KeypadButtonCategory.TIP)) {
                    mHasTipButton = true;
                }
                if (primaryFunction.equals(KeypadButton.ANGLE_MODE) ||
                    secondaryFunction.equals(KeypadButton.ANGLE_MODE)) {
                    mHasAngleMode = true;
                }
                // A DIGITS button also counts as needing decimal modes.
                if (primaryFunction.equals(KeypadButton.DECIMAL_MODE) ||
                    secondaryFunction.equals(KeypadButton.DECIMAL_MODE) ||
                    primaryFunction.equals(KeypadButton.DIGITS) ||
                    secondaryFunction.equals(KeypadButton.DIGITS)) {
                    mHasDecimalMode = true;
                }
                cnt++;
            }
        }
        
        // Modes are enabled only after the loop has scanned every button, so one match anywhere in
        // the grid is enough.
        if (mHasAngleMode) {
            enableAngleModes(true);
        }
        if (mHasDecimalMode) {
            enableDecimalModes(true);
        }
        // Passes the current colors to the menu so its color choices start from what is on screen.
        mCalcOptionsMenu.setBackgroundColor(mBackgroundColor);
        mCalcOptionsMenu.set2ndFunctionColor(m2ndFcnColor);
        mCalcOptionsMenu.setDisplayColor(mDisplayColor);
        mCalcOptionsMenu.setDisplayTextColor(mDisplayTextColor);
        
        // A long press re-reads the button's entry from storage by the position held in the view's
        // UserButton tag. If none is stored, it builds an unsaved entry for that position, then
        // opens the edit dialog. For the default grid the dialog is told 7 * 5 = 35 buttons.
        mKeypadAdapter.setOnLongButtonClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Button btn = (Button)v;
                UserButton userButton = (UserButton)btn.getTag();
                ButtonEntry buttonEntry = 
                        mDataManagerImpl.findButtonEntry(mCalcEntry.getCalculatorType(), userButton.position);
                if (buttonEntry == null) { 
                    buttonEntry = new ButtonEntry();
                    buttonEntry.setPosition(userButton.position);
                    buttonEntry.setCalculatorType(mCalcEntry.getCalculatorType());
                }
                mCalcButtonDialog.showDialog(buttonEntry, mNumRows * mNumCols);
                // Returning true consumes the long press.
                return true;
            }
            
        });
    }

    /**
     * Dispatches on the Bundle's "status" string. Color cases read "value", button cases read a
     * parcelable under "buttonEntry", and the theme case reads "theme". Unmatched status strings
     * change nothing, and the method returns true in every case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        
        String text = msg.getData().getString("status");
        if (text.contentEquals("Display Color")) {
            int color = msg.getData().getInt("value");
            setDisplayColor(color);
        } else if (text.contentEquals("Display Text Color")) {
            int color = msg.getData().getInt("value");
            setDisplayTextColor(color);
        } else if (text.contentEquals("Background Color")) {
            int color = msg.getData().getInt("value");
            setBackgroundColor(color);
        } else if (text.contentEquals("2nd Function Text Color")) {
            int color = msg.getData().getInt("value");
            set2ndFcnColor(color);
        } else if (text.contentEquals("Button Data") || text.contentEquals("Button Default Colors")) {
            ButtonEntry buttonEntry = (ButtonEntry) msg.getData().getParcelable("buttonEntry");
            if (text.contentEquals("Button Default Colors")) {
                setButtonColor(buttonEntry, ColorThemes.STANDARD.getColors());
            }
            UserGridButton userGridButton = new UserGridButton(mContext, buttonEntry);
            // Replaces the in-memory button at the entry's own position, which must lie within the
            // list built in onCreate.
            mButtonEntries.set(userGridButton.getPosition(), userGridButton);                    
            
            // save or update this button entry in the database
            if (mDataManagerImpl.findButtonEntry(mCalcEntry.getCalculatorType(), buttonEntry.getPosition()) == null) {
                mDataManagerImpl.saveButtonEntry(buttonEntry);
            } else {
                mDataManagerImpl.updateButtonEntry(buttonEntry);
            }
            // Setting the adapter again makes the grid rebuild its button views from the updated
            // list.
            mKeypadGrid.setAdapter(mKeypadAdapter);
        } else if (text.contentEquals("Set Theme Color")) {
            // The theme arrives as a ColorThemes ordinal.
            int theme = msg.getData().getInt("theme");
            setColorsToTheme(ColorThemes.values()[theme]);
        } else if (text.contentEquals("Reset All Colors")) {
            // Resetting all colors is the same as applying the STANDARD theme.
            setColorsToTheme(ColorThemes.STANDARD);
        } 
        
        return true;
    }
    
    /**
     * Recolors every button from the theme array and saves each one, then applies indices 18 to 21
     * of that array as the background, second-function text, display and display text colors. Each
     * color goes to both the fragment and the settings menu so the two stay in step.
     */
    private void setColorsToTheme(ColorThemes theme) {
        final int colors[] = theme.getColors();
        // ORing with 0xFF000000 forces full opacity: a resource color of 0x00336699 becomes
        // 0xFF336699.
        final int backgroundColor = (0xFF000000 | mContext.getResources().getColor(colors[18]));
        final int backgroundTextColor = (0xFF000000 | mContext.getResources().getColor(colors[19]));
        final int displayColor = (0xFF000000 | mContext.getResources().getColor(colors[20]));
        final int displayTextColor = (0xFF000000 | mContext.getResources().getColor(colors[21]));
        for (int i = 0; i < (mNumRows * mNumCols); i++) {
            // Each list element is recolored in place and then rewrapped in a new UserGridButton
            // at its own position.
            setButtonColor(mButtonEntries.get(i), colors);
            UserGridButton userGridButton = new UserGridButton(mContext, mButtonEntries.get(i));
            mButtonEntries.set(userGridButton.getPosition(), userGridButton);                    
            
            // save or update this button entry in the database
            if (mDataManagerImpl.findButtonEntry(mCalcEntry.getCalculatorType(), i) == null) {
                mDataManagerImpl.saveButtonEntry(mButtonEntries.get(i));
            } else {
                mDataManagerImpl.updateButtonEntry(mButtonEntries.get(i));
            }
        }
        setBackgroundColor(backgroundColor);
        mCalcOptionsMenu.setBackgroundColor(backgroundColor);
        set2ndFcnColor(backgroundTextColor);
        mCalcOptionsMenu.set2ndFunctionColor(backgroundTextColor);
        setDisplayColor(displayColor);
        mCalcOptionsMenu.setDisplayColor(displayColor);
        setDisplayTextColor(displayTextColor);
        mCalcOptionsMenu.setDisplayTextColor(displayTextColor);
        // Resetting the adapter redraws the keypad with the new button colors.
        mKeypadGrid.setAdapter(mKeypadAdapter);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_calcfragment, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval;
        
        // Only the settings item is handled here; it opens the menu with the grid size and whether
        // a tip button exists. All other items go to the superclass.
        switch (item.getItemId()) {
        case R.id.menu_calcfragment_settings:
            if (mHasTipButton) {
                mCalcOptionsMenu.showMenu(true, mNumRows, mNumCols);                
            } else {
                mCalcOptionsMenu.showMenu(false, mNumRows, mNumCols);
            }
            retval = true;
            break;
        default:
            retval = super.onOptionsItemSelected(item);
            break;
        }
        
        return retval;
    }
    
    /**
     * Picks the fill color from colors[0] to colors[15] by the category of the button's primary
     * function only. The outline, text and pressed colors come from indices 16, 17 and 22 for
     * every category. SHIFT, DUMMY and any unlisted category get a solid fill (start equals end);
     * the rest get a gradient. The entry is only modified, so the caller must save it.
     */
    private void setButtonColor(ButtonEntry buttonEntry, int[] colors) {
        
        int iColor;
        int startColor;
        // gradient ends in white unless the category uses a solid color
        int endColor = 0x00FFFFFF;
        int outlineColor;
        int textColor;
        int pressedColor;

        switch (KeypadButton.values()[buttonEntry.getPrimaryFunction()].mCategory) {
        case MEMORY:
            iColor = mContext.getResources().getColor(colors[0]);
            startColor = iColor;            
            break;
        case NUMBER:
            iColor = mContext.getResources().getColor(colors[1]);
            startColor = iColor;                        
            break;
        case SIGN_CHG:
            iColor = mContext.getResources().getColor(colors[2]);
            startColor = iColor;                        
            break;
        case CONST:
            iColor = mContext.getResources().getColor(colors[3]); 
            startColor = iColor;                        
            break;
        case HISTORY:
            iColor = mContext.getResources().getColor(colors[4]);
            startColor = iColor;                        
            break;
        case SINGLEOP:
            iColor = mContext.getResources().getColor(colors[5]);
            startColor = iColor;                        
            break;
        case TIP:
            iColor = mContext.getResources().getColor(colors[6]);
            startColor = iColor;                        
            break;
        case DUALOP:
            iColor = mContext.getResources().getColor(colors[7]);
            startColor = iColor;                        
            break;
        case TRIGOP:
            iColor = mContext.getResources().getColor(colors[8]);
            startColor = iColor;                        
            break;
        case CLEAR:
            iColor = mContext.getResources().getColor(colors[9]);
            startColor = iColor;                        
            break;
        case RESULT:
            iColor = mContext.getResources().getColor(colors[10]);
            startColor = iColor;                        
            break;
        case SHIFT:
            iColor = mContext.getResources().getColor(colors[11]); 
            startColor = endColor = iColor;                        
            break;
        case MODES:
            iColor = mContext.getResources().getColor(colors[12]);
            startColor = iColor;                        
            break;
        case PARENS:
            iColor = mContext.getResources().getColor(colors[13]);
            startColor = iColor;                        
            break;
        case OTHER:
            iColor = mContext.getResources().getColor(colors[14]); 
            startColor = iColor;                        
            break;
        case DUMMY:
            iColor = mContext.getResources().getColor(colors[15]);  
            startColor = endColor = iColor;                        
            break;
        default:
            iColor = mContext.getResources().getColor(colors[15]);
            startColor = endColor = iColor;                        
            break;
        }
        iColor = mContext.getResources().getColor(colors[16]); 
        // Masking drops the resource's alpha and then sets it to opaque: 0x80112233 becomes
        // 0xFF112233.
        outlineColor = (iColor & 0x00FFFFFF) | 0xFF000000; 
        iColor = mContext.getResources().getColor(colors[17]); 
        textColor = (iColor & 0x00FFFFFF) | 0xFF000000; 
        // The start and end colors skip the mask because ORing sets every alpha bit anyway. The
        // default end value 0x00FFFFFF becomes opaque white, 0xFFFFFFFF.
        startColor = startColor | 0xFF000000; 
        endColor = endColor | 0xFF000000;
        pressedColor = (mContext.getResources().getColor(colors[22]) & 0x00FFFFFF) | 0xFF000000;
        
        buttonEntry.setOutlineColor(outlineColor);
        buttonEntry.setTextColor(textColor);
        buttonEntry.setStartColor(startColor);
        buttonEntry.setEndColor(endColor);
        buttonEntry.setPressedColor(pressedColor);
    }

}
