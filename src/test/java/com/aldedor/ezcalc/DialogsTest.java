/*
 * Each test starts the app with the EULA accepted, presses keys by their labels and checks the
 * display or a dialog's list. The dialogs are reached by key presses and answered by row position
 * or by row text, which dialogList finds in the latest alert.
 */
package com.aldedor.ezcalc;

import static org.junit.Assert.assertEquals;

import android.widget.AdapterView;

import java.util.Arrays;

import org.junit.Test;

/** Jobs 8 to 11: memory, results history, conversions and constants. */
public class DialogsTest extends AppTest {

	@Test
	public void memoryKeys() {
		start();
		press("5 MS");
		// 5 is stored, then 5 + 3 = 8, then 8 - 10 = -2.
		assertEquals("M = 5", text(R.id.txtMemory));
		press("3 M+");
		assertEquals("M = 8", text(R.id.txtMemory));
		press("C 1 0 M-");
		assertEquals("M = -2", text(R.id.txtMemory));
		press("C MR");
		assertEquals("-2", display());
		press("MC");
		assertEquals("", text(R.id.txtMemory).trim());
		// M- on an empty memory starts from the negated value
		press("4 M-");
		assertEquals("M = -4", text(R.id.txtMemory));
	}

	@Test
	public void memorySlotsStoreAndRecall() {
		start();
		press("4 2 Sto");
		AdapterView<?> slots = dialogList();
		// The slot list always has ten rows, filled or not.
		assertEquals(10, slots.getCount());
		clickRow(slots, 3);
		press("C Rcl");
		// The row at position 3 is the one that lists itself as "3) 42".
		clickRow(dialogList(), "3) 42");
		assertEquals("42", display());
		press("+ 1 =");
		assertEquals("43", display());
	}

	@Test
	public void historyListsResultsNewestFirst() {
		start();
		// The 2 typed after the first "=" starts a new entry, giving the results 2 and then 6.
		press("1 + 1 = 2 * 3 =");
		press("Hst");
		AdapterView<?> history = dialogList();
		// Ten rows although only two results exist, so the list has a fixed length.
		assertEquals(10, history.getCount());
		// Newest first: the last result, 6, is row 1.
		clickRow(history, "1) 6");
		assertEquals("6", display());
		press("Hst");
		clickRow(dialogList(), "2) 2");
		assertEquals("2", display());
	}

	@Test
	public void conversionsApplyToTheShownValue() {
		start();
		press("1 0 0 Cnv");
		assertEquals(Arrays.asList("Angles", "Mass", "Length", "Volume", "Speed", "Temperature", "Area",
				"Force, Work and Power"), popupTitles());
		popup("Temperature");
		clickRow(dialogList(), "°C→°F");
		assertEquals("212", display());
		press("C 2 Cnv");
		popup("Length");
		clickRow(dialogList(), "in→cm");
		assertEquals("5.08", display());
		press("C 1 0 Cnv");
		popup("Area");
		clickRow(dialogList(), "mile²→km²");
		// Displayed results show at most eight decimals.
		assertEquals("25.8998811", display());
		press("C 1 + 2 Cnv");
		popup("Volume");
		clickRow(dialogList(), "bushel→l");
		// With an operation pending, the conversion is written into the equation stack as a tag
		// instead of being worked out at once.
		assertEquals("1 + 2[bushel→l]", text(R.id.txtEquationStack));
	}

	@Test
	public void constantsPutTheirListedValueOnTheDisplay() {
		start();
		keypad(R.string.Scientific);
		String[][] picks = {
			{ "Frequently Used", "Planck Constant", "6.62606957E-34" },
			{ "Universal", "Planck Mass", "2.17651E-8" },
			{ "Electromagnetic", "Josephson Constant", "4.8359787E14" },
			{ "Atomic and Nuclear", "Rydberg Constant", "10,973,731.568539" },
			{ "Physico-Chemical", "Faraday Constant", "96,485.3365" },
		};
		for (String[] pick : picks) {
			press("SHFT ∡");
			popup(pick[0]);
			clickRow(dialogList(), pick[1] + "\n");
			assertEquals(pick[1], pick[2], display());
		}
		press("* 2 =");
		// The last constant picked stays on the display: 96,485.3365 * 2 = 192,970.673, shown with
		// thousands separators.
		assertEquals("192,970.673", display());
	}
}
