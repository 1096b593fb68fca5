package com.aldedor.ezcalc;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that finds the largest font size at which its text fits a given region.
 */
public class TextViewAutoSize extends TextView {

	private float mMaxTextSize = 256;

	public TextViewAutoSize(Context context) {
		super(context);
	}

	public TextViewAutoSize(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxTextSize(float maxTextSize) {
		mMaxTextSize = maxTextSize;
	}

	/**
	 * The largest size in px, at most the maximum, at which the current text fits on one line
	 * in width x height less the padding.
	 */
	public float sizeFont(int width, int height) {
		return sizeFont(this, mMaxTextSize, width, height);
	}

	static float sizeFont(TextView view, float maxTextSize, int width, int height) {
		int textWidth = width - view.getPaddingLeft() - view.getPaddingRight();
		int textHeight = height - view.getPaddingTop() - view.getPaddingBottom();
		String text = view.getText().toString();
		TextPaint paint = new TextPaint(view.getPaint());
		float low = 1;
		float high = maxTextSize;
		if (fits(paint, text, high, textWidth, textHeight)) {
			return high;
		}
		// Halve the interval until it is under half a pixel; low always fits (or is the floor).
		while (high - low > 0.5f) {
			float mid = (low + high) / 2;
			if (fits(paint, text, mid, textWidth, textHeight)) {
				low = mid;
			} else {
				high = mid;
			}
		}
		return low;
	}

	private static boolean fits(TextPaint paint, String text, float size, int width, int height) {
		paint.setTextSize(size);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return paint.measureText(text) <= width && (fm.bottom - fm.top) <= height;
	}
}
