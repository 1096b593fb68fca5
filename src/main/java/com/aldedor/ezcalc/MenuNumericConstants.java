/*
 * Shows a popup of physical-constant categories anchored to a view. For the chosen category it
 * opens a dialog listing each constant's name and formatted value, and sends the numeric value of
 * the tapped one to a handler. The constructor stores the context, handler and titles and adds one
 * popup item per category, whose id also indexes mTitle. onMenuItemClick picks a title and a
 * NumericConstantValues array, createConstMenu binds that array to a list dialog, and sendMessage
 * wraps the chosen double in a Bundle message. The nested enum holds each constant's display text,
 * name and value; one constant can sit in several category arrays.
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
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public class MenuNumericConstants extends PopupMenu implements PopupMenu.OnMenuItemClickListener {
	private static final Typeface mFont = EZcalcApp.DejaVuSansFont;
	/**
	 * These three fields are static and shared by every instance, so each construction replaces
	 * the context, handler and titles that all existing menus use.
	 */
	private static Context mContext;
	private static Handler mHandler;
	private static String[] mTitle;
	/**
	 * Category ids double as menu item ids and as mTitle indices, so they must stay distinct.
	 */
	private static final int FREQUENTLY_USED_INT 	= 0;
	private static final int UNIVERSAL_INT 			= 1;
	private static final int ELECTROMAGNETIC_INT 	= 2;
	private static final int ATOMIC_AND_NUCLEAR_INT = 3;
	private static final int PHYSICO_CHEMICAL_INT 	= 4;
	/**
	 * A constant can appear in more than one array, and FREQUENTLY_USED repeats entries from the
	 * other categories. Array order is the row order in the dialog, and the same order maps a
	 * tapped row back to its constant.
	 */
	private static final NumericConstantValues[] FREQUENTLY_USED = {
		NumericConstantValues.SPEED_OF_LIGHT, 		NumericConstantValues.ATOMIC_MASS_CONST,
		NumericConstantValues.AVOGADROS_CONSTANT, 	NumericConstantValues.BOLTZMANN_CONSTANT,
		NumericConstantValues.ELECTRIC_CONSTANT, 	NumericConstantValues.ELECTRON_MASS,
		NumericConstantValues.MAGNETIC_CONSTANT,	NumericConstantValues.PLANCK_CONSTANT,
		NumericConstantValues.PROTON_MASS, 			NumericConstantValues.NEWTONIAN_GRAV,
	};
	private static final NumericConstantValues[] UNIVERSAL = {
		NumericConstantValues.ELECTRIC_CONSTANT,	NumericConstantValues.MAGNETIC_CONSTANT,
		NumericConstantValues.NEWTONIAN_GRAV, 		NumericConstantValues.PLANCK_CONSTANT,
		NumericConstantValues.PLANCK_MASS, 			NumericConstantValues.PLANCK_LENGTH,	
		NumericConstantValues.PLANCK_TEMP, 			NumericConstantValues.PLANCK_TIME,
		NumericConstantValues.SPEED_OF_LIGHT,
	};
	private static final NumericConstantValues[] ELECTROMAGNETIC = {
		NumericConstantValues.CONDUCTANCE_QUANTUM, 	NumericConstantValues.ELEMENTARY_CHARGE,
		NumericConstantValues.JOSEPHSON_CONSTANT, 	NumericConstantValues.MAGNETIC_FLUX_QUANTUM,
	};
	private static final NumericConstantValues[] ATOMIC_AND_NUCLEAR = {
		NumericConstantValues.BOHR_RADIUS, 				NumericConstantValues.CLASSICAL_ELECTRON_RADIUS,
		NumericConstantValues.ELECTRON_MASS, 			NumericConstantValues.NEUTRON_MASS,
		NumericConstantValues.PROTON_MASS, 				NumericConstantValues.RYDBERG_CONSTANT,
	};
	private static final NumericConstantValues[] PHYSICO_CHEMICAL = {
		NumericConstantValues.ATOMIC_MASS_CONST, 		NumericConstantValues.AVOGADROS_CONSTANT, 
		NumericConstantValues.BOLTZMANN_CONSTANT, 		NumericConstantValues.FARADAY_CONSTANT,
		NumericConstantValues.MOLAR_GAS_CONSTANT, 		NumericConstantValues.MOLAR_PLANCK_CONSTANT,
		NumericConstantValues.STEFAN_BOLTZMANN_CONSTANT,
	};

	/**
	 * Titles are loaded first because each add call reads its label from mTitle. The popup then
	 * reports its clicks to this same object.
	 */
	public MenuNumericConstants(Context context,View v,Handler handler){
		super(context, v);
		mContext=context;
		mHandler=handler;

		mTitle = new String[10];
		mTitle[FREQUENTLY_USED_INT]=mContext.getString(R.string.Frequently_Used);
		mTitle[UNIVERSAL_INT]=mContext.getString(R.string.Universal);
		mTitle[ELECTROMAGNETIC_INT]=mContext.getString(R.string.Electromagnetic);
		mTitle[ATOMIC_AND_NUCLEAR_INT]=mContext.getString(R.string.Atomic_and_Nuclear);
		mTitle[PHYSICO_CHEMICAL_INT]=mContext.getString(R.string.Physio_Chemical);

		getMenu().add(0, FREQUENTLY_USED_INT, 0, mTitle[FREQUENTLY_USED_INT]);	
		getMenu().add(0, UNIVERSAL_INT, 0, mTitle[UNIVERSAL_INT]);
		getMenu().add(0, ELECTROMAGNETIC_INT, 0, mTitle[ELECTROMAGNETIC_INT]);
		getMenu().add(0, ATOMIC_AND_NUCLEAR_INT, 0, mTitle[ATOMIC_AND_NUCLEAR_INT]);
		getMenu().add(0, PHYSICO_CHEMICAL_INT, 0, mTitle[PHYSICO_CHEMICAL_INT]);
		
		setOnMenuItemClickListener(this);
	}
	
	// show the menu
	public void showMenu() {
		show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Unknown ids reach default and open nothing; the method returns false in every case.
		switch (item.getItemId()) {
		case FREQUENTLY_USED_INT:
			createConstMenu( mTitle[FREQUENTLY_USED_INT], FREQUENTLY_USED);
			break;
		case UNIVERSAL_INT:
			createConstMenu( mTitle[UNIVERSAL_INT], UNIVERSAL);
			break;
		case ELECTROMAGNETIC_INT:
			createConstMenu( mTitle[ELECTROMAGNETIC_INT], ELECTROMAGNETIC);
			break;
		case ATOMIC_AND_NUCLEAR_INT:
			createConstMenu( mTitle[ATOMIC_AND_NUCLEAR_INT], ATOMIC_AND_NUCLEAR);
			break;
		case PHYSICO_CHEMICAL_INT:
			createConstMenu( mTitle[PHYSICO_CHEMICAL_INT], PHYSICO_CHEMICAL);
			break;
		default:
			break;
		}
		return false;
	}
	
	// Create a list of constants in an AlertDialog
	private void createConstMenu( String title, final NumericConstantValues[] list) {
		// The stored context must be an Activity; otherwise this cast throws when a category is
		// chosen.
		View dialogView		= ((Activity) mContext).getLayoutInflater().inflate(R.layout.dialogview_generic, null);
		final ListView listView	= (ListView) dialogView.findViewById(R.id.generic_list);
		ConstantsAdapter adapter	= new ConstantsAdapter((Activity) mContext, list);
		listView.setAdapter(adapter);

		AlertDialog.Builder builder	= new AlertDialog.Builder(mContext);
		builder.setView(dialogView);
		// The title is the category name followed by a colon, for example the Universal string
		// plus a colon.
		builder.setTitle( title + ":");
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		// Created before the row listener is attached, because that listener dismisses this dialog
		// after sending.
		final AlertDialog alert = builder.create();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent, View view, int position, long id) {
				// Only the double is sent, not the display text. getValue returns a Double that is
				// unboxed here; the enum constructor always stores a value, so it is never null.
				sendMessage("Constant", list[position].getValue());
				alert.dismiss();
			}
		});

		alert.show();
	}

	// send a constant to the handler
	private void sendMessage(final String what, final double val) {
		// Receivers read status, here Constant, and the double under the key const. The message's
		// what field stays 0.
		Bundle bundle = new Bundle();
		bundle.putString("status", what);
		bundle.putDouble("const", val);
		Message msg = new Message();
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Backs the list with one row per constant. getItem and getItemId return the position, and
	 * each row reads its name and text from data by that position.
	 */
	private class ConstantsAdapter extends BaseAdapter {
		private Activity activity;
		private NumericConstantValues[] data;
		private LayoutInflater inflater = null;

		public ConstantsAdapter(Activity activity, NumericConstantValues[] d) {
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
			// Reused rows are not re-inflated, so the font, colors and both texts are set on every
			// call to overwrite whatever the row showed before.
			if (convertView == null)
				vi = inflater.inflate(R.layout.item_menu_numericconstants, null);

			TextView name = (TextView) vi.findViewById(R.id.constant_name);
			TextView value = (TextView) vi.findViewById(R.id.constant_value);
			name.setTypeface(mFont);
			// Colors are looked up through the static mContext, so they come from whichever
			// context built the latest menu.
			name.setTextColor(mContext.getResources().getColor(R.color.pale_turquoise));
			name.setText(data[position].getName());
			value.setTypeface(mFont);
			value.setTextColor(mContext.getResources().getColor(R.color.white));
			value.setText(data[position].getTextValue());
			return vi;
		}
	}
	
	/**
	 * Each constant pairs formatted display text, a name shown in the list, and the value sent
	 * when it is tapped. The constructor takes them in the order text, name, value, which differs
	 * from the order in which the row shows them.
	 */
	private enum NumericConstantValues {
		SPEED_OF_LIGHT ( "299 792 458 m s\u207b\u00b9", "Speed of Light in Vacuum", 299792458.0 ),
		ATOMIC_MASS_CONST ( "1.660 538 921 x 10\u207b\u00b2\u2077 kg", "Atomic Mass Constant", 1.660538921e-27 ),
		AVOGADROS_CONSTANT ( "6.022 141 29 x 10\u00b2\u00b3 mol\u207b\u00b9", "Avogadro's Constant", 6.02214129e+23 ),
		BOLTZMANN_CONSTANT ( "1.380 648 8 x 10\u207b\u00b2\u00b3 J K\u207b\u00b9", "Boltzmann Constant", 1.3806488e-23 ),
		ELECTRIC_CONSTANT ( "8.854 187 817 x 10\u207b\u00b9\u00b2 F m\u207b\u00b9", "Electric Constant", 8.854187817e-12 ), // farads per meter, permittivity
		ELECTRON_MASS ( "9.109 382 91 x 10\u207b\u00b3\u00b9 kg", "Electron Mass", 9.10938291e-31 ),
		/**
		 * The display text and the double are stored separately, so changing one does not update
		 * the other. Here the text's mantissa 12.566 370 614 and the stored 1.2566370614e-6 differ
		 * by a power of ten, and the text's exponent accounts for the difference; BOHR_RADIUS
		 * shows the same pattern with 0.529 177 210 92 against 5.2917721092e-11.
		 */
		MAGNETIC_CONSTANT ( "12.566 370 614 x 10\u207b\u2077 N A\u207b\u00b2", "Magnetic Constant", 1.2566370614e-6 ), // newtons per ampere squared, permeability
		PLANCK_CONSTANT ( "6.626 069 57 x 10\u207b\u00b3\u2074 J s", "Planck Constant", 6.62606957e-34 ), // joule seconds
		PROTON_MASS ( "1.672 621 777 x 10\u207b\u00b2\u2077 kg", "Proton Mass", 1.672621777e-27 ),
		NEWTONIAN_GRAV( "6.673 84 x 10\u207b\u00b9\u00b9 m\u00b3 kg\u207b\u00b9 s\u207b\u00b2", "Newtonian Constant of Gravitation", 6.67384e-11 ),
		
		// Universal
		PLANCK_MASS( "2.176 51 x 10\u207b\u2078 kg", "Planck Mass", 2.17651e-8 ),
		PLANCK_LENGTH( "1.616 199 x 10\u207b\u00b3\u2075 m", "Planck Length", 1.616199e-35 ),
		PLANCK_TEMP( "1.416 833 x 10\u00b3\u00b2 K", "Planck Temperature", 1.416833e+32 ),
		PLANCK_TIME( "5.391 06 x 10\u207b\u2074\u2074 s", "PLanck Time", 5.39106e-44 ),
		
		// Electromagnetic
		CONDUCTANCE_QUANTUM( "7.748 091 7346 x 10\u207b\u2075 S", "Conductance Quantum", 7.7480917346e-5 ), //siemens
		ELEMENTARY_CHARGE ( "1.602 176 565 x 10\u207b\u00b9\u2079 C", "Elementary Charge", 1.602176565e-19 ), // coulombs
		JOSEPHSON_CONSTANT( "483 597.870 x 10\u2079 Hz V\u207b\u00b9", "Josephson Constant", 483597.870e9 ), //hertz per volt
		MAGNETIC_FLUX_QUANTUM( "2.067 833 758 x 10\u207b\u00b9\u2075 Wb", "Magnetic Flux Quantum", 2.067833758e-15 ), //weber
		
		// Atomic and Nuclear
		NEUTRON_MASS( "1.674 927 351 x 10\u207b\u00b2\u2077 kg", "Neutron Mass", 1.674927351e-27 ),
		BOHR_RADIUS( "0.529 177 210 92 x 10\u207b\u00b9\u2070 m", "Bohr Radius", 5.2917721092e-11 ),
		CLASSICAL_ELECTRON_RADIUS( "2.817 940 3267 x 10\u207b\u00b9\u2075 m", "Classical Electron Radius", 2.8179403267e-15 ),
		RYDBERG_CONSTANT( "10 973 731.568 539 m\u207b\u00b9", "Rydberg Constant", 10973731.568539 ),
		
		// Physico-Chemical
		FARADAY_CONSTANT( "96 485.3365 C mol\u207b\u00b9", "Faraday Constant", 96485.3365 ), // coulombs per mole
		MOLAR_GAS_CONSTANT( "8.314 4621 J mol\u207b\u00b9 K\u207b\u00b9", "Molar Gas Constant", 8.3144621 ), // joules per mole kelvin
		MOLAR_PLANCK_CONSTANT( "3.990 312 7176 x 10\u207b\u00b9\u2070 J s mol\u207b\u00b9", "Molar Planck Constant", 3.9903127176e-10 ),
		STEFAN_BOLTZMANN_CONSTANT( "5.670 373 x 10\u207b\u2078 W m\u207b\u00b2 K\u207b\u2074", "Stefa-Boltzmann Constant", 5.670373e-8 ), // watts per meter squared kelvin to the fourth
		
		DUMMY("", "", 0);
	
		String mTextValue;
		String mName;
		/**
		 * Boxed Double; getValue hands out this object and callers unbox it.
		 */
		Double mValue;
		
		NumericConstantValues(final String t, final String s, final double d) {
			mTextValue = t;
			mName = s;
			mValue = d;
		}
		
		public String getTextValue() { return mTextValue; }
		public String getName() { return mName; }
		public Double getValue() { return mValue; }
	}
}
