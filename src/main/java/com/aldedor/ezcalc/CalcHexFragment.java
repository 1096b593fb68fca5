/*
 * Provides the number-base keypad for the calculator: four fixed 40-slot layouts (hex, decimal,
 * octal, binary) map grid positions to keypad functions, and button colors, functions and
 * calculator settings are loaded from and saved to the data manager. The constructor loads or
 * creates the stored calculator record, `onCreate` wires the options menu, the button dialog and a
 * long-click listener, and `setButtons` rebuilds the grid whenever the base changes. The menu and
 * dialog send their results back through `handleMessage`, which recolors the display or individual
 * buttons, persists the change and resets the grid adapter so the new colors are drawn.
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

/**
 * Handles its own menu and dialog messages on the handler created in `onCreate`, so every color
 * change reaches `handleMessage` on that handler's thread.
 */
public class CalcHexFragment extends CalcGridFragment implements Handler.Callback {

    /**
     * Hex layout in grid order, 40 entries to match the 8 x 5 grid set in `initializeCalcEntry`;
     * entry `cnt` is the function at position `cnt`, row `cnt / 5`, column `cnt % 5`, so A to F
     * sit in the last two columns.
     */
    private final static KeypadButton mButtonsHex[] = {
            KeypadButton.BASE_MODE,   KeypadButton.BACKSPACE, KeypadButton.CLEAR_ENTRY,   KeypadButton.CLEAR_ALL,   KeypadButton.HISTORY, KeypadButton.NOT_OP,
            KeypadButton.M_CLEAR,     KeypadButton.M_STORE,   KeypadButton.M_ADD,          KeypadButton.M_MULTI_STORE, KeypadButton.AND_OP,  KeypadButton.OR_OP,
            KeypadButton.M_RECALL,    KeypadButton.M_SUB,  KeypadButton.M_MULTI_RECALL,      KeypadButton.LEFT_SHFT,     KeypadButton.RIGHT_SHFT,  KeypadButton.XOR_OP,
            KeypadButton.PLUS,    KeypadButton.MINUS, KeypadButton.ONE,    KeypadButton.TWO,    KeypadButton.THREE,  KeypadButton.MULTIPLY,
            KeypadButton.DIV, KeypadButton.FOUR, KeypadButton.FIVE, KeypadButton.SIX, KeypadButton.A_HEX, KeypadButton.B_HEX,
            KeypadButton.SEVEN, KeypadButton.EIGHT, KeypadButton.NINE, KeypadButton.C_HEX, KeypadButton.D_HEX,
            KeypadButton.ZERO, KeypadButton.CALCULATE, KeypadButton.SIGN, KeypadButton.E_HEX, KeypadButton.F_HEX
    };

    /**
     * Same slots as the hex layout, but the A to F positions hold EMPTY; for example, position 28
     * is A_HEX in hex and EMPTY here.
     */
    private final static KeypadButton mButtonsDec[] = {
            KeypadButton.BASE_MODE,   KeypadButton.BACKSPACE, KeypadButton.CLEAR_ENTRY,   KeypadButton.CLEAR_ALL,   KeypadButton.HISTORY, KeypadButton.NOT_OP,
            KeypadButton.M_CLEAR,     KeypadButton.M_STORE,   KeypadButton.M_ADD,          KeypadButton.M_MULTI_STORE, KeypadButton.AND_OP,  KeypadButton.OR_OP,
            KeypadButton.M_RECALL,    KeypadButton.M_SUB,  KeypadButton.M_MULTI_RECALL,      KeypadButton.LEFT_SHFT,     KeypadButton.RIGHT_SHFT,  KeypadButton.XOR_OP,
            KeypadButton.PLUS,    KeypadButton.MINUS, KeypadButton.ONE,    KeypadButton.TWO,    KeypadButton.THREE,  KeypadButton.MULTIPLY,
            KeypadButton.DIV, KeypadButton.FOUR, KeypadButton.FIVE, KeypadButton.SIX, KeypadButton.EMPTY, KeypadButton.EMPTY,
            KeypadButton.SEVEN, KeypadButton.EIGHT, KeypadButton.NINE, KeypadButton.EMPTY, KeypadButton.EMPTY,
            KeypadButton.ZERO, KeypadButton.CALCULATE, KeypadButton.SIGN, KeypadButton.EMPTY, KeypadButton.EMPTY
    };

