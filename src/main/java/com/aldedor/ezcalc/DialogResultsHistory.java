/*
 * Shows the last ten results as a numbered list and sends the tapped value to a Handler as a
 * "Constant" message. showMenu formats indices 9 down to 0 of the given Stack with the shared
 * DisplayEntry, and the click handler maps each row back to the same index. The fields are static,
 * so a new instance replaces the dialog, handler and history that earlier instances used.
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
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Stack;

@SuppressLint("ViewConstructor")
public class DialogResultsHistory {

	private final static Typeface mFont = EZcalcApp.DejaVuSansFont;

	private static AlertDialog mAlert;
	private static Handler mHandler;
	private static Context mContext;
	private static HistoryAdapter mAdapter;

	private static DisplayEntry mOutput;

	private static ListView mListView;
	/**
	 * Holds the Stack passed to the last showMenu call; taps read values from it by index.
	 */
	private static Stack<Double> mHistory;

	@SuppressLint("InflateParams")
	public DialogResultsHistory(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;

		mOutput = new DisplayEntry();

		View dialogView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.dialogview_generic, null);
		mListView = (ListView) dialogView.findViewById(R.id.generic_list);
		mAdapter = new HistoryAdapter();

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		//TODO zzzzz: hard coded padding again
		dialogView.setPadding(20, 0, 20, 0);
		builder.setView(dialogView);
		builder.setTitle("Results History:");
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
				// Reverses the display order: position 0 maps to history index 9 and position 9 to
				// index 0, matching how showMenu built the rows.
				sendMessage("Constant", mHistory.get(9 - position).doubleValue());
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
	 * Needs at least ten elements, because get(9) is read first. Index i gets the label 10 - i, so
	 * index 9 appears first as "1)" and index 0 last as "10)".
	 */
	public void showMenu(Stack<Double> history) {
		Stack<String> list = new Stack<String>();
		for (int i = 9; i >= 0; i--) {
			mOutput.setValue(history.get(i).doubleValue());
			list.add(Integer.toString(10 - i) + ") " + mOutput.getFormattedFullString());
		}
		mAdapter.setList(list);
		mListView.setAdapter(mAdapter);
		mHistory = history;
		mAlert.show();
	}

	/**
	 * Renders each formatted result as a single-line TextView cut with an ellipsis at the end;
	 * rows are reused when Android passes back a recycled view.
	 */
	private class HistoryAdapter extends BaseAdapter {
		private Stack<String> data;

		public HistoryAdapter() {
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
			value.setSingleLine();
			value.setEllipsize(TextUtils.TruncateAt.END);
			value.setTypeface(mFont);
			value.setTextSize(22);
			value.setText(data.get(position));
			return vi;
		}
	}

	/**
	 * Only the status and the value under "const" are sent; no index is included, unlike the
	 * memory dialog.
	 */
	private void sendMessage(String messageString, double value) {
		Bundle bundle = new Bundle();
		bundle.putString("status", messageString);
		bundle.putDouble("const", value);
		Message message = new Message();
		message.setData(bundle);
		mHandler.sendMessage(message);
	}
}
