/*
 * Each test accepts the EULA, opens a keypad's own menu or a key's Button Configuration by long
 * press, and sets colours, shapes or functions through the colour picker dialog. The helpers drive
 * the picker either by touching its palette or by typing hex, and each apply a colour by clicking
 * its new-colour panel. The tests then read the colours back from the views' drawables and restart
 * the activity to show that saved choices are kept.
 */
package com.aldedor.ezcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

/** Jobs 13 and 14: each keypad's options menu, and a key's Button Configuration. */
public class OptionsTest extends AppTest {

	private static int color(View view) {
		// Assumes a plain colour background; any other drawable makes the cast throw.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	/** Touches the picker's palette and applies the colour that it offers; returns it. */
	private static int pickByTouch(float fx, float fy) {
		Dialog picker = dialog();
		View palette = picker.findViewById(R.id.color_picker_view);
		// fx and fy are fractions of the palette's size; the touch goes to the palette view's
		// touch listener, which sets the new colour.
		MotionEvent touch = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, palette.getWidth() * fx, palette.getHeight() * fy, 0);
		palette.dispatchTouchEvent(touch);
		View newColor = picker.findViewById(R.id.new_color_panel);
		// The colour is read before the click that applies it and closes the picker.
		int color = color(newColor);
		newColor.performClick();
		idle();
		return color;
	}

	/** Types the colour into the picker's hex field and applies it. */
	private static void pickByHex(String hex) {
		Dialog picker = dialog();
		((EditText) picker.findViewById(R.id.hex_val)).setText(hex);
		picker.findViewById(R.id.new_color_panel).performClick();
		idle();
	}

	private static int startColor(Button key) {
		// getCurrent picks the drawable of the key's present state; colour 0 of its gradient is
		// the start colour, colour 1 the end colour.
		return ((GradientDrawable) key.getBackground().getCurrent()).getColors()[0];
	}

	@Test
	public void eachKeypadOffersItsOwnOptions() {
		start();
		menu(R.id.menu_calcfragment_settings);
		// Simple offers five options; User adds its own submenu and the second function text
		// colour.
		assertEquals(Arrays.asList("Display Color", "Display Text Color", "Background Color", "Set Theme Color",
				"Reset All Colors"), popupTitles());
		keypad(R.string.User);
		menu(R.id.menu_calcfragment_settings);
		assertEquals(Arrays.asList("User Menu Options", "Display Color", "Display Text Color", "Background Color",
				"2nd Function Text Color", "Set Theme Color", "Reset All Colors"), popupTitles());
		popup("User Menu Options");
		assertEquals(Arrays.asList("Show Empty Buttons", "Number of Rows", "Number of Columns", "Reset All Buttons"),
				popupTitles());
		keypad(R.string.Tip);
		menu(R.id.menu_calcfragment_settings);
		assertEquals("Tip Rounding", popupTitles().get(popupTitles().size() - 1));
	}

	@Test
	public void coloursPickedByTouchAndHexShowAndStay() {
		start();
		keypadOption("Display Color");
		// Column 10, row 14 of the palette: hue 105 degrees, saturation (1 - 0.725) * 2 = 0.55,
		// full value, a pale green, so it cannot be white.
		int display = pickByTouch(0.3f, 0.7f);
		assertNotEquals(0xFFFFFFFF, display);
		assertEquals(display, color(activity.findViewById(R.id.mainDisplay)));
		keypadOption("Background Color");
		pickByHex("336699");
		assertEquals(0xFF336699, color(activity.findViewById(R.id.calcActivityRoot)));
		keypadOption("Display Text Color");
		pickByHex("FF0000");
		assertEquals(0xFFFF0000, ((TextView) activity.findViewById(R.id.txtUserInput)).getCurrentTextColor());
		restart();
		assertEquals(display, color(activity.findViewById(R.id.mainDisplay)));
		assertEquals(0xFF336699, color(activity.findViewById(R.id.calcActivityRoot)));
		assertEquals(0xFFFF0000, ((TextView) activity.findViewById(R.id.txtUserInput)).getCurrentTextColor());
	}

	@Test
	public void secondFunctionTextColourOnScientific() {
		start();
		keypad(R.string.Scientific);
		keypadOption("2nd Function Text Color");
		pickByHex("00FF00");
		// The second function label is a TextView next to the SHFT key, under the same parent.
		TextView second = (TextView) ((View) key("SHFT").getParent()).findViewById(R.id.UserButtonTextView);
		assertEquals(0xFF00FF00, second.getCurrentTextColor());
	}