    /**
     * Octal layout keeps digits 0 to 7 only, so ZERO and CALCULATE move up into positions 31 and
     * 32 and the trailing slots are EMPTY.
     */
    private final static KeypadButton mButtonsOct[] = {
            KeypadButton.BASE_MODE,   KeypadButton.BACKSPACE, KeypadButton.CLEAR_ENTRY,   KeypadButton.CLEAR_ALL,   KeypadButton.HISTORY, KeypadButton.NOT_OP,
            KeypadButton.M_CLEAR,     KeypadButton.M_STORE,   KeypadButton.M_ADD,          KeypadButton.M_MULTI_STORE, KeypadButton.AND_OP,  KeypadButton.OR_OP,
            KeypadButton.M_RECALL,    KeypadButton.M_SUB,  KeypadButton.M_MULTI_RECALL,      KeypadButton.LEFT_SHFT,     KeypadButton.RIGHT_SHFT,  KeypadButton.XOR_OP,
            KeypadButton.PLUS,    KeypadButton.MINUS, KeypadButton.ONE,    KeypadButton.TWO,    KeypadButton.THREE,  KeypadButton.MULTIPLY,
            KeypadButton.DIV, KeypadButton.FOUR, KeypadButton.FIVE, KeypadButton.SIX, KeypadButton.SIGN, KeypadButton.EMPTY,
            KeypadButton.SEVEN, KeypadButton.ZERO, KeypadButton.CALCULATE, KeypadButton.EMPTY, KeypadButton.EMPTY,
            KeypadButton.EMPTY, KeypadButton.EMPTY, KeypadButton.EMPTY, KeypadButton.EMPTY, KeypadButton.EMPTY
    };

    /**
     * Binary layout puts ZERO and ONE at positions 20 and 21 and leaves everything after CALCULATE
     * (position 25) as EMPTY.
     */
    private final static KeypadButton mButtonsBin[] = {
            KeypadButton.BASE_MODE,   KeypadButton.BACKSPACE, KeypadButton.CLEAR_ENTRY,   KeypadButton.CLEAR_ALL,   KeypadButton.HISTORY, KeypadButton.NOT_OP,
            KeypadButton.M_CLEAR,     KeypadButton.M_STORE,   KeypadButton.M_ADD,          KeypadButton.M_MULTI_STORE, KeypadButton.AND_OP,  KeypadButton.OR_OP,
            KeypadButton.M_RECALL,    KeypadButton.M_SUB,  KeypadButton.M_MULTI_RECALL,      KeypadButton.LEFT_SHFT,     KeypadButton.RIGHT_SHFT,  KeypadButton.XOR_OP,
            KeypadButton.PLUS,    KeypadButton.MINUS, KeypadButton.ZERO,    KeypadButton.ONE,    KeypadButton.SIGN,  KeypadButton.MULTIPLY,
            KeypadButton.DIV, KeypadButton.CALCULATE, KeypadButton.EMPTY, KeypadButton.EMPTY, KeypadButton.EMPTY, KeypadButton.EMPTY,
            KeypadButton.EMPTY, KeypadButton.EMPTY, KeypadButton.EMPTY, KeypadButton.EMPTY, KeypadButton.EMPTY,
            KeypadButton.EMPTY, KeypadButton.EMPTY, KeypadButton.EMPTY, KeypadButton.EMPTY, KeypadButton.EMPTY
    };

    // Menu Options
    private MenuCalcOptions mCalcOptionsMenu;

    // Button Dialog
    private DialogCalcButtonOptions mCalcButtonDialog;

    // Buttons currently in use
    private KeypadButton[] mButtons;

    // Dialog list
    private final DialogCalcButtonOptions.DialogCalcOptions[] mDialogList =
        {
            DialogCalcButtonOptions.DialogCalcOptions.BTN_START_COLOR,
            DialogCalcButtonOptions.DialogCalcOptions.BTN_END_COLOR,
            DialogCalcButtonOptions.DialogCalcOptions.BTN_TXT_COLOR,
            DialogCalcButtonOptions.DialogCalcOptions.BTN_OUTLINE_COLOR,
            DialogCalcButtonOptions.DialogCalcOptions.BTN_COLOR_COPY,
            DialogCalcButtonOptions.DialogCalcOptions.BTN_DEFAULT_COLORS
        };

