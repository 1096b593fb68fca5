/*
 * Wraps a button entry with a StateListDrawable built from its colours: a top-to-bottom gradient
 * from start to end colour for the normal state, and from the pressed colour to white for the
 * pressed state, both with the outline stroke and shape the entry holds.
 */
package com.aldedor.ezcalc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.aldedor.ezcalc.data.ButtonEntry;

public class UserGridButton extends ButtonEntry {

    private StateListDrawable stateListDrawable = new StateListDrawable();

    /**
     * Leaves the drawable with no states added.
     */
    public UserGridButton(Context context) {
    }

    public UserGridButton(Context context, ButtonEntry buttonEntry) {
        super(buttonEntry);

        int[] colors = new int[2];
        int[] pressedColors = new int[2];

        colors[0] = this.getStartColor();
        colors[1] = this.getEndColor();
        pressedColors[0] = this.getPressedColor();
        pressedColors[1] = Color.WHITE;

        // The colours are filled in first: newer GradientDrawables copy the array they are given.
        GradientDrawable gdNormal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        GradientDrawable gdPressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, pressedColors);

        gdNormal.setShape(shape);
        gdNormal.setStroke((int) context.getResources().getDimension(R.dimen.button_stroke_width), this.getOutlineColor());

        gdPressed.setShape(shape);
        gdPressed.setStroke((int) context.getResources().getDimension(R.dimen.button_stroke_width), this.getOutlineColor());

        // Rounded corners are applied only to rectangles; other shapes keep their default outline.
        if (shape == GradientDrawable.RECTANGLE) {
            gdNormal.setCornerRadius(context.getResources().getDimension(R.dimen.button_corner_radius));
            gdPressed.setCornerRadius(context.getResources().getDimension(R.dimen.button_corner_radius));
        }

        // Order matters: the first matching state wins, so the wildcard must come last or it would
        // also match pressed.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, gdPressed);
        stateListDrawable.addState(StateSet.WILD_CARD, gdNormal);
    }

    public void copy(UserGridButton gridButtonEntry) {
        super.copy(gridButtonEntry);

        // Shares the source's drawable object instead of building a new one, so both buttons use
        // the same instance.
        stateListDrawable = gridButtonEntry.stateListDrawable;
    }

    public StateListDrawable getStateListDrawable() {
        return stateListDrawable;
    }

}
