/*
 * Shows a popup of conversion categories anchored to a view. For the chosen category it opens a
 * dialog with a grid of conversion buttons and sends the tapped button to a handler. The
 * constructor adds one popup item per category and uses the category constant both as the item id
 * and as the index into the title array. onMenuItemClick maps that id to a title and a
 * KeypadButton array, createConstMenu builds the dialog around them, and a tap passes the button
 * to sendMessage, which wraps it in a Bundle message. The context must be an Activity, because the
 * dialog layout and adapter are built from it.
 */
package com.aldedor.ezcalc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public class MenuConversions extends PopupMenu implements PopupMenu.OnMenuItemClickListener {
	/**
	 * Read once when the class is loaded, and shared by every grid cell this class builds.
	 */
	private static final Typeface mFont = EZcalcApp.DejaVuSansFont;
	private Context mContext;
	private Handler mHandler;
	/**
	 * When true, the Angles category offers ANGLES_LIST with its two extra entries; when false, it
	 * offers the shorter ANGLES_LIST_FREE.
	 */
	private boolean mCalcDisplayMode;
	/**
	 * Indexed by the category constants below, so each title slot matches the menu item id that
	 * uses it.
	 */
	private String[] mTitle;
	/**
	 * Each category id is used as a menu item id, as an index into mTitle and as a switch label,
	 * so the ids must stay distinct and below the length of mTitle.
	 */
	private static final int ANGLES_INT					= 0;
	private static final int MASS_INT					= 1;
	private static final int LENGTH_INT					= 2;
	private static final int VOLUME_INT					= 3;
	private static final int SPEED_INT					= 4;
	private static final int TEMP_INT					= 5;
	private static final int AREA_INT					= 6;
	private static final int FORCE_INT					= 7;
	/**
	 * Entries come in forward and reverse pairs. A list's order is the cell order in the dialog
	 * grid, and the same order maps a tapped position back to its button.
	 */
	private static final KeypadButton[] ANGLES_LIST = {
			KeypadButton.DEG_TO_RAD,	KeypadButton.RAD_TO_DEG,
			KeypadButton.DEG_TO_GRAD,	KeypadButton.GRAD_TO_DEG,
			KeypadButton.RAD_TO_GRAD,	KeypadButton.GRAD_TO_RAD,
			KeypadButton.DEG_TO_HMS,	KeypadButton.HMS_TO_DEG,
	};
	/**
	 * Same as ANGLES_LIST without its final pair, the conversions to and from HMS.
	 */
	private static final KeypadButton[] ANGLES_LIST_FREE = {
			KeypadButton.DEG_TO_RAD,	KeypadButton.RAD_TO_DEG,
			KeypadButton.DEG_TO_GRAD,	KeypadButton.GRAD_TO_DEG,
			KeypadButton.RAD_TO_GRAD,	KeypadButton.GRAD_TO_RAD,
	};
	private static final KeypadButton[] MASS_LIST = {
			KeypadButton.GR_TO_MG,		KeypadButton.MG_TO_GR,
			KeypadButton.OZ_AV_TO_G,	KeypadButton.G_TO_OZ_AV,
			KeypadButton.OZ_TROY_TO_G,	KeypadButton.G_TO_OZ_TROY,
			KeypadButton.LB_AV_TO_KG,	KeypadButton.KG_TO_LB_AV,
			KeypadButton.LB_TROY_TO_KG,	KeypadButton.KG_TO_LB_TROY,
			KeypadButton.SLUG_TO_KG,	KeypadButton.KG_TO_SLUG,
			KeypadButton.TON_LONG_TO_KG,KeypadButton.KG_TO_TON_LONG,
			KeypadButton.TON_SHORT_TO_KG,KeypadButton.KG_TO_TON_SHORT,
	};
	private static final KeypadButton[] LENGTH_LIST = {
			KeypadButton.FT_TO_M,		KeypadButton.M_TO_FT,
			KeypadButton.IN_TO_CM,		KeypadButton.CM_TO_IN,
			KeypadButton.LY_TO_M,		KeypadButton.M_TO_LY,
			KeypadButton.MIL_TO_MM,		KeypadButton.MM_TO_MIL,
			KeypadButton.MILE_TO_KM,	KeypadButton.KM_TO_MILE,
			KeypadButton.NAUT_MILE_TO_M,KeypadButton.M_TO_NAUT_MILE,
			KeypadButton.PARSEC_TO_M,	KeypadButton.M_TO_PARSEC,
			KeypadButton.YD_TO_M,		KeypadButton.M_TO_YD,
	};
	private static final KeypadButton[] VOLUME_LIST = {
			KeypadButton.BUSHEL_TO_L,	KeypadButton.L_TO_BUSHEL,
			KeypadButton.F3_TO_M3,		KeypadButton.M3_TO_F3,
			KeypadButton.CUP_TO_L,		KeypadButton.L_TO_CUP,
			KeypadButton.FL_OZ_US_TO_ML,KeypadButton.ML_TO_FL_OZ_US,
			KeypadButton.GAL_UK_TO_L,	KeypadButton.L_TO_GAL_UK,
			KeypadButton.L_TO_GAL_US,	KeypadButton.GAL_US_TO_L,
			KeypadButton.PINT_US_DRY_TO_L,KeypadButton.L_TO_PINT_US_DRY,
			KeypadButton.PINT_US_LIQ_TO_L,KeypadButton.L_TO_PINT_US_LIQ,
			KeypadButton.TBS_TO_ML,		KeypadButton.ML_TO_TBS,
			KeypadButton.TSP_TO_ML,		KeypadButton.ML_TO_TSP,
	};
	private static final KeypadButton[] SPEED_LIST = {
			KeypadButton.FT_S_TO_M_S,	KeypadButton.M_S_TO_FT_S,
			KeypadButton.MPH_TO_KPH,	KeypadButton.KPH_TO_MPH,
			KeypadButton.KNOT_TO_M_S,	KeypadButton.M_S_TO_KNOT,
	};
	private static final KeypadButton[] TEMPERATURE_LIST = {
			KeypadButton.C_TO_F,		KeypadButton.F_TO_C,
			KeypadButton.C_TO_K,		KeypadButton.K_TO_C,
			KeypadButton.F_TO_R,		KeypadButton.R_TO_F,
			KeypadButton.R_TO_K,		KeypadButton.K_TO_R,
	};
	private static final KeypadButton[] AREA_LIST = {
			KeypadButton.ACRE_TO_M2,	KeypadButton.M2_TO_ACRE,
			KeypadButton.HECTARE_TO_M2,	KeypadButton.M2_TO_HECTARE,
			KeypadButton.SQ_FT_TO_SQ_M,	KeypadButton.SQ_M_TO_SQ_FT,
			KeypadButton.SQ_IN_TO_SQ_CM,KeypadButton.SQ_CM_TO_SQ_IN,
			KeypadButton.SQ_MILE_TO_SQ_KM,KeypadButton.SQ_KM_TO_SQ_MILE,
			KeypadButton.SQ_YARD_TO_SQ_M,KeypadButton.SQ_M_TO_SQ_YARD,
	};
	private static final KeypadButton[] FORCE_LIST = {
			KeypadButton.KGF_TO_N,		KeypadButton.N_TO_KGF,
			KeypadButton.LBF_TO_N,		KeypadButton.N_TO_LBF,
			KeypadButton.CAL_TH_TO_J,	KeypadButton.J_TO_CAL_TH,
			KeypadButton.EV_TO_J,		KeypadButton.J_TO_EV,
			KeypadButton.FT_LBF_TO_J,	KeypadButton.J_TO_FT_LBF,
			KeypadButton.KW_HR_TO_J,	KeypadButton.J_TO_KW_HR,
			KeypadButton.THERM_US_TO_J,	KeypadButton.J_TO_THERM_US,
			KeypadButton.HP_ELEC_TO_W,	KeypadButton.W_TO_HP_ELEC,
	};

	/**
	 * The titles are read before the items are added, because each add call takes its label from
	 * mTitle. The listener is set last and points at this instance, so no separate listener object
	 * is needed.
	 */
	public MenuConversions(Context context,View v,Handler handler, boolean calcDisplayMode){
		super(context, v);
		mContext		= context;
		mHandler		= handler;
		mCalcDisplayMode = calcDisplayMode;

		mTitle = new String[10];
		mTitle[ANGLES_INT]		= mContext.getString(R.string.Angles);
		mTitle[MASS_INT]		= mContext.getString(R.string.Mass);
		mTitle[LENGTH_INT]		= mContext.getString(R.string.Length);
		mTitle[VOLUME_INT]		= mContext.getString(R.string.Volume);
		mTitle[SPEED_INT]		= mContext.getString(R.string.Speed);
		mTitle[TEMP_INT]		= mContext.getString(R.string.Temperature);
		mTitle[AREA_INT]		= mContext.getString(R.string.Area);
		mTitle[FORCE_INT]		= mContext.getString(R.string.Force_Work_Power);

		// Group and order are both 0, so items appear in the order they are added.
		getMenu().add(0, ANGLES_INT, 0, mTitle[ANGLES_INT]);	
		getMenu().add(0, MASS_INT, 0, mTitle[MASS_INT]);
		getMenu().add(0, LENGTH_INT, 0, mTitle[LENGTH_INT]);		
		getMenu().add(0, VOLUME_INT, 0, mTitle[VOLUME_INT]);
		getMenu().add(0, SPEED_INT, 0, mTitle[SPEED_INT]);	
		getMenu().add(0, TEMP_INT, 0, mTitle[TEMP_INT]);
		getMenu().add(0, AREA_INT, 0, mTitle[AREA_INT]);
		getMenu().add(0, FORCE_INT, 0, mTitle[FORCE_INT]);
		
		setOnMenuItemClickListener(this);
	}
	
	// show the menu
	public void showMenu() {
		show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Ids not listed fall through to default and do nothing. Only the ids added in the
		// constructor can arrive here.
		switch (item.getItemId()) {
		case ANGLES_INT:
			if (mCalcDisplayMode) {
				createConstMenu( mTitle[ANGLES_INT], ANGLES_LIST);
			} else {
				createConstMenu( mTitle[ANGLES_INT], ANGLES_LIST_FREE);
			}
			break;
		case MASS_INT:
			createConstMenu( mTitle[MASS_INT], MASS_LIST);
			break;
		case LENGTH_INT:
			createConstMenu( mTitle[LENGTH_INT], LENGTH_LIST);
			break;
		case VOLUME_INT:
			createConstMenu( mTitle[VOLUME_INT], VOLUME_LIST);
			break;
		case SPEED_INT:
			createConstMenu( mTitle[SPEED_INT], SPEED_LIST);
			break;
		case TEMP_INT:
			createConstMenu( mTitle[TEMP_INT], TEMPERATURE_LIST);
			break;
		case AREA_INT:
			createConstMenu( mTitle[AREA_INT], AREA_LIST);
			break;
		case FORCE_INT:
			createConstMenu( mTitle[FORCE_INT], FORCE_LIST);
			break;
		default:
			break;
		}
		// Returns false in every case, including when a dialog was opened.
		return false;
	}
	
	// Create a list of conversions in an AlertDialog
	private void createConstMenu( String title, final KeypadButton[] list) {
		// Casts the context to Activity to get its inflater. If this menu was built with a
		// non-Activity context, choosing a category throws ClassCastException here.
		View dialogView		= ((Activity) mContext).getLayoutInflater().inflate(R.layout.menu_conversions, null);
		final GridView listView	= (GridView) dialogView.findViewById(R.id.constants_list);
		// The adapter holds the same array that the click listener indexes, so grid position p
		// always refers to list[p].
		ConversionsAdapter adapter	= new ConversionsAdapter((Activity) mContext, list);
		listView.setAdapter(adapter);

		AlertDialog.Builder builder	= new AlertDialog.Builder(mContext);
		builder.setView(dialogView);
		// For example, the Speed category produces the Speed title, a space, then the Conversions
		// string.
		builder.setTitle( title + " " + mContext.getString(R.string.Conversions));
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		// The dialog is created before the grid listener is attached, because the listener needs
		// this reference to dismiss it after a pick.
		final AlertDialog alert = builder.create();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent, View view, int position, long id) {
				// Position indexes the list directly: in SPEED_LIST the third cell, position 2,
				// sends MPH_TO_KPH. The message is sent before the dialog is dismissed.
				sendMessage("Conversion", list[position]);
				alert.dismiss();
			}
		});

		alert.show();
	}

	// send a message
	private void sendMessage(final String what, final KeypadButton button) {
		// The receiving handler must read the keys status and keypadButton. putSerializable
		// requires KeypadButton to be Serializable, so the button itself travels in the bundle,
		// not its text.
		Bundle bundle = new Bundle();
		bundle.putString("status", what);
		bundle.putSerializable("keypadButton", button);
		// The message's what field stays 0, so receivers tell message kinds apart only by the
		// status string.
		Message msg = new Message();
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Backs the grid with one cell per entry of data. getItem and getItemId both return the
	 * position rather than the button, so callers index data themselves.
	 */
	private class ConversionsAdapter extends BaseAdapter {
		private Activity activity;
		private KeypadButton[] data;
		private LayoutInflater inflater = null;

		public ConversionsAdapter(Activity activity, KeypadButton[] d) {
			super();
			this.activity = activity;
			this.data = d;
			this.inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// A recycled cell is reused as it is and only relabelled below, so every call, new or
			// reused, sets the font and text for the current position.
			if (convertView == null)
				vi = inflater.inflate(R.layout.item_menu_conversions, null);

			TextView name = (TextView) vi.findViewById(R.id.conversion_name);
			name.setTypeface(mFont);
			name.setText(data[position].getText());
			return vi;
		}
	}
}
