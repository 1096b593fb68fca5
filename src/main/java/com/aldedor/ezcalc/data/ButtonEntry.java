/*
 * Holds one calculator keypad button: the calculator type (skin) it belongs to, its position, its
 * primary and secondary function codes, a shape code and a nested ButtonColorEntry for its colors.
 * The color getters and setters read and write that nested object's fields directly, so callers
 * only ever handle the entry. Entries are passed between components as Parcelables. equals and
 * hashCode cover the base class, the id, every button field and the colors, and compare the
 * calculator type without regard to case.
 */
package com.aldedor.ezcalc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldedor.ezcalc.KeypadButton;

import java.util.Locale;

public class ButtonEntry extends ModelBase implements Parcelable {
    protected String calculatorType;
    protected int position;
    /**
     * Function codes are stored as KeypadButton ordinals; the ordinal of EMPTY marks a slot with
     * no function.
     */
    protected int primaryFunction;
    protected int secondaryFunction;
    protected int shape; 
    /**
     * Each entry owns its own color object: the constructors create one and copy writes into it.
     * readFromParcel replaces it with the object read from the parcel.
     */
    protected ButtonColorEntry buttonColors;

    public ButtonEntry() {
    	super();
    	// -1 marks an entry that has not been saved yet; the DAO's delete methods ignore ids that
    	// are not positive.
    	this.id = -1;
	    this.calculatorType = null;
	    // -1 means no keypad slot has been assigned yet.
	    this.position = -1;
		this.shape = 0;
		this.primaryFunction = KeypadButton.EMPTY.ordinal();
		this.secondaryFunction = KeypadButton.EMPTY.ordinal();
		buttonColors = new ButtonColorEntry();
	}
    
	/**
	 * Uses the same defaults as the no-argument constructor, but ties the entry to the given
	 * calculator type.
	 */
	public ButtonEntry(String calculatorType) {
    	super();
    	this.id = -1;
	    this.calculatorType = calculatorType;
	    this.position = -1;
		this.shape = 0;
		this.primaryFunction = KeypadButton.EMPTY.ordinal();
		this.secondaryFunction = KeypadButton.EMPTY.ordinal();
		buttonColors = new ButtonColorEntry();
	}

		
	/**
	 * Copy constructor for ButtonEntries
	 * @param buttonEntry
	 */
	public ButtonEntry(ButtonEntry buttonEntry) {	
		super();
		this.id = buttonEntry.id;
		this.calculatorType = buttonEntry.calculatorType;
		this.position = buttonEntry.position;
		this.primaryFunction = buttonEntry.primaryFunction;
		this.secondaryFunction = buttonEntry.secondaryFunction;
		this.shape = buttonEntry.shape;
		// A fresh ButtonColorEntry keeps the two entries' colors independent, so changing the
		// copy's colors leaves the source unchanged.
		this.buttonColors = new ButtonColorEntry(buttonEntry.buttonColors);
	}
	
	public void copy(ButtonEntry buttonEntry) {	
		this.id = buttonEntry.id;
		this.calculatorType = buttonEntry.calculatorType;
		this.position = buttonEntry.position;
		this.primaryFunction = buttonEntry.primaryFunction;
		this.secondaryFunction = buttonEntry.secondaryFunction;
		this.shape = buttonEntry.shape;
		// Writes the colors into the existing color object instead of taking the source's object.
		// Anything holding this entry's color object sees the new values, and the two entries
		// never share one.
		this.buttonColors.copy(buttonEntry.buttonColors);
	}
		
	/**
	 * Set button to empty function and default colors, effectively removing it.
	 */
	public void clearButton() {	
		// id, calculator type and position are kept, so the slot and its database row stay in
		// place but show an empty default button.
		this.shape = 0;
		this.primaryFunction = KeypadButton.EMPTY.ordinal();
		this.secondaryFunction = KeypadButton.EMPTY.ordinal();
		this.buttonColors.clearButtonColors();
	}
	
	/**
	 * Clear all the button color
	 */
	public void clearButtonColors() {
		this.buttonColors.clearButtonColors();
	}
	
	 
	public int getPosition() {
		return position;
	}

	public void setCalculatorType(String calcType) {
		this.calculatorType = calcType;
	}
	
	public String getCalculatorType() {
		return this.calculatorType;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}

	public int getPrimaryFunction() {
		return primaryFunction;
	}

