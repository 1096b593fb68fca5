/*
 * Hosts the calculator keypad as a grid fragment whose buttons, colours and display modes come
 * from one persisted CalculatorEntry record. Each setter copies its value into a mirror field and
 * into mCalcEntry, saves the record through DataManagerImpl, and usually re-sets the grid adapter
 * so every button view is rebuilt with the new state. On creation the fragment paints the host
 * activity's display views, and onCreateView sizes the columns before attaching the KeypadAdapter.
 * The adapter computes one shared button height and font size for all cells. It also routes clicks
 * through a shift state that swaps a button's primary function for its secondary one before the
 * host listener receives it.
 */
package com.aldedor.ezcalc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldedor.ezcalc.MathEngine.AngleModes;
import com.aldedor.ezcalc.MathEngine.DecimalModes;
import com.aldedor.ezcalc.MathEngine.NumberModes;
import com.aldedor.ezcalc.data.CalculatorEntry;
import com.aldedor.ezcalc.data.DataManagerImpl;

import java.util.ArrayList;

public class CalcGridFragment extends Fragment {

	/**
	 * The host activity, cast in onAttach, which receives every resolved key press.
	 */
	OnButtonPressedListener mButtonPressedListener;
	DataManagerImpl mDataManagerImpl;
	/**
	 * Button definitions in grid order, so list index equals adapter position; getButton takes a
	 * 1-based number instead.
	 */
	ArrayList<UserGridButton> mButtonEntries = new ArrayList<UserGridButton>();
	Context mContext;
	char mDecSeparator = '.';
	boolean mHapticEnabled = false;
	UserGridView mKeypadGrid = null;
	KeypadAdapter mKeypadAdapter;
	SharedPreferences mPrefs;
	SharedPreferences.Editor mPrefsEditor;
	boolean mShifted = false;
	/**
	 * 255 is the value setFractionDigits pairs with full decimal mode; any other value pairs with
	 * fixed mode.
	 */
	int mFractionDigits = 255;
	NumberModes mNumBaseMode = NumberModes.NUM_MODE_INVALID;
	DecimalModes mDecimalMode = DecimalModes.DEC_MODE_INVALID;
	AngleModes mAngleMode = AngleModes.ANGLE_MODE_INVALID;
	int mBackgroundColor = 0xFF000000;
	int m2ndFcnColor = 0xFFFFFFFF;
	int mDisplayColor = 0xFFFFFFFF;
	int mDisplayTextColor = 0xFF000000;
	int mButtonHeight = 60;
	int m2ndRowHeight = 30;
	boolean mHasTipButton = false;
	boolean mTipRoundOff = false;
	int mUserTipPercent = 0;
	boolean mHasAngleMode = false;
	boolean mHasDecimalMode = false;
	boolean mShowEmpty = false;
	boolean mAllowDraw = false;
	int mButtonCount = 0;
	/**
	 * The persisted settings record; getters read from it rather than from the mirror fields, so
	 * both must be updated together.
	 */
	CalculatorEntry mCalcEntry = new CalculatorEntry();

	
	// sizing
	
	float mButtonFontSize;
	/**
	 * Both font sizes start at mMaxFontSize and are lowered by sizeTextFonts to the smallest size
	 * any label needs.
	 */
	float m2ndTextFontSize;
	final static float mMaxFontSize = 256;
	final static Typeface mFont = EZcalcApp.DejaVuSansFont;
	int mNumCols;
	int mNumRows;
	int mLeftPadding;
	int mTopPadding;
	int mColumnWidth;
	/**
	 * One flag per grid row, indexed by position / mNumCols, telling whether that row shows a
	 * secondary-function text strip.
	 */
	boolean mHas2ndFunction[];

	
	public UserGridButton getButton(final int buttonNum) {
		// Converts the 1-based button number to a list index, so getButton(1) returns the first
		// entry.
		return mButtonEntries.get(buttonNum - 1);
	}
	
	public int getFractionDigits() {
		return mCalcEntry.getFractionDigits();
	}
	