    // Menu List
    private final MenuCalcOptions.MenuStandardOptions[] mMenuList =
        {
            MenuCalcOptions.MenuStandardOptions.DISPLAY_COLOR,
            MenuCalcOptions.MenuStandardOptions.DISPLAY_TEXT_COLOR,
            MenuCalcOptions.MenuStandardOptions.BACKGROUND_COLOR,
            MenuCalcOptions.MenuStandardOptions.SET_THEME_COLOR,
            MenuCalcOptions.MenuStandardOptions.RESET_ALL_COLORS
        };

    // Handler for menu and dialog messages
    private Handler mHandler;

    /**
     * Fills a button's outline, text, pressed, start and end colors from a theme's array of color
     * resource ids, choosing the start color by the category of the button's primary function.
     */
    private void setButtonColor( final ButtonEntry button, final int[] colors )
    {
        // Gradient ends in white unless the category uses a solid color
        int startColor, endColor = 0xFFFFFF;

        // The primary function is stored as a `KeypadButton` ordinal, so it indexes `values()`
        // directly; a stored value outside the enum range would throw here.
        switch ( KeypadButton.values()[ button.getPrimaryFunction() ].mCategory )
        {
            case NUMBER:
                startColor = mContext.getResources().getColor(colors[1]);
                break;

            case MEMORY:
                startColor = mContext.getResources().getColor( colors[0] );
                break;

            case SINGLEOP:
                startColor = mContext.getResources().getColor( colors[5] );
                break;

            case DUALOP:
                startColor = mContext.getResources().getColor( colors[7] );
                break;

            case PARENS:
                startColor = mContext.getResources().getColor( colors[13] );
                break;

            case SIGN_CHG:
                startColor = mContext.getResources().getColor( colors[2] );
                break;

            case RESULT:
                startColor = mContext.getResources().getColor( colors[10] );
                break;

            case CLEAR:
                startColor = mContext.getResources().getColor( colors[9] );
                break;

            case OTHER:
                startColor = mContext.getResources().getColor( colors[14] );
                break;

            case MODES:
                startColor = mContext.getResources().getColor( colors[12] );
                break;

            case HISTORY:
                startColor = mContext.getResources().getColor( colors[4] );
                break;

            case TIP:
                startColor = mContext.getResources().getColor( colors[6] );
                break;

            case SHIFT:
                startColor = mContext.getResources().getColor( colors[11] );
                endColor = startColor;
                break;

            case CONST:
                startColor = mContext.getResources().getColor( colors[3] );
                break;

            case TRIGOP:
                startColor = mContext.getResources().getColor( colors[8] );
                break;

            // DUMMY and unknown categories get a flat fill using slot 15, the same as SHIFT does
            // with slot 11, instead of a gradient to white.
            case DUMMY:
                startColor = mContext.getResources().getColor( colors[15] );
                endColor = startColor;
                break;

            default:
                startColor = mContext.getResources().getColor( colors[15] );
                endColor = startColor;
                break;
        }

        // Resource colors may carry no alpha, so alpha is forced to opaque; the default end value
        // 0xFFFFFF therefore becomes opaque white.
        startColor |= 0xFF000000;
        endColor |= 0xFF000000;

        // Slots 16, 17 and 22 hold the outline, text and pressed colors shared by every category.
        button.setOutlineColor(mContext.getResources().getColor(colors[16]) | 0xFF000000);
        button.setTextColor(mContext.getResources().getColor(colors[17]) | 0xFF000000);
        button.setStartColor(startColor);
        button.setEndColor(endColor);
        button.setPressedColor(mContext.getResources().getColor(colors[22]) | 0xFF000000);
    }


    /**
     * Private so instances come only from `newInstance`; the superclass constructor must run first
     * because it supplies `mDataManagerImpl` and `mContext` used below.
     */
    private CalcHexFragment( Context context, boolean isHapticEnabled, char decimalSeparator )
    {
        super( context, isHapticEnabled, decimalSeparator );

        // The stored calculator record is keyed by the HEX skin name, so every instance of this
        // fragment shares one record and one set of button rows.
        mCalcEntry = mDataManagerImpl.findCalculatorEntry(EZcalcApp.KeypadSkins.HEX.toString());

        // First run: no record exists, so a new one is built and saved along with all its buttons;
        // otherwise the saved settings are applied as they are.
        if ( mCalcEntry == null )
        {
            mCalcEntry = new CalculatorEntry();
            initializeCalcEntry();
        }
        else
        {
            initializeCalcFragment();
        }
    }

