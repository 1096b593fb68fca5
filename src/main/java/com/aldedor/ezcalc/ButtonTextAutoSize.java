package com.aldedor.ezcalc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button that finds the largest font size at which its label fits a given region.
 */
public class ButtonTextAutoSize extends Button {

	private float mMaxTextSize = 256;

	public ButtonTextAutoSize(Context context) {
		super(context);
	}

	public ButtonTextAutoSize(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxTextSize(float maxTextSize) {
		mMaxTextSize = maxTextSize;
	}

	public float sizeFont(int width, int height) {
		return TextViewAutoSize.sizeFont(this, mMaxTextSize, width, height);
	}
}
