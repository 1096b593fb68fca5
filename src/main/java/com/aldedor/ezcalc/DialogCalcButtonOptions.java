/*
 * Shows an editing dialog for one calculator button. It works on a copy of the ButtonEntry given
 * to showDialog, and sends the result to the caller's Handler only when Save is pressed. Each row
 * in the option list opens its own sub-dialog: the shared color picker, a shape chooser, a
 * button-number picker for copying another button's style, or the function menu. The function menu
 * calls back through OnSelected. All sub-dialogs write into mNewButtonEntry, so showDialog must
 * run before any row is tapped.
 */
package com.aldedor.ezcalc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldedor.ezcalc.colorpicker.ColorPickerDialog;
import com.aldedor.ezcalc.data.ButtonEntry;

import java.util.Stack;

@SuppressLint("ViewConstructor")
public class DialogCalcButtonOptions extends AlertDialog.Builder implements DialogButtonFunctions.OnSelectedListener {

	private static final boolean mCalcDisplayMode = false;
	private final static Typeface mFont = EZcalcApp.DejaVuSansFont;

	/**
	 * Each option holds a string resource ID. The click handler matches a tapped row by comparing
	 * its text with getText(), so rows must be built from these same texts.
	 */
	public static enum DialogCalcOptions {
		FCN1_DEF(R.string.Primary_fcn), FCN2_DEF(R.string.Secondary_fcn),
		BTN_SHAPE(R.string.Button_shape),
		BTN_START_COLOR(R.string.Button_start_color), BTN_END_COLOR(R.string.Button_end_color),
		BTN_TXT_COLOR(R.string.Button_text_color), BTN_OUTLINE_COLOR(R.string.Button_outline_color),
		BTN_COLOR_COPY(R.string.Button_copy_button), BTN_CLEAR_BUTTON(R.string.Button_clear_button),
		BTN_DEFAULT_COLORS(R.string.Button_default_colors), INVALID(R.string.Invalid);

		int mResourceID;

		// constructor for translated button
		private DialogCalcOptions(int resourceID) {
			mResourceID = resourceID;
		}

		/**
		 * Looks up the string through the application context on every call, so the label follows
		 * the current locale.
		 */
		public String getText() {
			return EZcalcApp.getContext().getString(mResourceID);
		}
	}

	/**
	 * Built once in the constructor and shown again on every showDialog call.
	 */
	private AlertDialog mAlert;
	private Handler mHandler;
	private Context mContext;
	private UserButtonAdapter mAdapter;

	/**
	 * Working copy that every sub-dialog edits; it is compared with mOrigButtonEntry when Save is
	 * pressed.
	 */
	private ButtonEntry mNewButtonEntry;
	private ButtonEntry mOrigButtonEntry;

	/**
	 * Sets the upper bound of the copy-from-button number picker.
	 */
	private int mNumButtons;
	/**
	 * Holds the ordinal of the DialogCalcOptions color that the shared color picker is editing. It
	 * must be set before the picker is shown, because onColorChanged branches on it.
	 */
	private int mColorSelection;
	/**
	 * Remembers the last button number picked for copying; the picker opens on it next time,
	 * starting at 1.
	 */
	private int mCopyButton = 1;
	/**
	 * Row labels in the same order as the dialogList passed to the constructor; the adapter holds
	 * this same Stack.
	 */
	private Stack<String> mList = new Stack<String>();
	private CalcGridFragment mFragment;
	private ListView mListView;
	private DialogButtonFunctions mFunctionsMenu;
	private ColorPickerDialog mColorPickerDialog;
	/**
	 * A pending request to restore default colors. It is set only by the Default colors row and is
	 * acted on at Save.
	 */
	private boolean mButtonDefaultColors = false;