	public void setFractionDigits(final int fractionDigits) {
		
		// Compares against the stored value, not the mirror field, so repeating the current value
		// skips the save.
		int oldFractionDigits = mCalcEntry.getFractionDigits();
		
		if (oldFractionDigits != fractionDigits) {
			mFractionDigits = fractionDigits;
			mCalcEntry.setFractionDigits(mFractionDigits);
			// getDecimalMode reads mCalcEntry, so it sees the old mode here; e.g. setting 2 digits
			// while in FULL switches the record to FIXED, and setting 255 while in FIXED switches
			// it back to FULL.
			if (mFractionDigits == 255) {
				if (getDecimalMode() == DecimalModes.DEC_MODE_FIXED) {
					mCalcEntry.setDecimalMode(DecimalModes.DEC_MODE_FULL.ordinal());
				}
			} else {
				if (getDecimalMode() == DecimalModes.DEC_MODE_FULL) {
					mCalcEntry.setDecimalMode(DecimalModes.DEC_MODE_FIXED.ordinal());
				}
			}
			mDataManagerImpl.updateCalculatorEntry(mCalcEntry);
		}
	}
	
	public int getNumRows() {
		return mCalcEntry.getNumRows();
	}
	
	public void setNumRows(final int numRows) {
		mNumRows = numRows ;
		mCalcEntry.setNumRows(mNumRows);
		mDataManagerImpl.updateCalculatorEntry(mCalcEntry);
	}
	
	public int getNumCols() {
		return mCalcEntry.getNumCols();
	}

	public void setNumCols(final int numCols) {
		mNumCols = numCols;
		mCalcEntry.setNumCols(mNumCols);
		mDataManagerImpl.updateCalculatorEntry(mCalcEntry);
	}
	

	public int getDisplayColor() {
		return mCalcEntry.getDisplayColor();
	}
	
	public void setDisplayColor(final int displayColor) {
		 
		// Looks the view up in the host activity, so this only works while the fragment is
		// attached to an activity whose layout has mainDisplay.
		View mainDisplay = getActivity().findViewById(R.id.mainDisplay);
		mDisplayColor = displayColor;
		mCalcEntry.setDisplayColor(mDisplayColor);
		mainDisplay.setBackgroundColor(mDisplayColor);
		mDataManagerImpl.updateCalculatorEntry(mCalcEntry);
	}
	
	public int getDisplayTextColor() {
		return mCalcEntry.getDisplayTextColor();
	}
	
	public void setDisplayTextColor(final int displayTextColor) {
		
		// Every text view on the main display is recoloured so the equation, input and status
		// indicators stay consistent with the new colour.
		TextView txtEquation = (TextView) getActivity().findViewById(R.id.txtEquationStack);
		TextView txtUserInput = (TextView) getActivity().findViewById(R.id.txtUserInput);
		TextView txtNumMode = (TextView) getActivity().findViewById(R.id.txtNumMode);
		TextView txtAngleMode = (TextView) getActivity().findViewById(R.id.txtAngleMode);
		TextView txtShift = (TextView) getActivity().findViewById(R.id.txtShift);
		TextView txtMemory = (TextView) getActivity().findViewById(R.id.txtMemory);
		
		mDisplayTextColor = displayTextColor;
		mCalcEntry.setDisplayTextColor(mDisplayTextColor);
		txtEquation.setTextColor(mDisplayTextColor);
		txtUserInput.setTextColor(mDisplayTextColor);
		txtNumMode.setTextColor(mDisplayTextColor);
		txtAngleMode.setTextColor(mDisplayTextColor);
		txtShift.setTextColor(mDisplayTextColor);
		txtMemory.setTextColor(mDisplayTextColor);
		mDataManagerImpl.updateCalculatorEntry(mCalcEntry);
	}
	
	public int getBackgroundColor() {
		return mCalcEntry.getBackgroundColor();
	}

	public void setBackgroundColor(final int backgroundColor) {
		
		View calcActivityRoot = getActivity().findViewById(R.id.calcActivityRoot);
		mBackgroundColor = backgroundColor;
		mCalcEntry.setBackgroundColor(mBackgroundColor);
		calcActivityRoot.setBackgroundColor(mBackgroundColor);
		mDataManagerImpl.updateCalculatorEntry(mCalcEntry);
	}
	
