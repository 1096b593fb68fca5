/*
 * Exercises the Settings, Help and About menus of the action bar. A Separator choice reformats the
 * display, the equation line, the decimal key label and the history rows, and it survives a
 * restart. The haptic toggle flips its menu title and keeps the new title after a restart. Clear
 * History and Clear Memories reset their lists, and every Help entry and the About box must show
 * real text.
 */
package com.aldedor.ezcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

/** Jobs 12, 15 and 16: Settings, Help and About from the action bar. */
public class SettingsTest extends AppTest {

	@Test
	public void separatorFormatsDisplayEquationAndDialogs() {
		start();
		press("1 2 3 4 . 5 + 1 =");
		// 1234.5 + 1 gives 1235.5, shown with comma grouping and a period for decimals by default.
		assertEquals("1,235.5", display());
		setting("Separator");
		RadioGroup formats = (RadioGroup) alert().findViewById(R.id.dialog_separators_radio_group);
		assertEquals(6, formats.getChildCount());
		formats.check(R.id.comma_period);
		clickDialogButton(alert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("1.235,5", display());
		// The equation line keeps the operand as typed, 1234.5, so it reads "1.234,5" while the
		// result reads "1.235,5".
		assertEquals("1.234,5 + 1 = ", text(R.id.txtEquationStack));
		// Key 31 carries the decimal separator, so its label follows the new format.
		assertTrue(keys().get(31).getText().toString().equals(","));
		press("Hst");
		assertEquals("1) 1.235,5", rowOf(0));
		// The history dialog must be closed before the Settings menu can be opened again.
		clickDialogButton(alert(), DialogInterface.BUTTON_NEGATIVE);

		setting("Separator");
		((RadioGroup) alert().findViewById(R.id.dialog_separators_radio_group)).check(R.id.period_space);
		clickDialogButton(alert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("1 235.5", display());
		restart();
		// A restart keeps the chosen format.
		assertEquals("1 235.5", display());
	}

	private String rowOf(int position) {
		// Renders one row through the adapter, with no view to reuse, to read the row's text.
		return ((TextView) dialogList().getAdapter().getView(position, null, dialogList())).getText().toString();
	}

	@Test
	public void hapticFeedbackToggles() {
		start();
		menu(R.id.menu_calcactivity_settings);
		assertEquals(Arrays.asList("Separator", "Disable Haptic Feedback", "Clear History", "Clear Memories"), popupTitles());
		popup("Disable Haptic Feedback");
		assertEquals(Arrays.asList("Separator", "Enable Haptic Feedback", "Clear History", "Clear Memories"), popupTitles());
		restart();
		menu(R.id.menu_calcactivity_settings);
		assertEquals("Enable Haptic Feedback", popupTitles().get(1));
	}

	@Test
	public void clearHistoryAndMemories() {
		start();
		press("2 + 3 = 4 Sto");
		clickRow(dialogList(), 0);
		setting("Clear History");
		clickDialogButton(alert(), DialogInterface.BUTTON_POSITIVE);
		press("Hst");
		// A cleared history still lists one row, "1) 0", and not an empty list.
		assertEquals("1) 0", rowOf(0));
		clickDialogButton(alert(), DialogInterface.BUTTON_NEGATIVE);
		setting("Clear Memories");
		clickDialogButton(alert(), DialogInterface.BUTTON_POSITIVE);
		press("Rcl");
		// Memories are numbered from 0, so a cleared memory list shows "0) 0".
		assertEquals("0) 0", rowOf(0));
	}

	@Test
	public void helpAndAbout() {
		start();
		menu(R.id.menu_calcactivity_help);
		assertEquals(Arrays.asList("General Help", "Scientific Help", "Hex Help"), popupTitles());
		for (String title : popupTitles()) {
			popup(title);
			TextView message = (TextView) alert().findViewById(android.R.id.message);
			// The title is the assertion message, which names the help entry that failed. A length
			// over 100 characters stands for real help text.
			assertTrue(title, message.getText().length() > 100);
			clickDialogButton(alert(), DialogInterface.BUTTON_POSITIVE);
			// Choosing an entry closes the popup, so the menu is reopened before each next title.
			menu(R.id.menu_calcactivity_help);
		}
		menu(R.id.menu_calcactivity_about);
		TextView about = (TextView) alert().findViewById(android.R.id.message);
		assertTrue(about.getText().toString().contains("v. 1.0"));
	}
}
