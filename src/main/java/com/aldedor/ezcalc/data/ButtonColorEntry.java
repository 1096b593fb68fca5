package com.aldedor.ezcalc.data;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Encapsulates the colors of a calculator button.
 */
public class ButtonColorEntry implements Parcelable {	
    /**
     * Each color is a packed ARGB int, as android.graphics.Color uses. The fields are protected so
     * that ButtonEntry in the same package can read and write them directly.
     */
    protected int startColor;
	protected int endColor;
	protected int outlineColor;
	protected int textColor;
	protected int pressedColor;

 /**
  * Constructors for ButtonColorEntries
  */
  public ButtonColorEntry() {
	    // The defaults are a black face, white outline and text, and black when pressed.
	    // clearButtonColors resets to the same values, so keep the two in step.
	    this.startColor = Color.BLACK;
		this.endColor = Color.BLACK;
		this.outlineColor = Color.WHITE;
		this.textColor = Color.WHITE;
		this.pressedColor = Color.BLACK;
	}

	public ButtonColorEntry(ButtonColorEntry buttonColorEntry) {
		this.startColor = buttonColorEntry.startColor;
		this.endColor = buttonColorEntry.endColor;
		this.outlineColor = buttonColorEntry.outlineColor;
		this.textColor = buttonColorEntry.textColor;
		this.pressedColor = buttonColorEntry.pressedColor;
	}
	
	/**
	 * Overwrites this object in place, so anyone holding a reference to it sees the new colors.
	 * The copy constructor makes a separate object instead.
	 */
	public void copy(ButtonColorEntry buttonColorEntry) {
		this.startColor = buttonColorEntry.startColor;
		this.endColor = buttonColorEntry.endColor;
		this.outlineColor = buttonColorEntry.outlineColor;
		this.textColor = buttonColorEntry.textColor;
		this.pressedColor = buttonColorEntry.pressedColor;		
	}
	
	public void clearButtonColors() {
		startColor = Color.BLACK;
		endColor = Color.BLACK;
		outlineColor = Color.WHITE;
		textColor = Color.WHITE;
		pressedColor = Color.BLACK;
	}

	/**
	 * Gets the button start color
	 * @return button start color
	 */
	public int getStartColor() {
		return startColor;
	}

	/**
	 * Sets the button start color
	 * @param startColor
	 */
	public void setStartColor(int startColor) {
		this.startColor = startColor;
	}

	/**
	 * Gets the button end color
	 * @return End color of the button
	 */
	public int getEndColor() {
		return endColor;
	}

	/**
	 * Sets the button end color
	 * @param endColor
	 */
	public void setEndColor(int endColor) {
		this.endColor = endColor;
	}

	/**
	 * Gets the outline color of the button
	 * @return outline color of the button
	 */
	public int getOutlineColor() {
		return outlineColor;
	}

	/**
	 * Sets the outline color of the button
	 * @param outlineColor
	 */
	public void setOutlineColor(int outlineColor) {
		this.outlineColor = outlineColor;
	}

	/**
	 * Gets the text color of the button
	 * @return Text color of the button
	 */
	public int getTextColor() {
		return textColor;
	}

	/**
	 * Sets the button text color
	 * @param textColor
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * Gets the button pressed color
	 * @return Pressed color of button
	 */
	public int getPressedColor() {
		return pressedColor;
	}

	/**
	 * Sets the button pressed color
	 * @param pressedColor
	 */
	public void setPressedColor(int pressedColor) {
		this.pressedColor = pressedColor;
	}

	/** 
	 * String representation of a button color object
	 * @return String of button color properties
	 */
	@Override
	public String toString() {
		return "startColor=" + startColor + ", endColor=" + endColor
				+ ", outlineColor=" + outlineColor + ", textColor="
				+ textColor + ", pressedColor=" + pressedColor + "]";
	}

	/**
	 * Hash code of a button color object
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + startColor;
		result = prime * result + endColor;
		result = prime * result + outlineColor;
		result = prime * result + textColor;
		result = prime * result + pressedColor;
		return result;
	}

	/**
	 * Equals for a button color object
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ButtonColorEntry))
			return false;
		ButtonColorEntry other = (ButtonColorEntry) obj;
		if (startColor != other.startColor)
			return false;
		if (endColor != other.endColor)
			return false;
		if (outlineColor != other.outlineColor)
			return false;
		if (textColor != other.textColor)
			return false;
		if (pressedColor != other.pressedColor)
			return false;
		return true;
	}

	/** Start Parcel implementation */
	public static final Parcelable.Creator<ButtonColorEntry> CREATOR = new Parcelable.Creator<ButtonColorEntry>() {
	    // Parcelable requires a static field named CREATOR; the parcel system finds it by that
	    // name to rebuild entries.
	    public ButtonColorEntry createFromParcel(Parcel in) {
	        return new ButtonColorEntry(in);
	    }

	    public ButtonColorEntry[] newArray(int size) {
	        return new ButtonColorEntry[size];
	    }
	};
	
	/**
	 * Constructor to create a button color entry from a parcel.
	 * @param in
	 */
	public ButtonColorEntry(Parcel in) {
        readFromParcel(in);
    }

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The write order must match readFromParcel field for field. If one side changes alone, every
	 * later color is read into the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
        out.writeInt(startColor);
        out.writeInt(endColor);
        out.writeInt(outlineColor);
        out.writeInt(textColor);
        out.writeInt(pressedColor);
	}

	/**
	 * Reads the five ints back in the exact order writeToParcel wrote them.
	 */
	private void readFromParcel(Parcel in) {
        startColor = in.readInt();
        endColor = in.readInt();
        outlineColor = in.readInt();
        textColor = in.readInt();
        pressedColor = in.readInt();
	}	
	/** End Parcel implementation */
}
