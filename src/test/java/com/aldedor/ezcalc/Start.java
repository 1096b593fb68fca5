package com.aldedor.ezcalc;

import org.junit.Test;

/**
 * The app's start under Robolectric: `mvn -q test -Dtest=Start -Dkeys="7 * 6 ="` launches
 * EZcalcActivity, accepts the EULA, clicks the keys whose labels are given, prints the display
 * and writes target/eula.png and target/start.png.
 */
public class Start extends AppTest {

	@Test
	public void run() throws Exception {
		launch();
		System.out.println("EULA showing: " + alert().isShowing() + ", " + screenshot(alert().getWindow().getDecorView(), "eula"));
		clickDialogButton(alert(), android.content.DialogInterface.BUTTON_POSITIVE);
		String keys = System.getProperty("keys", "");
		if (!keys.trim().isEmpty()) {
			press(keys);
		}
		System.out.println("equation: " + text(R.id.txtEquationStack));
		System.out.println("value:    " + display());
		System.out.println("memory:   " + text(R.id.txtMemory) + "  shift: " + text(R.id.txtShift)
				+ "  angle: " + text(R.id.txtAngleMode) + "  mode: " + text(R.id.txtNumMode));
		System.out.println("screenshot: " + screenshot(activity.getWindow().getDecorView(), "start"));
	}
}