    public final static CalcHexFragment newInstance(Context context, boolean isHapticEnabled, char decimalSeparator)
    {
        CalcHexFragment fragment = new CalcHexFragment( context, isHapticEnabled, decimalSeparator );

        return fragment;
    }

    /**
     * Creates and saves the calculator record and one button row per hex slot, so that later
     * lookups by position find stored data.
     */
    private void initializeCalcEntry()
    {
        mCalcEntry.setCalculatorType( EZcalcApp.KeypadSkins.HEX.toString() );
        mCalcEntry.setNumBaseMode( MathEngine.NumberModes.NUM_MODE_HEX.ordinal() );
        // 8 rows x 5 columns gives 40 positions, matching the length of every layout array;
        // `setButtons` reads the layout arrays for each position up to rows x cols.
        mCalcEntry.setNumRows(8);
        mCalcEntry.setNumCols( 5 );

        // The record is saved before `initializeCalcFragment` so the generated id is on the entry
        // when the grid settings are read from it.
        long mDBcalcEntryId = mDataManagerImpl.saveCalculatorEntry(mCalcEntry);

        mCalcEntry.setId(mDBcalcEntryId);

        initializeCalcFragment();

        mButtons = mButtonsHex;

        // Each button is saved with its position and standard-theme colors; buttons belong to the
        // record through the calculator type string, not through the record id.
        for ( int cnt = 0; cnt < mButtons.length; ++cnt )
        {
            ButtonEntry button = new ButtonEntry( mCalcEntry.getCalculatorType() );
            button.setPosition( cnt );
            button.setPrimaryFunction( mButtons[ cnt ].ordinal() );
            setButtonColor( button, ColorThemes.STANDARD.getColors() );

            mDataManagerImpl.saveButtonEntry( button );
        }
    }

    /**
     * Order matters here: the handler must exist before the menu and dialog are given it, and
     * `setButtons` must run before the angle and decimal flags it sets are checked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mHandler = new Handler(this);

        setHasOptionsMenu(true);

        // Initialize angle mode view for menu
        TextView angleView = (TextView) getActivity().findViewById(R.id.txtAngleMode);

        mCalcOptionsMenu = new MenuCalcOptions( getActivity(), angleView, mHandler, mMenuList );

        mCalcButtonDialog = new DialogCalcButtonOptions( getActivity(), this, mHandler, mDialogList );

        // Builds the grid for the base mode restored from the stored record.
        setButtons( mNumBaseMode );

        if ( mHasAngleMode )
            enableAngleModes( true );

        if ( mHasDecimalMode )
            enableDecimalModes( true );

        // Copies the fragment's current colors into the menu so its pickers start from what is on
        // screen.
        mCalcOptionsMenu.setBackgroundColor( mBackgroundColor );
        mCalcOptionsMenu.set2ndFunctionColor(m2ndFcnColor);
        mCalcOptionsMenu.setDisplayColor(mDisplayColor);
        mCalcOptionsMenu.setDisplayTextColor(mDisplayTextColor);

        // A long press opens the color dialog for that grid position, using the stored row when
        // present.
        mKeypadAdapter.setOnLongButtonClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {

                Button btn = (Button) view;
                UserButton btnInfo = (UserButton) btn.getTag();

                ButtonEntry entry = mDataManagerImpl.findButtonEntry( mCalcEntry.getCalculatorType(),
                                                                        btnInfo.position );

                // No stored row yet: a bare entry with only position and type is given to the
                // dialog; it is written only if the dialog later sends "Button Data".
                if ( entry == null )
                {
                    entry = new ButtonEntry();
                    entry.setPosition( btnInfo.position );
                    entry.setCalculatorType( mCalcEntry.getCalculatorType() );
                }

                // The grid size is passed along, presumably so the dialog's copy option can work
                // across all positions.
                mCalcButtonDialog.showDialog(entry, mNumRows * mNumCols);
                return true;
            }
        });
    }

    /**
     * The grid is rebuilt for the new base before the superclass switches its mode.
     */
    @Override
    public void setNumBaseMode( MathEngine.NumberModes mode )
    {
        setButtons( mode );

        super.setNumBaseMode( mode );
    }