	public int get2ndFcnColor() {
		return mCalcEntry.getSecondFcnColor();
	}

	public void set2ndFcnColor(final int newSecondFcnColor) {
		m2ndFcnColor = newSecondFcnColor;
		mCalcEntry.setSecondFcnColor(m2ndFcnColor);
		mDataManagerImpl.updateCalculatorEntry(mCalcEntry);
		// Re-setting the adapter forces getView to run again for every cell, which is how the new
		// secondary text colour reaches existing buttons.
		mKeypadGrid.setAdapter( mKeypadAdapter );
	}
	
	public int getTipPercent() {
		return mCalcEntry.getTipPercent();
	}
	
	public void setTipPercent(final int tipPercent) {
		mUserTipPercent = tipPercent;
		mCalcEntry.setTipPercent(tipPercent);
		mDataManagerImpl.updateCalculatorEntry(mCalcEntry);
		// The tip button label shows the percentage, so the grid is rebuilt to show, for example,
		// 15% instead of USR%.
		mKeypadGrid.setAdapter( mKeypadAdapter );
	}

	public AngleModes getAngleMode() {
		// The stored int is used as an ordinal index into the enum, so it must be a valid ordinal
		// of AngleModes.
		return (AngleModes.values()[ mCalcEntry.getAngleMode() ]); 
	}
	
	public void setAngleMode(final AngleModes mode) {
		mAngleMode = mode;
		mCalcEntry.setAngleMode(mode.ordinal());
		mDataManagerImpl.updateCalculatorEntry(mCalcEntry);
		mKeypadGrid.setAdapter( mKeypadAdapter );
	}	
	
	public void enableAngleModes(final boolean hasAngleMode) {

		if (hasAngleMode) {
			// Enabling keeps an existing mode and only replaces the INVALID marker with degrees;
			// disabling always stores INVALID.
			if (mCalcEntry.getAngleMode() == AngleModes.ANGLE_MODE_INVALID.ordinal()) {
				mCalcEntry.setAngleMode(AngleModes.ANGLE_MODE_DEGREES.ordinal());
				mDataManagerImpl.updateCalculatorEntry(mCalcEntry);
			}
		} else {
			mCalcEntry.setAngleMode(AngleModes.ANGLE_MODE_INVALID.ordinal());
			mDataManagerImpl.updateCalculatorEntry(mCalcEntry);
		}

		((EZcalcActivity)getActivity()).enableAngleModes(hasAngleMode, mCalcEntry);
	}	
	
	public DecimalModes getDecimalMode() {
		return (DecimalModes.values()[ mCalcEntry.getDecimalMode() ]); 
	}
	
	public void enableDecimalModes(final boolean hasDecimalMode) {

		if (hasDecimalMode) {
			// As with angle modes, enabling only replaces INVALID, here with FULL mode and the 255
			// digit value that pairs with it.
			if (mCalcEntry.getDecimalMode() == DecimalModes.DEC_MODE_INVALID.ordinal()) {
				mCalcEntry.setDecimalMode(DecimalModes.DEC_MODE_FULL.ordinal());
				mCalcEntry.setFractionDigits(255);
				mDataManagerImpl.updateCalculatorEntry(mCalcEntry);
			}
		} else {
			mCalcEntry.setDecimalMode(DecimalModes.DEC_MODE_INVALID.ordinal());
			mCalcEntry.setFractionDigits(255);
			mDataManagerImpl.updateCalculatorEntry(mCalcEntry);
		}

		((EZcalcActivity)getActivity()).enableDecimalModes(hasDecimalMode, mCalcEntry);
	}	
	
	public void setDecimalMode(final DecimalModes mode) {
		mDecimalMode = mode;
		mCalcEntry.setDecimalMode(mode.ordinal());
		mDataManagerImpl.updateCalculatorEntry(mCalcEntry);
		mKeypadGrid.setAdapter( mKeypadAdapter );
	}