	@Test
	public void themeRecoloursKeysAndDisplayAndResetBringsBackTheKeypadColours() {
		start();
		int standard = startColor(key("7"));
		keypadOption("Set Theme Color");
		// Nine themes are offered.
		assertEquals(9, popupTitles().size());
		popup("Fireball");
		int fire = activity.getResources().getColor(R.color.light_red);
		assertEquals(fire, startColor(key("7")));
		assertEquals(activity.getResources().getColor(R.color.orange), color(activity.findViewById(R.id.mainDisplay)));
		restart();
		assertEquals(fire, startColor(key("7")));
		keypadOption("Reset All Colors");
		// Reset asks for confirmation first.
		clickDialogButton(alert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(standard, startColor(key("7")));
		// After reset the display is white again.
		assertEquals(0xFFFFFFFF, color(activity.findViewById(R.id.mainDisplay)));
	}

	@Test
	public void buttonConfigurationSaveRedrawsTheKeyAndStays() {
		start();
		longPress("7");
		clickRow(dialogList(), "Text Color");
		pickByHex("0000FF");
		clickRow(dialogList(), "Start Color");
		pickByHex("00FF00");
		clickRow(dialogList(), "End Color");
		// "Match start" copies the green start colour, so the end colour becomes green too.
		dialog().findViewById(R.id.match_start).performClick();
		dialog().findViewById(R.id.new_color_panel).performClick();
		clickDialogButton(alert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0xFF0000FF, key("7").getCurrentTextColor());
		assertEquals(0xFF00FF00, startColor(key("7")));
		restart();
		assertEquals(0xFF0000FF, key("7").getCurrentTextColor());
		// Colour 1 is the end colour, which "match start" made green.
		assertEquals(0xFF00FF00, ((GradientDrawable) key("7").getBackground().getCurrent()).getColors()[1]);

		// copy the colours of the recoloured key 7 into 8, then give 7 its default colours back
		int standard = startColor(key("8"));
		longPress("8");
		// The configuration alert is kept because alert() will return the newer number dialog.
		AlertDialog configuration = alert();
		clickRow(dialogList(), "Copy Colors from Button");
		((NumberPicker) alert().findViewById(R.id.rowsColumnsPicker)).setValue(keys().indexOf(key("7")) + 1);
		clickDialogButton(alert(), DialogInterface.BUTTON_POSITIVE);
		// The copied colours apply only once the configuration dialog itself is confirmed.
		clickDialogButton(configuration, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0xFF00FF00, startColor(key("8")));
		longPress("7");
		clickRow(dialogList(), "Default Colors");
		clickDialogButton(alert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(standard, startColor(key("7")));
	}

	@Test
	public void buttonConfigurationCancelChangesNothing() {
		start();
		int text = key("7").getCurrentTextColor();
		longPress("7");
		clickRow(dialogList(), "Text Color");
		pickByHex("00FF00");
		// Cancelling the configuration discards the picked colour, also after a restart.
		clickDialogButton(alert(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(text, key("7").getCurrentTextColor());
		restart();
		assertEquals(text, key("7").getCurrentTextColor());
	}

	@Test
	public void userKeysTakeShapeAndClear() {
		start();
		keypad(R.string.User);
		// Key 0 of the User keypad gets the digit 5, so it can then be shaped and cleared.
		giveFunction(0, "Primary Function", "Digits", "5");
		keys().get(0).performLongClick();
		idle();
		android.app.AlertDialog configuration = alert();
		clickRow(dialogList(), "Button Shape");
		((android.widget.RadioGroup) alert().findViewById(R.id.dialog_shape_radio_group)).check(R.id.shape_oval);
		clickDialogButton(alert(), DialogInterface.BUTTON_POSITIVE);
		clickDialogButton(configuration, DialogInterface.BUTTON_POSITIVE);
		assertEquals(GradientDrawable.OVAL, ((GradientDrawable) keys().get(0).getBackground().getCurrent()).getShape());
		keys().get(0).performLongClick();
		idle();
		clickRow(dialogList(), "Clear Button");
		clickDialogButton(alert(), DialogInterface.BUTTON_POSITIVE);
		// A cleared key shows no label.
		assertEquals("", keys().get(0).getText().toString());
	}
}