	public void setPrimaryFunction(int primaryFunction) {
		this.primaryFunction = primaryFunction;
	}

	public int getSecondaryFunction() {
		return secondaryFunction;
	}

	public void setSecondaryFunction(int secondaryFunction) {
		this.secondaryFunction = secondaryFunction;
	}

	public int getShape() {
		return shape;
	}

	public void setShape(int shape) {
		this.shape = shape;
	}

	public int getStartColor() {
		return buttonColors.startColor;
	}

	public void setStartColor(int startColor) {
		this.buttonColors.startColor = startColor;
	}

	public int getEndColor() {
		return buttonColors.endColor;
	}

	public void setEndColor(int endColor) {
		this.buttonColors.endColor = endColor;
	}

	public int getOutlineColor() {
		return buttonColors.outlineColor;
	}

	public void setOutlineColor(int outlineColor) {
		this.buttonColors.outlineColor = outlineColor;
	}

	public int getTextColor() {
		return buttonColors.textColor;
	}

	public void setTextColor(int textColor) {
		this.buttonColors.textColor = textColor;
	}

	public int getPressedColor() {
		return buttonColors.pressedColor;
	}

	public void setPressedColor(int pressedColor) {
		this.buttonColors.pressedColor = pressedColor;
	}

	@Override
	public String toString() {
		return "StdButtonEntry [ID=" + id + ", calculator" + calculatorType 
				+ ", position="	+ position + ", primaryFunction="+ primaryFunction 
				+ ", secondaryFunction=" + secondaryFunction + ", shape=" 
				+ shape + ", buttonColors=" 
				+ buttonColors.toString() + "]";
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Upper-casing the type pairs with equalsIgnoreCase in equals, so types such as "user1"
		// and "USER1" put the same value into the hash.
		result = prime * result + ((calculatorType == null) ? 0 : calculatorType.toUpperCase(Locale.getDefault()).hashCode());
		result = prime * result + position;
		result = prime * result + primaryFunction;
		result = prime * result + secondaryFunction;
		result = prime * result + shape;		
		result = prime * result + buttonColors.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The base-class comparison runs first; if it fails, no button field is examined.
		if(!super.equals(obj))
			return false;
		if (!(obj instanceof ButtonEntry))
			return false;
		
		ButtonEntry other = (ButtonEntry) obj;
		if (id != other.id)
			return false;

		if (calculatorType == null) {
			if (other.calculatorType != null)
				return false;
		} else if (!calculatorType.equalsIgnoreCase(other.calculatorType))
			return false;
		
		if (position != other.position)
			return false;
		
		if (primaryFunction != other.primaryFunction)
			return false;
		
		if (secondaryFunction != other.secondaryFunction)
			return false;
		
		if (shape != other.shape)
			return false;
		
		// Delegates to ButtonColorEntry.equals, which compares all five colors.
		if (!buttonColors.equals(other.buttonColors))
			return false;
		
		return true;
	}

	/** Start Parcel implementation */	
	public static final Parcelable.Creator<ButtonEntry> CREATOR = new Parcelable.Creator<ButtonEntry>() {
	    public ButtonEntry createFromParcel(Parcel in) {
	        return new ButtonEntry(in);
	    }

	    public ButtonEntry[] newArray(int size) {
	        return new ButtonEntry[size];
	    }
	};

	// Used by CREATOR to rebuild an entry from a parcel
	public ButtonEntry(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them. Changing one order
        // without the other corrupts every field after the change.
        readFromParcel(in);
    }
		
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
        // The id is written as a long to match the readLong in readFromParcel.
        out.writeLong(id);
        out.writeString(calculatorType);
        out.writeInt(position);
        out.writeInt(primaryFunction);
        out.writeInt(secondaryFunction);
        out.writeInt(shape);
        // The colors are nested as their own Parcelable, so the write order inside
        // ButtonColorEntry governs that part of the parcel.
        out.writeParcelable(buttonColors, flags);
	}

	private void readFromParcel(Parcel in) {
        id = in.readLong();
        calculatorType = in.readString();
        position = in.readInt();
        primaryFunction = in.readInt();
        secondaryFunction = in.readInt();
        shape = in.readInt();
        // The class loader lets the parcel find the ButtonColorEntry CREATOR. The object it
        // returns replaces the default colors.
        buttonColors = in.readParcelable(ButtonColorEntry.class.getClassLoader());
	}

	/** End Parcel implementation */
}
