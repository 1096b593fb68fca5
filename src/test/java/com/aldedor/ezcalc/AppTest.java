package com.aldedor.ezcalc;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/** Drives the app as a user does: start, taps on keys, menus and dialogs, restart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	protected ActivityController<EZcalcActivity> controller;
	protected EZcalcActivity activity;

	/** Launches the activity as the launcher does. */
	protected EZcalcActivity launch() {
		controller = Robolectric.buildActivity(EZcalcActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** Launches and accepts the EULA, as a user does on the first start. */
	protected EZcalcActivity start() {
		launch();
		clickDialogButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		return activity;
	}

	/** The activity stops and a new one starts in the same process. */
	protected EZcalcActivity restart() {
		controller.pause().stop().destroy();
		return launch();
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Every key of the shown keypad, in grid order. */
	protected List<Button> keys() {
		List<Button> keys = new ArrayList<Button>();
		collectKeys(activity.findViewById(R.id.calcFragment), keys);
		return keys;
	}

	private static void collectKeys(View view, List<Button> keys) {
		if (view instanceof ButtonTextAutoSize) {
			keys.add((Button) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectKeys(((ViewGroup) view).getChildAt(i), keys);
			}
		}
	}

	protected Button key(String label) {
		for (Button key : keys()) {
			if (key.getText().toString().equals(label) && key.isClickable()) {
				return key;
			}
		}
		throw new AssertionError("no key " + label);
	}

	/** Clicks the keys with the given labels, separated by spaces. */
	protected void press(String labels) {
		for (String label : labels.trim().split("\\s+")) {
			key(label).performClick();
			idle();
		}
	}

	protected void longPress(String label) {
		key(label).performLongClick();
		idle();
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected String display() {
		return text(R.id.txtUserInput);
	}

	/** Chooses an item of the action bar's menu. */
	protected void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	/** Chooses the item with this title in the popup menu that shows last. */
	protected void popup(String title) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < popup.getMenu().size(); i++) {
			MenuItem item = popup.getMenu().getItem(i);
			if (item.getTitle().toString().equals(title)) {
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	protected List<String> popupTitles() {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < popup.getMenu().size(); i++) {
			titles.add(popup.getMenu().getItem(i).getTitle().toString());
		}
		return titles;
	}

	/** Chooses the keypad from the Calculator menu. */
	protected void keypad(int titleId) {
		menu(R.id.menu_calcactivity_calculator);
		popup(activity.getString(titleId));
	}

	protected static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static void clickDialogButton(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/** Clicks the row at this position of a dialog's list or grid. */
	protected static void clickRow(AdapterView<?> list, int position) {
		list.performItemClick(null, position, position);
		idle();
	}

	/** The list or grid of the dialog that shows last. */
	protected static AdapterView<?> dialogList() {
		View list = alert().findViewById(R.id.generic_list);
		return (AdapterView<?>) (list != null ? list : alert().findViewById(R.id.constants_list));
	}

	/** Clicks the row that shows the given text. */
	protected static void clickRow(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			if (rowText(list.getAdapter().getView(i, null, list)).contains(text)) {
				clickRow(list, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static String rowText(View row) {
		if (row instanceof TextView) {
			return ((TextView) row).getText().toString() + "\n";
		}
		String text = "";
		if (row instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
				text += rowText(((ViewGroup) row).getChildAt(i));
			}
		}
		return text;
	}

	/** Opens the shown keypad's own menu and chooses the item with this title. */
	protected void keypadOption(String title) {
		menu(R.id.menu_calcfragment_settings);
		popup(title);
	}

	/** Chooses Settings, then the item with this title. */
	protected void setting(String title) {
		menu(R.id.menu_calcactivity_settings);
		popup(title);
	}

	/** The first view of this type in a dialog's window. */
	protected static <T extends View> T find(Dialog dialog, Class<T> type) {
		T view = find(dialog.getWindow().getDecorView(), type);
		if (view == null) {
			throw new AssertionError("no " + type.getSimpleName());
		}
		return view;
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Long-presses the key at this grid position and gives it a function through the Button
	 * Configuration dialog: option, category, then the function's label.
	 */
	protected void giveFunction(int position, String option, String category, String label) {
		keys().get(position).performLongClick();
		idle();
		AlertDialog configuration = alert();
		clickRow(dialogList(), option);
		clickRow(dialogList(), category);
		clickRow(dialogList(), label + "\n");
		clickDialogButton(configuration, DialogInterface.BUTTON_POSITIVE);
	}

	/** Writes a PNG of the window, or of a dialog's window, under target/. */
	protected static File screenshot(View root, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