    @Override
    public boolean handleMessage( Message msg )
    {
        // Dispatches on the "status" string set by the menu or dialog; a message without that key
        // would make `status` null and throw on the first comparison.
        String status = msg.getData().getString("status");

        if (status.contentEquals("Display Color")) {
            int color = msg.getData().getInt("value");
            setDisplayColor(color);
        } else if (status.contentEquals("Display Text Color")) {
            int color = msg.getData().getInt("value");
            setDisplayTextColor(color);
        } else if (status.contentEquals("Background Color")) {
            int color = msg.getData().getInt("value");
            setBackgroundColor(color);
        } else if (status.contentEquals("2nd Function Text Color")) {
            int color = msg.getData().getInt("value");
            set2ndFcnColor(color);
        } else if (( status.contentEquals("Button Data") ) || ( status.contentEquals("Button Default Colors" )))
        {
            ButtonEntry button = msg.getData().getParcelable("buttonEntry");

            if ( status.contentEquals("Button Default Colors" ))
            {
                setButtonColor( button, ColorThemes.STANDARD.getColors() );
            }

            UserGridButton dlgButton = new UserGridButton( mContext, button );
            // The rebuilt button replaces the one at its own position, so the grid list keeps one
            // element per position.
            mButtonEntries.set( dlgButton.getPosition(), dlgButton );

            // Saved the first time a position is edited, updated after that, so each calculator
            // type has at most one row per position.
            if ( mDataManagerImpl.findButtonEntry( mCalcEntry.getCalculatorType(), button.getPosition() ) == null )
                mDataManagerImpl.saveButtonEntry(button);
            else
                mDataManagerImpl.updateButtonEntry(button);

            // Resetting the adapter forces the grid to redraw with the new colors.
            mKeypadGrid.setAdapter(mKeypadAdapter);

         } else if (status.contentEquals("Set Theme Color")) {

            // The theme arrives as a `ColorThemes` ordinal and indexes `values()` directly.
            int theme = msg.getData().getInt("theme");
            setColorsToTheme(ColorThemes.values()[theme]);

        } else if (status.contentEquals("Reset All Colors")) {

            setColorsToTheme(ColorThemes.STANDARD);
        }

        // Every message counts as handled, including unknown statuses, which are ignored.
        return true;
    }