	public NumberModes getNumBaseMode() {
		return (NumberModes.values()[ mCalcEntry.getNumBaseMode() ]); 
	}
	
	public void setNumBaseMode(final NumberModes mode) {
		mNumBaseMode = mode;
		mCalcEntry.setNumBaseMode(mode.ordinal());
		mDataManagerImpl.updateCalculatorEntry(mCalcEntry);
		mKeypadGrid.setAdapter( mKeypadAdapter );
	}
	
	public void setHapticEnabled(final boolean isEnabled) {
		mHapticEnabled = isEnabled;
		// Written back into the arguments bundle so onCreate reads the current value if the
		// fragment is created again.
		getArguments().putBoolean("haptic", mHapticEnabled);
	}
	
	public void setDecimalSeparator(final char decSeparator) {
		mDecSeparator = decSeparator;
		getArguments().putChar("decSeparator", mDecSeparator);
		// adapter needs to be updated, otherwise decimal separator button will not change
		mKeypadGrid.setAdapter( mKeypadAdapter );
	}


	// ///////////////////////////////////////////////////////////
	// Interface OnButtonPressedListener
	// ///////////////////////////////////////////////////////////

	public interface OnButtonPressedListener {
		/**
		 * Receives the resolved function of each click, including SHIFT itself and EMPTY slots.
		 */
		abstract void onButtonPressed(final KeypadButton identity);
	}
	
	public interface OnBackgroundColorChangedListener {
		abstract void onBackgroundColorChanged(final int newBackgroundColor);
	}
	
