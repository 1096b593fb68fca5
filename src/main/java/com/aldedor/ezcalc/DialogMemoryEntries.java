/*
 * Shows a list of ten memory slots and reports the tapped slot to a Handler. In store mode the
 * report carries the value to store; otherwise it carries the slot's current value. setSeparators
 * and setNumBaseMode configure the shared DisplayEntry that formats the rows, so they affect the
 * next showMenu call. Every field is static, so building a new instance replaces the dialog,
 * handler and data that earlier instances used.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public class DialogMemoryEntries {

	private final static Typeface mFont = EZcalcApp.DejaVuSansFont;

	/**
	 * Static, so the last constructed instance's dialog is the one that shows and dismisses.
	 */
	private static AlertDialog mAlert;
	private static Handler mHandler;
	private static Context mContext;
	private static MemoryAdapter mAdapter;

	private static DisplayEntry mOutput;

	/**
	 * Set by each showMenu call; it decides what a tap sends and is also forwarded in the message.
	 */
	private static boolean mStore;
	private static Double mStoreValue;
	private static double[] mMemory;

	private static ListView mListView;

	@SuppressLint("InflateParams")
	public DialogMemoryEntries(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;

		mOutput = new DisplayEntry();

		View dialogView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.dialogview_generic, null);
		mListView = (ListView) dialogView.findViewById(R.id.generic_list);
		mAdapter = new MemoryAdapter();

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		//TODO zzzzz: hard coded padding again
		dialogView.setPadding(20, 0, 20, 0);
		builder.setView(dialogView);
		builder.setTitle(mContext.getString(R.string.Memory_Values) + ":");
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		mAlert = builder.create();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: with store true and storeValue 3.5, tapping row 2 sends index 2, const
				// 3.5 and store true. storeValue must not be null in store mode.
				if (mStore) {
					sendMessage("Memory", position, mStoreValue.doubleValue());
				}
				else {
					sendMessage("Memory", position, mMemory[position]);
				}
				mAlert.dismiss();
			}
		});
	}
	
	public void setSeparators(char decimalSeparator, char groupingSeparator) {
		mOutput.setSeparators(decimalSeparator, groupingSeparator);
	}
	
	public void setNumBaseMode(MathEngine.NumberModes numBaseMode) {
		mOutput.setNumBaseMode(numBaseMode);
	}

	/**
	 * Reads history[0] to history[9], so the array needs at least ten elements. Rows are labelled
	 * "0)" to "9)" in index order. The adapter is set again on each call so the list shows the new
	 * labels. The caller's array is kept by reference for recall taps.
	 */
	public void showMenu(double[] history, boolean store, Double storeValue) {

		String[] list = new String[10];

		mStore = store;
		mStoreValue = storeValue;

		for (int i = 0; i < 10; i++) {
			mOutput.setValue(history[i]);
			list[i] = Integer.toString(i) + ") " + mOutput.getFormattedFullString();
		}

		mAdapter.setList(list);
		mListView.setAdapter(mAdapter);
		mMemory = history;
		mAlert.show();
	}

	/**
	 * Unlike the history list, rows here are neither single-line nor ellipsized.
	 */
	private class MemoryAdapter extends BaseAdapter {
		private String[] data;

		public MemoryAdapter() {
		}

		public void setList(String[] list) {
			data = list;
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
			if (convertView == null) {
				vi = new TextView(mContext);
			}
			TextView value = (TextView) vi;
			value.setTypeface(mFont);
			value.setTextSize(24);
			value.setText(data[position]);
			return vi;
		}
	}

	/**
	 * The bundle holds "status", the slot "index", the value under "const" and the current store
	 * flag.
	 */
	private void sendMessage(String messageString, int index, double value) {
		Bundle bundle = new Bundle();
		bundle.putString("status", messageString);
		bundle.putInt("index", index);

		bundle.putDouble("const", value);
		bundle.putBoolean("store", mStore);
		Message message = new Message();
		message.setData(bundle);
		mHandler.sendMessage(message);
	}
}
