/*
 * Checks that a restart restores the pending equation, the entry, the memory line, the memories
 * and the history. Each test drives the keypad with space-separated key labels, calls restart, and
 * then reads the restored state back, either from the screen or by recalling values and computing
 * with them.
 */
package com.aldedor.ezcalc;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

/** Job 17: the calculation, display, memories and history come back after a restart. */
public class RestartTest extends AppTest {

	@Test
	public void stateComesBackAfterRestart() {
		start();
		press("4 MS C 5 Sto");
		clickRow(dialogList(), 2);
		// Row 2 of the Sto dialog now holds 5. Here 2 * 3 = puts 6 in history, and 12 + 3 leaves
		// the equation line at "12 + " with 3 as the entry.
		press("2 * 3 = 1 2 + 3");
		restart();
		assertEquals("3", display());
		assertEquals("12 + ", text(R.id.txtEquationStack));
		assertEquals("M = 4", text(R.id.txtMemory));
		press("Rcl");
		assertEquals("2) 5", ((TextView) dialogList().getAdapter().getView(2, null, dialogList())).getText().toString());
		clickRow(dialogList(), 2);
		press("Hst");
		assertEquals("1) 6", ((TextView) dialogList().getAdapter().getView(0, null, dialogList())).getText().toString());
		clickRow(dialogList(), 0);
		// The history row puts 6 in as the operand, so = gives 12 + 6 = 18.
		press("=");
		assertEquals("18", display());
	}

	@Test
	public void openingParenthesisComesBackAfterRestart() {
		start();
		press("C ( 2 + 3");
		restart();
		// An open parenthesis must survive the restart too, so the ) pressed after it closes (2 +
		// 3) and * 2 gives 10.
		assertEquals("(2 + ", text(R.id.txtEquationStack));
		press(") * 2 =");
		assertEquals("10", display());
	}
}
