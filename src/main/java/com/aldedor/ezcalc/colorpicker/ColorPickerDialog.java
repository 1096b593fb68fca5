/*
 * Lets the user choose a colour from a 36 by 20 palette, a hex field or a start colour, and
 * reports it only when the new-colour panel is clicked. The constructor paints the palette from a
 * pixel array that the touch handler reads again, so a touch yields the exact colour of the drawn
 * cell. The palette, the hex field and "match start" all go through setNewColor, which keeps the
 * pending choice in mNewColor. The listener must be set before that click to be told, and
 * show(int) is the only setter of the start colour.
 */
package com.aldedor.ezcalc.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.aldedor.ezcalc.R;

import java.util.Locale;

/**
 * Picks a colour: touch the palette (hue across, brightness then saturation down) or type it in
 * hex, compare old and new side by side, and press the new colour to apply it.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private static final int PALETTE_WIDTH = 36;
	private static final int PALETTE_HEIGHT = 20;

	private OnColorChangedListener mListener;
	private int mNewColor;
	private int mStartColor;
	private final View mOldColorPanel;
	private final View mNewColorPanel;
	private final EditText mHexValue;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		setContentView(R.layout.dialog_color_picker);
		setTitle(R.string.dialog_color_picker);
		mOldColorPanel = findViewById(R.id.old_color_panel);
		mNewColorPanel = findViewById(R.id.new_color_panel);
		mHexValue = (EditText) findViewById(R.id.hex_val);

		// Each pixel samples paletteColor at its cell centre, so column 0 gets hue (0.5 / 36) *
		// 360 = 5 degrees rather than exactly 0.
		final int[] pixels = new int[PALETTE_WIDTH * PALETTE_HEIGHT];
		for (int y = 0; y < PALETTE_HEIGHT; y++) {
			for (int x = 0; x < PALETTE_WIDTH; x++) {
				pixels[y * PALETTE_WIDTH + x] = paletteColor((x + 0.5f) / PALETTE_WIDTH, (y + 0.5f) / PALETTE_HEIGHT);
			}
		}
		BitmapDrawable palette = new BitmapDrawable(context.getResources(),
				Bitmap.createBitmap(pixels, PALETTE_WIDTH, PALETTE_HEIGHT, Bitmap.Config.ARGB_8888));
		// Without filtering, the small bitmap stretched over the view shows as flat blocks, so
		// what is seen matches the cell the touch handler picks.
		palette.setFilterBitmap(false);
		View paletteView = findViewById(R.id.color_picker_view);
		paletteView.setBackground(palette);
		paletteView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Clamping below 1 keeps the index in range: a touch on the right edge gives 0.999
				// * 36 = 35.96, column 35. Example: fractions 0.3 and 0.7 pick column 10, row 14,
				// index 14 * 36 + 10 = 514.
				float fx = Math.max(0, Math.min(event.getX() / v.getWidth(), 0.999f));
				float fy = Math.max(0, Math.min(event.getY() / v.getHeight(), 0.999f));
				// The cell under the finger, as drawn
				setNewColor(pixels[(int) (fy * PALETTE_HEIGHT) * PALETTE_WIDTH + (int) (fx * PALETTE_WIDTH)], true);
				return true;
			}
		});
		mNewColorPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onColorChanged(mNewColor);
				}
				dismiss();
			}
		});
		findViewById(R.id.match_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mStartColor stays 0 unless show(int) has set it.
				setNewColor(mStartColor, true);
			}
		});
		mHexValue.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String hex = s.toString().trim();
				// Only exactly 6 or 8 hex digits are taken, so parseLong cannot fail, and partial
				// input such as 7 digits leaves the previous colour in place.
				if (hex.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) {
					// Parsing as a long lets 8 digits above 7FFFFFFF through; the int cast keeps
					// the low 32 bits, so "FF336699" becomes the negative ARGB value 0xFF336699,
					// and "336699" gets full alpha to give the same value.
					int color = (int) Long.parseLong(hex, 16);
					// showHex is false here so the field being typed in is not rewritten, since
					// setting its text would fire this watcher again.
					setNewColor(hex.length() == 6 ? color | 0xFF000000 : color, false);
				}
			}
		});
		setInitialColor(initialColor);
	}

	/** Hue runs across; down the first half brightness rises to full, then saturation falls. */
	private static int paletteColor(float x, float y) {
		float[] hsv = { x * 360f, 1f, 1f };
		// Example: y = 0.25 gives value 0.5 at full saturation; y = 0.75 gives saturation 0.5 at
		// full value, so the bottom rows fade towards white.
		if (y < 0.5f) {
			hsv[2] = y * 2;
		} else {
			hsv[1] = (1 - y) * 2;
		}
		return Color.HSVToColor(hsv);
	}

	private void setNewColor(int color, boolean showHex) {
		mNewColor = color;
		mNewColorPanel.setBackgroundColor(color);
		if (showHex) {
			// For a negative int, %X prints the unsigned form, so opaque colours show as eight
			// digits starting with FF.
			mHexValue.setText(String.format(Locale.US, "%08X", color));
		}
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	public void setHexValueEnabled(boolean enabled) {
		findViewById(R.id.text_hex_wrapper).setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setInitialColor(int color) {
		mOldColorPanel.setBackgroundColor(color);
		setNewColor(color, true);
	}

	@Override
	public void show() {
		// show(int) calls super.show() directly, so this hiding applies only to the plain show().
		findViewById(R.id.match_start).setVisibility(View.GONE);
		super.show();
	}

	/** Shows the dialog with "match start", which takes the given start colour. */
	public void show(int startColor) {
		mStartColor = startColor;
		super.show();
		findViewById(R.id.match_start).setVisibility(View.VISIBLE);
	}
}
