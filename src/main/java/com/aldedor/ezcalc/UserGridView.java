package com.aldedor.ezcalc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * The keypad grid. Before its keys are laid out, the keypad adapter sizes buttons and fonts to
 * the grid's bounds.
 */
public class UserGridView extends GridView {

	public UserGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof CalcGridFragment.KeypadAdapter) {
			((CalcGridFragment.KeypadAdapter) adapter).setButtonSize(top, bottom, left, right);
		}
		super.onLayout(changed, left, top, right, bottom);
	}
}
