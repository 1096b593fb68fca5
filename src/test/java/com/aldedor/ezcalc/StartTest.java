/*
 * Covers the first start. An EULA dialog with an Accept button comes up on every launch until it
 * is accepted. The test then checks that all 35 Simple keys have non-blank labels that fit inside
 * the key, are fully visible and lie inside the window, and that the keys compute, with division
 * by zero showing Error.
 */
package com.aldedor.ezcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;

import java.util.List;

import org.junit.Test;

/** Job 1 and the start of job 2: EULA, then the Simple keypad, which computes. */
public class StartTest extends AppTest {

	@Test
	public void startShowsEulaThenSimpleKeypadThatComputes() {
		launch();
		assertTrue(alert().isShowing());
		assertEquals(activity.getString(R.string.Accept), alert().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		clickDialogButton(alert(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(alert().isShowing());

		List<Button> keys = keys();
		assertEquals(35, keys.size());
		View window = activity.getWindow().getDecorView();
		for (Button key : keys) {
			String label = key.getText().toString();
			assertFalse(label.trim().isEmpty());
			// the label fits inside the key, and the key inside the window
			int room = key.getWidth() - key.getPaddingLeft() - key.getPaddingRight();
			assertTrue(label, key.getPaint().measureText(label) <= room);
			assertTrue(label, key.getLineHeight() <= key.getHeight());
			Rect bounds = new Rect();
			assertTrue(label, key.getGlobalVisibleRect(bounds));
			// A visible rect as tall as the key means the key is not clipped.
			assertEquals(label, key.getHeight(), bounds.height());
			assertTrue(label, bounds.bottom <= window.getHeight() && bounds.right <= window.getWidth());
		}

		press("1 + 2 =");
		assertEquals("3", display());
		assertEquals("1 + 2 = ", text(R.id.txtEquationStack));
		// C clears the earlier result first, so 7 / 0 stands alone.
		press("C 7 / 0 =");
		assertEquals("Error", display());
	}

	@Test
	public void eulaShowsOnEveryStartUntilAccepted() {
		launch();
		// A restart before acceptance must show the EULA again. After acceptance, a restart must
		// not show it.
		restart();
		assertTrue(alert().isShowing());
		clickDialogButton(alert(), DialogInterface.BUTTON_POSITIVE);
		restart();
		assertFalse(alert().isShowing());
	}
}
