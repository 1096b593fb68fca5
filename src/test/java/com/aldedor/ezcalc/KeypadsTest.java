/*
 * Each test accepts the EULA, picks a keypad through the Calculator menu and presses keys by their
 * labels, then checks the display and the mode indicators. Settings made in a keypad's dialogs,
 * such as fixed digits, carry over to later key presses in the same test, and the last test shows
 * they survive switching keypads and restarting.
 */
package com.aldedor.ezcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Jobs 2, 3, 4 and 7: the Simple, Scientific and Hex keypads and the Calculator menu. */
public class KeypadsTest extends AppTest {

	@Test
	public void simpleKeysAndTheirOrder() {
		start();
		// Brackets are honoured: (1 + 2) * 3 = 9, not 7.
		press("( 1 + 2 ) * 3 =");
		assertEquals("9", display());
		// ↩ drops the last digit, 123 to 12.
		press("C 1 2 3 ↩");
		assertEquals("12", display());
		press("±");
		assertEquals("-12", display());
		// CE clears the -12 entry, then 2.5 * 4 = 10.
		press("CE 2 . 5 * 4 =");
		assertEquals("10", display());
		// % turns 10 into 10 percent of 200, so 200 + 20 = 220.
		press("C 2 0 0 + 1 0 % =");
		assertEquals("220", display());
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void entryKeepsItsPointOnADeviceWithCommaDecimals() {
		start();
		// The German locale uses a comma for decimals, yet entry keeps a point.
		press("2 . 5 ±");
		assertEquals("-2.5", display());
		// A second point is ignored, so ". 1" makes -2.51, and -2.51 + 1 = -1.51.
		press(". 1 + 1 =");
		assertEquals("-1.51", display());
	}

	@Test
	public void afterAnErrorOnlyClearKeysWork() {
		start();
		press("7 / 0 =");
		// 7 / 0 gives Error, and neither digits, operators nor √x change it.
		press("5 + √x");
		assertEquals("Error", display());
		press("C 5");
		assertEquals("5", display());
	}

	@Test
	public void scientificKeypad() {
		start();
		keypad(R.string.Scientific);
		assertEquals("DEG", text(R.id.txtAngleMode));
		press("3 0 sin");
		// DEG is the default, so sin 30 = 0.5.
		assertEquals("0.5", display());
		// the angle key cycles DEG, RAD, GRAD
		press("∡");
		assertEquals("RAD", text(R.id.txtAngleMode));
		// Two more presses after RAD go through GRAD back to DEG.
		press("∡ ∡");
		assertEquals("DEG", text(R.id.txtAngleMode));
		// SHFT gives the key its shifted function: n! over 1/x
		press("SHFT");
		assertEquals("SHFT", text(R.id.txtShift).trim());
		press("5 SHFT 1/x");
		// 5! = 120.
		assertEquals("120", display());
		assertEquals("", text(R.id.txtShift).trim());
		// past 170! the result is too large, also for counts beyond the int range
		press("C 1 0 0 0 0 0 0 0 0 0 0 SHFT 1/x");
		assertEquals("Error", display());
		press("C . 5 SHFT sin");
		// asin 0.5 = 30 in DEG.
		assertEquals("30", display());
		press("C 1 0 0 SHFT 10ˣ");
		// The shifted 10ˣ is log10: log10 100 = 2.
		assertEquals("2", display());
		press("C 2 xʸ 1 0 =");
		assertEquals("1,024", display());
		// Mode cycles full, SCI and ENG
		press("C 1 2 3 4 5 = Mode");
		assertEquals("SCI", text(R.id.txtNumMode));
		assertEquals("1.2345E4", display());
		press("Mode");
		assertEquals("ENG", text(R.id.txtNumMode));
		press("Mode");
		// Full mode shows a blank indicator.
		assertEquals(" ", text(R.id.txtNumMode));
	}

	@Test
	public void scientificDigitsAndHyperbolicDialogs() {
		start();
		keypad(R.string.Scientific);
		press("SHFT Mode");
		NumberPicker digits = (NumberPicker) alert().findViewById(R.id.fractionDigitsPicker);
		CheckBox all = (CheckBox) alert().findViewById(R.id.fractionDigitsAll);
		assertEquals(8, digits.getMaxValue());
		assertTrue(all.isChecked());
		// "All" is checked by default and must be cleared before the picked digit count takes
		// effect.
		all.performClick();
		digits.setValue(2);
		clickDialogButton(alert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("FIX2", text(R.id.txtNumMode));
		press("2 / 3 =");
		// With two fixed digits, 2 / 3 rounds to 0.67.
		assertEquals("0.67", display());

		press("C 1 SHFT CE");
		RadioGroup hyperbolic = (RadioGroup) alert().findViewById(R.id.dialog_hyperbolic_radio_group);
		assertEquals(6, hyperbolic.getChildCount());
		hyperbolic.check(R.id.hyp_tangent);
		clickDialogButton(alert(), DialogInterface.BUTTON_POSITIVE);
		// tanh 1 is about 0.7616, shown as 0.76 because FIX2 is still in force.
		assertEquals("0.76", display());
	}

	@Test
	public void hexKeypadBasesAndTwosComplement() {
		start();
		keypad(R.string.Hex);
		assertEquals("HEX", text(R.id.txtNumMode));
		press("F F");
		assertEquals("FF", display());
		press("Base");
		assertEquals("OCT", text(R.id.txtNumMode));
		assertEquals("377", display());
		press("Base");
		assertEquals("BIN", text(R.id.txtNumMode));
		// Binary groups its digits in fours.
		assertEquals("1111 1111", display());
		press("Base");
		assertEquals("DEC", text(R.id.txtNumMode));
		assertEquals("255", display());
		press("±");
		press("Base");
		// -255 in HEX shows its two's complement in 12 hex digits (48 bits), ending in 01.
		assertEquals("FFFF FFFF FF01", display());
		press("C A x&y 6 =");
		// A AND 6 is 1010 & 0110 = 0010, that is 2.
		assertEquals("2", display());
	}

	@Test
	public void calculatorMenuSwitchesKeypadsThatKeepTheirSettings() {
		start();
		menu(R.id.menu_calcactivity_calculator);
		assertEquals(Arrays.asList("Simple", "Scientific", "Tip", "Hex", "User"), popupTitles());
		keypad(R.string.Scientific);
		press("∡");
		keypad(R.string.Hex);
		// The key counts tell the keypads apart: Hex 40, Tip 25, Simple 35.
		assertEquals(40, keys().size());
		press("Base");
		assertEquals("OCT", text(R.id.txtNumMode));
		keypad(R.string.Tip);
		assertEquals(25, keys().size());
		keypad(R.string.User);
		keypad(R.string.Simple);
		assertEquals(35, keys().size());
		keypad(R.string.Scientific);
		// RAD and OCT, set before switching away, are still there on return.
		assertEquals("RAD", text(R.id.txtAngleMode));
		keypad(R.string.Hex);
		assertEquals("OCT", text(R.id.txtNumMode));
		// the choice itself is kept too
		restart();
		assertEquals("OCT", text(R.id.txtNumMode));
	}
}