    /**
     * Recolors every grid button and the display from one theme, persisting each button and
     * keeping the options menu in step.
     */
    private void setColorsToTheme( final ColorThemes theme )
    {
        int[] colors = theme.getColors();
        // Theme slots 18 to 21 are background, second-function text, display background and
        // display text; alpha is forced to opaque as in `setButtonColor`.
        int bgnd = 0xFF000000 | mContext.getResources().getColor(colors[18]), // background
        bgndTxt = 0xFF000000 | mContext.getResources().getColor(colors[19]),
        dspBgnd = 0xFF000000 | mContext.getResources().getColor(colors[20]),
        dspTxtClr = 0xFF000000 | mContext.getResources().getColor(colors[21]);

        // Visits positions 0 to rows x cols - 1, so `mButtonEntries` must already hold that many
        // entries, as `setButtons` ensures.
        for ( int cnt = 0; cnt < ( mNumRows * mNumCols ); ++cnt )
        {
            setButtonColor( mButtonEntries.get(cnt), colors );

            UserGridButton dlgButton = new UserGridButton(mContext, mButtonEntries.get(cnt));
            mButtonEntries.set(dlgButton.getPosition(), dlgButton);

            // Same insert-or-update rule as in `handleMessage`, keyed by position.
            if (mDataManagerImpl.findButtonEntry(mCalcEntry.getCalculatorType(), cnt) == null )
                mDataManagerImpl.saveButtonEntry(mButtonEntries.get(cnt));
            else
                mDataManagerImpl.updateButtonEntry(mButtonEntries.get(cnt));
        }

        // Each color goes to the fragment and to the menu, so the menu's pickers show the new
        // theme.
        setBackgroundColor(bgnd);
        mCalcOptionsMenu.setBackgroundColor(bgnd);

        set2ndFcnColor( bgndTxt );
        mCalcOptionsMenu.set2ndFunctionColor(bgndTxt);

        setDisplayColor(dspBgnd);
        mCalcOptionsMenu.setDisplayColor(dspBgnd);

        setDisplayTextColor(dspTxtClr);
        mCalcOptionsMenu.setDisplayTextColor(dspTxtClr);

        mKeypadGrid.setAdapter(mKeypadAdapter);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_calcfragment, menu);
    }

    /**
     * Only the settings item is handled here; the flag tells the menu whether to include
     * tip-related options.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean rc = true;
        final int id = item.getItemId();
        switch (id) {
            case R.id.menu_calcfragment_settings:

                if ( mHasTipButton )
                    mCalcOptionsMenu.showMenu(true, mNumRows, mNumCols);
                else
                    mCalcOptionsMenu.showMenu( false, mNumRows, mNumCols );
                break;

            default:
                rc = super.onOptionsItemSelected(item);
                break;
        }

        return rc;
    }

    /**
     * Rebuilds `mButtonEntries` from stored rows, giving each position the function from the
     * layout for `mode`; other modes leave the previous layout in place.
     */
    private void setButtons( final MathEngine.NumberModes mode )
    {
        if ( mode ==  MathEngine.NumberModes.NUM_MODE_HEX )
            mButtons = mButtonsHex;
        else if ( mode == MathEngine.NumberModes.NUM_MODE_DECIMAL )
            mButtons = mButtonsDec;
        else if ( mode == MathEngine.NumberModes.NUM_MODE_OCTAL )
            mButtons = mButtonsOct;
        else if ( mode == MathEngine.NumberModes.NUM_MODE_BINARY )
            mButtons = mButtonsBin;

        // The list is rebuilt from empty, with `cnt` equal to row x cols + col; for example, row
        // 2, column 3 of 5 gives position 13, M_SUB in every layout.
        mButtonEntries.clear();

        int cnt = 0;

        for ( int row = 0; row < mNumRows; ++row )
        {
            // Each row's second-function flag starts false and becomes true if any button in that
            // row has a non-DUMMY secondary function.
            mHas2ndFunction[ row ] = false;

            for ( int col = 0; col < mNumCols; ++col, ++cnt )
            {
                ButtonEntry button = mDataManagerImpl.findButtonEntry( mCalcEntry.getCalculatorType(), cnt );

                // Missing row: one is created from the hex layout with standard colors and saved,
                // so the stored data always reflects the hex keypad.
                if ( button == null )
                {
                    button = new ButtonEntry();
                    button.setCalculatorType( mCalcEntry.getCalculatorType() );
                    button.setPosition(cnt);
                    button.setPrimaryFunction( mButtonsHex[cnt].ordinal());
                    setButtonColor( button, ColorThemes.STANDARD.getColors() );

                    long id = mDataManagerImpl.saveButtonEntry(button);
                    button.setId(id);
                }

                // The current base's function overrides the stored one in memory only; setButtons
                // does not save it, so switching back to hex restores the hex keys.
                button.setPrimaryFunction( mButtons[ cnt ].ordinal() );

                UserGridButton dlgButton = new UserGridButton( mContext, button );
                mButtonEntries.add(cnt, dlgButton);

                // Both functions are stored as ordinals; the secondary one must be valid too,
                // since DUMMY marks "no second function".
                final KeypadButton primFcn = KeypadButton.values()[button.getPrimaryFunction()];
                final KeypadButton secFcn = KeypadButton.values()[button.getSecondaryFunction()];

                if ( !secFcn.mCategory.equals( KeypadButtonCategory.DUMMY ) )
                    mHas2ndFunction[ row ] = true;

                // The tip, angle and decimal flags are only ever set true here, never cleared, so
                // once set they stay set for this fragment.
                if ( primFcn.mCategory.equals(KeypadButtonCategory.TIP) ||
                        secFcn.mCategory.equals(KeypadButtonCategory.TIP))
                    mHasTipButton = true;

                if ( primFcn.equals( KeypadButton.ANGLE_MODE ) || secFcn.equals( KeypadButton.ANGLE_MODE ))
                    mHasAngleMode = true;

                if ( primFcn.equals( KeypadButton.DECIMAL_MODE ) || secFcn.equals( KeypadButton.DECIMAL_MODE ) ||
                        primFcn.equals( KeypadButton.DIGITS ) || secFcn.equals( KeypadButton.DIGITS ))
                    mHasDecimalMode = true;
            }
        }

        // Mode views are turned on again after a rebuild so a base change keeps them visible when
        // a mode key is present.
        if ( mHasAngleMode )
            enableAngleModes( true );

        if ( mHasDecimalMode )
            enableDecimalModes( true );

    }

}