	@SuppressLint("InflateParams")
	public DialogCalcButtonOptions(Context context, CalcGridFragment fragment, Handler handler, DialogCalcOptions[] dialogList) {
		super(context);
		mContext = context;
		mFragment = fragment;
		mHandler = handler;

		View dialogView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.dialogview_generic, null);
		//TODO zzzzz: hard coded padding for dialog
		dialogView.setPadding(20, 0, 20, 0);
		setView(dialogView);
		setIcon(R.drawable.ic_action_settings);
		setTitle("Button Configuration");
		setPositiveButton(mContext.getString(R.string.Save), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// Differing entries send "Button Data", or "Button Default Colors" if defaults
				// were requested. Equal entries send nothing unless defaults were requested, so a
				// defaults request is still sent even when nothing else changed. Both branches
				// that send defaults clear the flag.
				if (!mNewButtonEntry.equals(mOrigButtonEntry)) {
					if (!mButtonDefaultColors) {
						sendMessage("Button Data", mNewButtonEntry);
					}
					else {
						mButtonDefaultColors = false;
						sendMessage("Button Default Colors", mNewButtonEntry);
					}
				}
				else {
					if (mButtonDefaultColors) {
						mButtonDefaultColors = false;
						sendMessage("Button Default Colors", mNewButtonEntry);
					}
				}
			}
		});
		setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		// The dialog is created here from dialogView; the list setup below still takes effect
		// because it changes views inside that same dialogView.
		mAlert = create();

		mFunctionsMenu = new DialogButtonFunctions(context);
		mFunctionsMenu.setOnSelectedListener(this);

		mColorPickerDialog = new ColorPickerDialog(mContext, Color.BLACK);
		// One picker serves all four color options; mColorSelection decides which field of the
		// working entry receives the chosen color.
		mColorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				if (mColorSelection == DialogCalcOptions.BTN_START_COLOR.ordinal()) {
					// The OR forces full opacity, so a picked 0x00336699 is stored as 0xFF336699.
					mNewButtonEntry.setStartColor(0xFF000000 | color);
				}
				else if (mColorSelection == DialogCalcOptions.BTN_END_COLOR.ordinal()) {
					mNewButtonEntry.setEndColor(0xFF000000 | color);
				}
				else if (mColorSelection == DialogCalcOptions.BTN_TXT_COLOR.ordinal()) {
					mNewButtonEntry.setTextColor(0xFF000000 | color);
				}
				else if (mColorSelection == DialogCalcOptions.BTN_OUTLINE_COLOR.ordinal()) {
					mNewButtonEntry.setOutlineColor(0xFF000000 | color);
				}
			}
		});
		mColorPickerDialog.setHexValueEnabled(true);

		// Only the options passed in appear as rows, in the order given.
		for (int i = 0; i < dialogList.length; i++) {
			mList.add(dialogList[i].getText());
		}

		mListView = (ListView) dialogView.findViewById(R.id.generic_list);
		mAdapter = new UserButtonAdapter();
		mAdapter.setList(mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CharSequence title = mList.get(position);
				// Picking a color or copying cancels a pending default-colors request. Clear,
				// shape and function edits leave it set.
				if (title.equals(DialogCalcOptions.BTN_CLEAR_BUTTON.getText())) {
					mNewButtonEntry.clearButton();
				}
				else if (title.equals(DialogCalcOptions.BTN_DEFAULT_COLORS.getText())) {
					// Nothing changes in the entry yet; Save sends the default-colors message
					// instead.
					mButtonDefaultColors = true;
				}
				else if (title.equals(DialogCalcOptions.BTN_COLOR_COPY.getText())) {
					mButtonDefaultColors = false;
					buttonCopyPicker();
				}
				else if (title.equals(DialogCalcOptions.BTN_END_COLOR.getText())) {
					mButtonDefaultColors = false;
					mColorSelection = DialogCalcOptions.BTN_END_COLOR.ordinal();
					mColorPickerDialog.setInitialColor(mNewButtonEntry.getEndColor());
					// Unlike the other color rows, this one passes the current start color to
					// show().
					mColorPickerDialog.show(mNewButtonEntry.getStartColor());
				}
				else if (title.equals(DialogCalcOptions.BTN_OUTLINE_COLOR.getText())) {
					mButtonDefaultColors = false;
					mColorSelection = DialogCalcOptions.BTN_OUTLINE_COLOR.ordinal();
					mColorPickerDialog.setInitialColor(mNewButtonEntry.getOutlineColor());
					mColorPickerDialog.show();
				}
				else if (title.equals(DialogCalcOptions.BTN_SHAPE.getText())) {
					buttonShapePicker();
				}
				else if (title.equals(DialogCalcOptions.BTN_START_COLOR.getText())) {
					mButtonDefaultColors = false;
					mColorSelection = DialogCalcOptions.BTN_START_COLOR.ordinal();
					mColorPickerDialog.setInitialColor(mNewButtonEntry.getStartColor());
					mColorPickerDialog.show();
				}
				else if (title.equals(DialogCalcOptions.BTN_TXT_COLOR.getText())) {
					mButtonDefaultColors = false;
					mColorSelection = DialogCalcOptions.BTN_TXT_COLOR.ordinal();
					mColorPickerDialog.setInitialColor(mNewButtonEntry.getTextColor());
					mColorPickerDialog.show();
				}
				else if (title.equals(DialogCalcOptions.FCN1_DEF.getText())) {
					// The boolean tells DialogButtonFunctions whether the primary (true) or the
					// secondary (false) function is being chosen; it comes back as "isPrimary" in
					// OnSelected.
					mFunctionsMenu.showDialog(true);
				}
				else if (title.equals(DialogCalcOptions.FCN2_DEF.getText())) {
					mFunctionsMenu.showDialog(false);
				}
			}
		});

	}

	/**
	 * Keeps the original for comparison and edits a copy made with ButtonEntry's copy constructor.
	 * Leaving without Save therefore never sends anything. It also resets the default-colors flag
	 * from any earlier session.
	 */
	public void showDialog(ButtonEntry buttonEntry, int numButtons) {
		mOrigButtonEntry = buttonEntry;
		mNewButtonEntry = new ButtonEntry(buttonEntry);
		mNumButtons = numButtons;
		mButtonDefaultColors = false;
		mAlert.show();
	}

	/**
	 * Renders each label as a single-line TextView cut with an ellipsis at the end; the data is
	 * the caller's Stack, held by reference.
	 */
	private class UserButtonAdapter extends BaseAdapter {
		private Stack<String> data;

		public UserButtonAdapter() {
		}

		public void setList(Stack<String> list) {
			data = list;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; click handling reads labels from mList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// Reuses a recycled row, which is always a TextView created here, so the cast below
			// holds.
			if (convertView == null) {
				vi = new TextView(mContext);
			}
			TextView value = (TextView) vi;
			value.setSingleLine();
			value.setEllipsize(TextUtils.TruncateAt.END);
			value.setTypeface(mFont);
			value.setTextSize(22);
			value.setText(data.get(position));
			return vi;
		}
	}

	@SuppressLint("InflateParams")
	private void buttonCopyPicker() {

		final LayoutInflater factory = ((Activity) mContext).getLayoutInflater();
		final View numberPickerView = factory.inflate(R.layout.dialog_rowscolumnspicker, null);
		final NumberPicker numButtonPicker = (NumberPicker) numberPickerView.findViewById(R.id.rowsColumnsPicker);
		// Buttons are numbered from 1 to mNumButtons, and that number is passed directly to
		// mFragment.getButton.
		numButtonPicker.setMinValue(1);
		numButtonPicker.setMaxValue(mNumButtons);
		numButtonPicker.setValue(mCopyButton);
		numButtonPicker.setEnabled(true);
		numButtonPicker.setWrapSelectorWheel(false);
		numButtonPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(numberPickerView);
		builder.setIcon(R.drawable.ic_action_settings);
		builder.setTitle(mContext.getString(R.string.copy_from_button) + ":");
		builder.setPositiveButton(mContext.getString(R.string.Save), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				int buttonNumber = numButtonPicker.getValue();
				// Stored only on Save, so cancelling keeps the previous starting number.
				mCopyButton = buttonNumber;
				UserGridButton userButtonEntry = mFragment.getButton(buttonNumber);
				// Copies the four colors and the shape only; the primary and secondary functions
				// of the working entry stay as they are.
				mNewButtonEntry.setStartColor(userButtonEntry.getStartColor());
				mNewButtonEntry.setEndColor(userButtonEntry.getEndColor());
				mNewButtonEntry.setTextColor(userButtonEntry.getTextColor());
				mNewButtonEntry.setOutlineColor(userButtonEntry.getOutlineColor());
				mNewButtonEntry.setShape(userButtonEntry.getShape());
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(mContext.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@SuppressLint("InflateParams")
	private void buttonShapePicker() {

		final LayoutInflater factory = ((Activity) mContext).getLayoutInflater();
		final View radioGroupView = factory.inflate(R.layout.dialog_shape, null);
		final RadioGroup radioGroup = (RadioGroup) radioGroupView.findViewById(R.id.dialog_shape_radio_group);

		// Shape 1 shows oval; any other stored value shows rectangle checked.
		if (mNewButtonEntry.getShape() == 1) {
			radioGroup.check(R.id.shape_oval);
		}
		else {
			radioGroup.check(R.id.shape_rectangle);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(radioGroupView);
		builder.setIcon(R.drawable.ic_action_settings);
		builder.setTitle(mContext.getString(R.string.Button_shape) + ":");
		builder.setPositiveButton(mContext.getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				int oldShape = mNewButtonEntry.getShape();
				int newShape;

				// 0 = rectangle, 1 = oval
				switch (radioGroup.getCheckedRadioButtonId()) {
					case R.id.shape_rectangle:
						newShape = 0;
						break;
					case R.id.shape_oval:
						newShape = 1;
						break;
					default:
						newShape = 0;
						break;
				}
				if (newShape != oldShape) {
					mNewButtonEntry.setShape(newShape);
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(mContext.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Packs the status text and the entry into a Message's data Bundle under the keys "status" and
	 * "buttonEntry" for the caller's Handler.
	 */
	private void sendMessage(String messageString, ButtonEntry buttonEntry) {
		Bundle bundle = new Bundle();
		bundle.putString("status", messageString);
		bundle.putParcelable("buttonEntry", buttonEntry);
		Message message = new Message();
		message.setData(bundle);
		mHandler.sendMessage(message);
	}

	@Override
	public void OnSelected(Bundle bundle) {
		// Only "Button Fcn" results are handled. The chosen KeypadButton is stored by ordinal, in
		// the primary or secondary slot according to "isPrimary".
		if (bundle.getString("status").contentEquals("Button Fcn")) {
			KeypadButton newButton = (KeypadButton) bundle.getSerializable("keypadButton");
			if (bundle.getBoolean("isPrimary")) {
				mNewButtonEntry.setPrimaryFunction(newButton.ordinal());
			}
			else {
				mNewButtonEntry.setSecondaryFunction(newButton.ordinal());
			}
		}
	}
}