	/**
	 * Settings are passed through the arguments bundle rather than only fields, because onCreate
	 * takes haptic and separator values from there.
	 */
	public CalcGridFragment(final Context context, final boolean haptic, final char decSeparator) {
		mContext = context;
		
		mDataManagerImpl = new DataManagerImpl(getActivity());
		
		Bundle args = new Bundle();
		args.putBoolean("haptic", haptic);
		args.putChar("decSeparator", decSeparator);
		setArguments(args);
		
		mPrefs = EZcalcApp.mPrefs;
		mPrefsEditor = mPrefs.edit(); 
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast with a readable message when the host activity does not implement the
			// listener.
			mButtonPressedListener = (OnButtonPressedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnButtonPressedListener");
		}

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Font sizes are reset to the maximum so the next sizeTextFonts pass can only shrink them.
		mButtonFontSize = mMaxFontSize;
		m2ndTextFontSize = mMaxFontSize;

		mHapticEnabled = getArguments().getBoolean("haptic", false);
		mDecSeparator = getArguments().getChar("decSeparator", '.');

		// The button list is emptied here, so it must be refilled before the adapter is asked for
		// views.
		mButtonEntries.clear();

		// These lookups require the host activity's views to exist when the fragment is created.
		final View calcActivityRoot = getActivity().findViewById(R.id.calcActivityRoot);

		final View mainDisplay = getActivity().findViewById(R.id.mainDisplay);
		
		final TextView txtEquation = (TextView) getActivity().findViewById(R.id.txtEquationStack);
		final TextView txtUserInput = (TextView) getActivity().findViewById(R.id.txtUserInput);
		final TextView txtNumMode = (TextView) getActivity().findViewById(R.id.txtNumMode);
		final TextView txtAngleMode = (TextView) getActivity().findViewById(R.id.txtAngleMode);
		final TextView txtShift = (TextView) getActivity().findViewById(R.id.txtShift);
		final TextView txtMemory = (TextView) getActivity().findViewById(R.id.txtMemory);
		
		// The colours come from the mirror fields, which hold the field defaults unless
		// initializeCalcFragment has loaded them from mCalcEntry first.
		calcActivityRoot.setBackgroundColor(mBackgroundColor);
		
		mainDisplay.setBackgroundColor(mDisplayColor);

		txtEquation.setTextColor(mDisplayTextColor);
		txtUserInput.setTextColor(mDisplayTextColor);
		txtNumMode.setTextColor(mDisplayTextColor);
		txtAngleMode.setTextColor(mDisplayTextColor);
		txtShift.setTextColor(mDisplayTextColor);
		txtMemory.setTextColor(mDisplayTextColor);
		
		
		// create a new adapter for the buttons grid
		mKeypadAdapter = new KeypadAdapter(getActivity());

		// handle button clicks, applying the shifted function when shift is active
		mKeypadAdapter.setOnButtonClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button btn = (Button) v;
				// The tag set in getView carries the adapter position, which maps the clicked view
				// back to its entry in mButtonEntries.
				UserButton userButton = (UserButton) v.getTag();
				KeypadButton primaryFunction = KeypadButton
						.values()[mButtonEntries.get(userButton.position)
						.getPrimaryFunction()];
				KeypadButton secondaryFunction = KeypadButton
						.values()[mButtonEntries.get(userButton.position)
						.getSecondaryFunction()];

				// A SHIFT key only toggles the shift state and is itself passed on to the listener
				// afterwards.
				if (primaryFunction.equals( KeypadButton.SHIFT)) {
					if (mShifted) {
						mShifted = false;
					} else {
						mShifted = true;
					}
				} else {
					// With shift active, any other key first clears shift and sends SHIFT to the
					// listener, then uses the secondary function unless that is EMPTY or DUMMY;
					// e.g. shift, then a key with a real secondary, delivers SHIFT followed by the
					// secondary.
					if (mShifted) {
						// unshift, call to clear shifted label
						mShifted = false;
						mButtonPressedListener.onButtonPressed(KeypadButton.SHIFT);
						if (!(secondaryFunction.equals(KeypadButton.EMPTY) || secondaryFunction
								.equals(KeypadButton.DUMMY))) {
							primaryFunction = secondaryFunction;
						}
					}
				}
				// Haptic feedback is skipped for EMPTY slots, but the listener is still called
				// with EMPTY.
				if (!primaryFunction.equals(KeypadButton.EMPTY)) {
					if (mHapticEnabled) {
						btn.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					}
				}
				mButtonPressedListener.onButtonPressed(primaryFunction);
			}
		});

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		mKeypadGrid = (UserGridView) inflater.inflate(R.layout.kybd_user, container, false);
		// Must run after onCreate, because it attaches mKeypadAdapter, and mNumCols must be
		// nonzero because it divides by it.
		sizeGrid();
		mKeypadGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			} 
		});

		return mKeypadGrid;
	}
	
	public boolean handleMessage(Message msg) {
		return true;
	}

	protected void initializeCalcFragment() {

		// Copies the stored record into the mirror fields used by onCreate and the adapter; call
		// it before the fragment is created so those values are applied.
		mFractionDigits = mCalcEntry.getFractionDigits();
		mUserTipPercent = mCalcEntry.getTipPercent();
		mAngleMode = AngleModes.values()[mCalcEntry.getAngleMode()];
		mNumBaseMode = NumberModes.values()[mCalcEntry.getNumBaseMode()];
		mDecimalMode = DecimalModes.values()[mCalcEntry.getDecimalMode()];
		mBackgroundColor = mCalcEntry.getBackgroundColor();
		m2ndFcnColor = mCalcEntry.getSecondFcnColor();

		mNumRows = mCalcEntry.getNumRows();
		mNumCols = mCalcEntry.getNumCols();
		mDisplayColor = mCalcEntry.getDisplayColor();
		mDisplayTextColor = mCalcEntry.getDisplayTextColor();

		// Sized by row count, so mNumRows must be loaded before the array is created.
		mHas2ndFunction = new boolean[mNumRows];
	}

	protected void sizeGrid() {

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		final LinearLayout mainDisplay = (LinearLayout) getActivity().findViewById(R.id.mainDisplay);
		mainDisplay.measure(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		int width = size.x;
		int hGridSpacing;
		// On devices less than JELLY_BEAN (API 16), getRequestedHorizontalSpacing is not available
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// Fixed fallback spacing for older platforms; newer ones use the grid's requested
			// spacing plus two pixels.
			hGridSpacing = 7;
		} else {
			hGridSpacing = mKeypadGrid.getRequestedHorizontalSpacing() + 2;
		}

		// Screen width minus the gaps between columns, split evenly with integer division; e.g.
		// 1080 px, 5 columns and spacing 7 give (1080 - 28) / 5 = 210.
		mColumnWidth = (width - ( (mNumCols - 1) * (hGridSpacing) ) ) / mNumCols;
		mKeypadGrid.setNumColumns(mNumCols);
		mKeypadGrid.setColumnWidth(mColumnWidth);
		mKeypadGrid.setAdapter(mKeypadAdapter);
	}

	/**
	 * View holder linking a cell's button and secondary-text views to its adapter position.
	 */
	public class UserButton {
		public ButtonTextAutoSize btn;
		public TextViewAutoSize fcn2Txt;
		public int position;
	}

	public class KeypadAdapter extends BaseAdapter {
		private View.OnClickListener mOnButtonClick;
		private View.OnLongClickListener mOnLongButtonClick;

		public KeypadAdapter(Context c) {
		}

		public void setOnButtonClickListener(View.OnClickListener l) {
			mOnButtonClick = l;
		}

		public void setOnLongButtonClickListener(View.OnLongClickListener l) {
			mOnLongButtonClick = l;
		}

		public void setButtonSize(final int top, final int bottom, final int left, final int right) {
			// compute the button and 2nd function row heights that fit the grid height
			int num2ndRows = 0;
			int vGridSpacing;
			int proportionality = 16;
			// Total grid height in pixels available for all rows, their secondary strips and the
			// spacing between rows.
			int height = bottom - top;

			for (int i = 0; i < mNumRows; i++) {
				if (mHas2ndFunction[i]) {
					num2ndRows++;
				}
			}
			// On devices less than JELLY_BEAN (API 16), getVerticalSpacing is not available
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				vGridSpacing = 7;
			} else {
				vGridSpacing = mKeypadGrid.getVerticalSpacing() + 2;
			}
			// Reserves 35 px and the row gaps, then divides by rows plus secondary strips weighted
			// 10/16; e.g. height 1000, 5 rows, 2 strips and spacing 7 give (1000 - 35 - 28) / (5 +
			// 20 / 16) = 937 / 6 = 156.
			mButtonHeight = (height - 35 - ((mNumRows - 1) * (vGridSpacing + 0)))/ (mNumRows + ((num2ndRows * 10) / proportionality));
			
			// Each secondary strip is 10/16 of a button height, so 156 gives 97.
			m2ndRowHeight = mButtonHeight * 10 / proportionality;

			// Integer truncation in the divisor can overshoot; continuing the example, 780 + 194 +
			// 28 = 1002 exceeds 1000, so the height drops to 155 with strip 96, totalling 995.
			while ((mButtonHeight * mNumRows) + (m2ndRowHeight * num2ndRows)
					+ (vGridSpacing * (mNumRows - 1)) > height) {
				mButtonHeight--;
				m2ndRowHeight = mButtonHeight * 10 / proportionality;
			}

			// we are going to size the buttons for the size of the screen,
			// but need to adjust the size so the widest and tallest letters and
			// number(s) can fit on a button
			View buttonLayout = getActivity().getLayoutInflater().inflate(R.layout.button_autotextsize, null);
			ButtonTextAutoSize btn = (ButtonTextAutoSize) buttonLayout.findViewById(R.id.UserButtonButtonView);
			TextViewAutoSize txt = (TextViewAutoSize) buttonLayout.findViewById(R.id.UserButtonTextView);
			btn.setTypeface(mFont);
			// The sample text is sized from a tall capital and a descender, so measured heights
			// cover the tallest label glyphs.
			btn.setText("Ay");
			txt.setTypeface(mFont);
			txt.setText("Ay");
			btn.measure(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			int bh = btn.getMeasuredHeight();
			// A measured minimum can push the sizes above the screen fit computed earlier; each
			// correction keeps the 10/16 ratio between the two regions.
			if (bh > mButtonHeight) {
				mButtonHeight = bh;
				m2ndRowHeight = mButtonHeight * 10 / proportionality;
			}
			txt.measure(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			int th = txt.getMeasuredHeight();
			if (th > m2ndRowHeight) {
				m2ndRowHeight = th;
				mButtonHeight = m2ndRowHeight * proportionality / 10;
			}
			// need to also check the case where the 2nd function text is larger
			// but the button region is not
			// make sure all the text will fit, by growing the region that is
			// smaller in proportion if necessary
			if ((bh + th) > (mButtonHeight + m2ndRowHeight)) {
				mButtonHeight = bh;
				m2ndRowHeight = th;
			}
			// Padding is one twelfth of the button height and column width, and sizeTextFonts
			// applies the same padding when measuring.
			mTopPadding = mButtonHeight / 12;
			mLeftPadding = mColumnWidth / 12;
			// Requires sizeGrid to have run first, since the column width comes from there.
			sizeTextFonts(mButtonHeight, m2ndRowHeight, mColumnWidth);
		}

		// find the largest font sizes at which every primary and
		// 2nd function label fits in its region
		public void sizeTextFonts(final int buttonHeight, final int textHeight, final int width) {

			mButtonFontSize = mMaxFontSize;
			m2ndTextFontSize = mMaxFontSize;

			// Create the text views
			ButtonTextAutoSize buttonTextView = new ButtonTextAutoSize(getActivity());
			TextViewAutoSize textView = new TextViewAutoSize(getActivity());

			buttonTextView.setTypeface(mFont);
			buttonTextView.setMaxTextSize(mMaxFontSize);
			buttonTextView.setPadding( mLeftPadding, mTopPadding, mLeftPadding, mTopPadding );

			textView.setTypeface(mFont);
			textView.setMaxTextSize(mMaxFontSize);

			// Every label is measured at the same region size and the smallest result wins, so all
			// buttons share one font size; EMPTY slots are skipped.
			for (int i = 0; i < mButtonEntries.size(); i++) {
				if (mButtonEntries.get(i).getPrimaryFunction() != KeypadButton.EMPTY.ordinal()) {
					// Labels are measured with their enum text, even for keys whose displayed text
					// is replaced in getView.
					buttonTextView.setText( KeypadButton.values()[ mButtonEntries.get(i).getPrimaryFunction() ].getText());
					float buttonFontSize = buttonTextView.sizeFont( width, buttonHeight );
					if (buttonFontSize < mButtonFontSize) {
						mButtonFontSize = buttonFontSize;
					}
				}
				if (mButtonEntries.get(i).getSecondaryFunction() != KeypadButton.EMPTY
						.ordinal()) {
					textView.setText( KeypadButton.values()[mButtonEntries.get(i).getSecondaryFunction()].getText());
					float textFontSize = textView.sizeFont( width, textHeight );
					if (textFontSize < m2ndTextFontSize) {
						m2ndTextFontSize = textFontSize;
					}
				}
			}
			// the 2nd function text is never larger than the button text
			if (m2ndTextFontSize > mButtonFontSize) {
				m2ndTextFontSize = mButtonFontSize;
			}
		}

		public int getCount() {
			return mButtonEntries.size();
		}

		public Object getItem(int position) {
			return mButtonEntries.get(position);
		}

		public long getItemId(int position) {
			// Every position reports id 0.
			return 0;
		}

		public View getView(int position, View v, ViewGroup g) {

			LayoutInflater li = getActivity().getLayoutInflater();
			UserButton userButton = new UserButton();
			// A fresh layout is inflated on every call; the passed-in view is not reused, so all
			// per-cell state is rebuilt each time.
			View buttonLayout = li.inflate(R.layout.button_autotextsize, g, false);
			KeypadButton func = KeypadButton.values()[mButtonEntries.get(position).getPrimaryFunction()];

			userButton.btn = (ButtonTextAutoSize) buttonLayout.findViewById(R.id.UserButtonButtonView);

			// Unless mShowEmpty is set, EMPTY slots stay in the grid as transparent, unclickable
			// placeholders that hold their position.
			if ( func.equals(KeypadButton.EMPTY) && !(mShowEmpty) ) {	// an empty slot, make it invisible
				
				userButton.btn.setBackgroundColor(Color.TRANSPARENT);
				userButton.btn.setClickable(false);
				userButton.btn.setLongClickable(false);
			
			} else {

				if (func.equals(KeypadButton.EMPTY)) {
					// A shown EMPTY slot is painted in the background colour, and this writes
					// those colours into its shared button entry.
					mButtonEntries.get(position).setStartColor(mCalcEntry.getBackgroundColor());
	                mButtonEntries.get(position).setEndColor(mCalcEntry.getBackgroundColor());
	                mButtonEntries.get(position).setPressedColor(mCalcEntry.getBackgroundColor());
				}

				// setBackground only exists from JELLY_BEAN onward, so older platforms use the
				// older setter.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					userButton.btn.setBackgroundDrawable(mButtonEntries.get(position).getStateListDrawable());
				} else {
					userButton.btn.setBackground(mButtonEntries.get(position).getStateListDrawable());
				}
				userButton.btn.setOnClickListener(mOnButtonClick);
				userButton.btn.setOnLongClickListener(mOnLongButtonClick);

			}
			
			userButton.btn.setHeight(mButtonHeight);
			userButton.btn.setPadding( mLeftPadding, mTopPadding, mLeftPadding, mTopPadding );
			userButton.btn.setTypeface(mFont);
		    userButton.btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mButtonFontSize);
		    userButton.btn.setTextColor(mButtonEntries.get(position).getTextColor());
		    if (func == KeypadButton.TIP_USR) {
				// A tip percentage of 0 shows the USR% placeholder; otherwise the value itself,
				// e.g. 15 becomes 15%.
				if (mUserTipPercent == 0) {
					userButton.btn.setText("USR%");
				} else {
					userButton.btn.setText(Integer.toString(mUserTipPercent) + "%");
				}
			} else if (func == KeypadButton.DECIMAL_SEP) {
				// The decimal key shows the configured separator, which is why setDecimalSeparator
				// rebuilds the grid.
				userButton.btn.setText(String.valueOf(mDecSeparator));
			} else {
				userButton.btn.setText(func.getText());
			}
			
			userButton.fcn2Txt = (TextViewAutoSize) buttonLayout.findViewById(R.id.UserButtonTextView);
			// position / mNumCols gives the row; e.g. with 5 columns position 7 is in row 1, and
			// rows without secondaries hide the strip entirely.
			if (!mHas2ndFunction[position / mNumCols]) {
				userButton.fcn2Txt.setVisibility(View.GONE);
			} else {
				userButton.fcn2Txt.setVisibility(View.VISIBLE);
				userButton.fcn2Txt.setHeight(m2ndRowHeight);
				userButton.fcn2Txt.setTypeface(mFont);
				userButton.fcn2Txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, m2ndTextFontSize);
				userButton.fcn2Txt.setTextColor(m2ndFcnColor);
				if (mButtonEntries.get(position).getSecondaryFunction() == KeypadButton.TIP_USR.ordinal()) {
					if (mUserTipPercent == 0) {
						userButton.fcn2Txt.setText("USR%");
					} else {
						userButton.fcn2Txt.setText(Integer.toString(mUserTipPercent) + "%");
					}
				} else if (mButtonEntries.get(position).getSecondaryFunction() == KeypadButton.DECIMAL_SEP
						.ordinal()) {
					userButton.fcn2Txt.setText(String.valueOf(mDecSeparator));
				} else {
					userButton.fcn2Txt.setText(KeypadButton.values()[mButtonEntries
							.get(position).getSecondaryFunction()].getText());
				}
			} 

			userButton.btn.setHapticFeedbackEnabled(true);
			// The holder is tagged on the button because the click listener receives the button
			// view and reads its position from this tag.
			userButton.btn.setTag(userButton);
			userButton.position = position;
			buttonLayout.setTag(userButton);
			
			return buttonLayout;
		}
	}
}
