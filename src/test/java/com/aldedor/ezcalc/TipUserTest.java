/*
 * Drives the Tip and User keypads. On Tip, a percent key shows the tip for the entered amount and
 * = adds it to that amount. The keypad menu sets a custom percent and rounding, and the amount
 * accepts only two decimals with either separator. On User, the test gives functions to blank keys
 * by long press, runs secondary functions after SHFT, and resizes, themes, resets and hides empty
 * keys. It restarts to prove the keys, the grid and the theme persist.
 */
package com.aldedor.ezcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import org.junit.Test;

/** Jobs 5 and 6: the Tip and User keypads. */
public class TipUserTest extends AppTest {

	@Test
	public void tipKeysAddTheTipToTheAmount() {
		start();
		keypad(R.string.Tip);
		// the tip shows, and = adds it to the amount
		press("1 0 0 15%");
		assertEquals("15.00", display());
		press("=");
		assertEquals("115.00", display());
		press("C 2 0 20% =");
		// 20 at 20% is a tip of 4, so = gives 24.00.
		assertEquals("24.00", display());
	}

	@Test
	public void userTipPercentAndTipRoundingFromTheKeypadMenu() {
		start();
		keypad(R.string.Tip);
		keypadOption("Tip Percent");
		NumberPicker percent = (NumberPicker) alert().findViewById(R.id.TipPercentPicker);
		assertEquals(1, percent.getMinValue());
		assertEquals(100, percent.getMaxValue());
		percent.setValue(12);
		clickDialogButton(alert(), DialogInterface.BUTTON_POSITIVE);
		// The picker allows 1 to 100. After choosing 12, a key labelled 12% exists, and 100 plus
		// 12 gives 112.00.
		press("1 0 0 12% =");
		assertEquals("112.00", display());

		press("C 1 0 . 6 15% =");
		// 10.6 plus 15% is 12.19, and with Tip Rounding checked the same sum shows 12.00.
		assertEquals("12.19", display());
		keypadOption("Tip Rounding");
		find(alert(), CheckBox.class).setChecked(true);
		clickDialogButton(alert(), DialogInterface.BUTTON_POSITIVE);
		press("C 1 0 . 6 15% =");
		assertEquals("12.00", display());
	}

	@Test
	public void tipAmountTakesTwoDecimalsWithEitherSeparator() {
		start();
		keypad(R.string.Tip);
		press("1 . 2 3 4");
		// Only two decimals are kept, so the fourth digit is dropped and 1.234 shows as 1.23.
		assertEquals("1.23", display());
		setting("Separator");
		((RadioGroup) alert().findViewById(R.id.dialog_separators_radio_group)).check(R.id.comma_period);
		clickDialogButton(alert(), DialogInterface.BUTTON_POSITIVE);
		// After the switch to a comma decimal, the decimal key is labelled "," and the two-decimal
		// limit still holds.
		press("C 1 , 2 3 4");
		assertEquals("1,23", display());
	}

	@Test
	public void userKeysGetFunctionsByLongPressAndStayAfterRestart() {
		start();
		keypad(R.string.User);
		assertEquals(25, keys().size());
		for (Button key : keys()) {
			assertEquals("", key.getText().toString());
		}
		// The arguments follow the long-press dialogs: key index, function slot, group and
		// function name.
		giveFunction(0, "Primary Function", "Digits", "7");
		giveFunction(1, "Primary Function", "Basic", "+");
		giveFunction(1, "Secondary Function", "Basic", "*");
		giveFunction(2, "Primary Function", "Basic", "=");
		giveFunction(3, "Primary Function", "Basic", "SHFT");
		press("7 + 7 =");
		assertEquals("14", display());
		// the secondary function runs after SHFT
		press("7 SHFT + 7 =");
		// SHFT makes key 1 run its secondary *, so 7 * 7 gives 49.
		assertEquals("49", display());

		restart();
		// Labels and functions come back after a restart, so 7 + 7 + 7 gives 21.
		assertEquals("7", keys().get(0).getText().toString());
		press("7 + 7 + 7 =");
		assertEquals("21", display());
	}

	@Test
	public void userDigitsKeyFixesTheDigitsAndModeCyclesFromThere() {
		start();
		keypad(R.string.User);
		giveFunction(0, "Primary Function", "Other", "Mode");
		giveFunction(1, "Primary Function", "Other", "Dgts");
		press("Dgts");
		((CheckBox) alert().findViewById(R.id.fractionDigitsAll)).performClick();
		((NumberPicker) alert().findViewById(R.id.fractionDigitsPicker)).setValue(2);
		clickDialogButton(alert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("FIX2", text(R.id.txtNumMode));
		press("Mode");
		assertEquals("SCI2", text(R.id.txtNumMode));
	}

	@Test
	public void userMenuOptionsChangeTheGrid() {
		start();
		keypad(R.string.User);
		giveFunction(0, "Primary Function", "Digits", "7");
		// new rows come on top, and the keys below keep their functions
		setGridSize("Number of Rows", 6);
		// 6 rows of 5 give 30 keys. The new row is on top, so the old key 0 is now index 5.
		assertEquals(30, keys().size());
		assertEquals("7", keys().get(5).getText().toString());
		// a theme reaches the new keys too, and stays
		keypadOption("Set Theme Color");
		popup("The Blues");
		restart();
		int blue = activity.getResources().getColor(R.color.dark_blue);
		// Key 0 is in the new row and key 6 was an old key, so both prove that the theme reaches
		// every key after a restart.
		assertEquals(blue, keys().get(0).getCurrentTextColor());
		assertEquals(blue, keys().get(6).getCurrentTextColor());
		setGridSize("Number of Rows", 5);
		setGridSize("Number of Columns", 4);
		// 5 rows of 4 give 20 keys, and key 0 still holds 7.
		assertEquals(20, keys().size());
		giveFunction(1, "Primary Function", "Digits", "8");
		restart();
		assertEquals(20, keys().size());
		assertEquals("7", keys().get(0).getText().toString());
		assertEquals("8", keys().get(1).getText().toString());

		keypadOption("User Menu Options");
		popup("Reset All Buttons");
		clickDialogButton(alert(), DialogInterface.BUTTON_POSITIVE);
		for (Button key : keys()) {
			assertEquals("", key.getText().toString());
		}
		// each key is stored once: after removing the top row, the stored keys move up
		giveFunction(4, "Primary Function", "Digits", "9");
		setGridSize("Number of Rows", 4);
		restart();
		assertEquals(16, keys().size());
		assertEquals("9", keys().get(0).getText().toString());

		keypadOption("User Menu Options");
		popup("Show Empty Buttons");
		((RadioGroup) alert().findViewById(R.id.menu_usercalcplus_radio_group_show_empty)).check(R.id.menu_usercalcplus_show_empty_false);
		clickDialogButton(alert(), DialogInterface.BUTTON_POSITIVE);
		// With empty buttons hidden, the blank key 1 cannot be clicked, while key 0 holding 9
		// still can.
		assertFalse(keys().get(1).isClickable());
		assertTrue(keys().get(0).isClickable());
	}

	private void setGridSize(String option, int size) {
		// Each size change opens User Menu Options, chooses rows or columns, sets the picker and
		// confirms.
		keypadOption("User Menu Options");
		popup(option);
		((NumberPicker) alert().findViewById(R.id.rowsColumnsPicker)).setValue(size);
		clickDialogButton(alert(), DialogInterface.BUTTON_POSITIVE);
	}
}
