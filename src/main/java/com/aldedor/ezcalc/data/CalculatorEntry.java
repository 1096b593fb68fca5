package com.aldedor.ezcalc.data;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.aldedor.ezcalc.MathEngine;

import java.util.Locale;

/**
 * A Calculator Entry data entity. This is the model object for a calculator entry.
 * A calculator entry will contain general information about the calculator such as
 * display settings.
 */
public class CalculatorEntry extends ModelBase implements Parcelable {

	private String calculatorType;
	private int fractionDigits;
	private int tipPercent;
	private int angleMode;
	private int numBaseMode;
	private int decimalMode;
	private int backgroundColor;
	private int secondFcnColor;
	private int displayColor;
	private int displayTextColor;
	private int numRows;
	private int numCols;
	
	/**
	 * Defaults mark an unsaved entry: id -1 is skipped by both CalculatorEntryDao delete methods,
	 * which ignore ids of 0 or less, and each mode holds its enum's INVALID ordinal. The colors
	 * and the 5 by 5 grid match the defaults the version 2 upgrade gives a skin.
	 */
	public CalculatorEntry() {
		id = -1;
		calculatorType = null;
		fractionDigits = 255;
		tipPercent = 0;
		angleMode = MathEngine.AngleModes.ANGLE_MODE_INVALID.ordinal();
		numBaseMode = MathEngine.NumberModes.NUM_MODE_INVALID.ordinal();
		decimalMode = MathEngine.DecimalModes.DEC_MODE_INVALID.ordinal();
		backgroundColor = Color.BLACK;
		secondFcnColor = Color.WHITE;
		displayTextColor = Color.BLACK;
		displayColor = Color.WHITE;
		numRows = 5;
		numCols = 5;
	}
	
	/**
	 * Copy constructor to make a copy of the given object
	 * @param calculatorEntry the CalculatorEntry object to copy
	 */
	public CalculatorEntry(CalculatorEntry calculatorEntry) {
		// calculatorType is shared, not copied. A new field must also be added to copy, equals,
		// hashCode, both parcel methods and the DAO column lists.
		this.id = calculatorEntry.id;
		this.calculatorType = calculatorEntry.calculatorType;
		this.fractionDigits = calculatorEntry.fractionDigits;
		this.tipPercent = calculatorEntry.tipPercent;
		this.angleMode = calculatorEntry.angleMode;
		this.numBaseMode = calculatorEntry.numBaseMode;
		this.decimalMode = calculatorEntry.decimalMode;
		this.backgroundColor = calculatorEntry.backgroundColor;
		this.secondFcnColor = calculatorEntry.secondFcnColor;
		this.displayColor = calculatorEntry.displayColor;
		this.displayTextColor = calculatorEntry.displayTextColor;
		this.numRows = calculatorEntry.numRows;
		this.numCols = calculatorEntry.numCols;
	}
	
	
	public void copy(CalculatorEntry calculatorEntry) {
		// Overwrites every field, the id included, so this entry then stands for the same row as
		// the other.
		this.id = calculatorEntry.id;
		this.calculatorType = calculatorEntry.calculatorType;
		this.fractionDigits = calculatorEntry.fractionDigits;
		this.tipPercent = calculatorEntry.tipPercent;
		this.angleMode = calculatorEntry.angleMode;
		this.numBaseMode = calculatorEntry.numBaseMode;
		this.decimalMode = calculatorEntry.decimalMode;
		this.backgroundColor = calculatorEntry.backgroundColor;
		this.secondFcnColor = calculatorEntry.secondFcnColor;
		this.displayColor = calculatorEntry.displayColor;
		this.displayTextColor = calculatorEntry.displayTextColor;
		this.numRows = calculatorEntry.numRows;
		this.numCols = calculatorEntry.numCols;
	}
	
	/**
	 * @return the calculator type
	 */
	public String getCalculatorType() {
		return calculatorType;
	}

	/**
	 * @param calculatorType the calculator type to set
	 */
	public void setCalculatorType(String calculatorType) {
		this.calculatorType = calculatorType;
	}

	/**
	 * @return the number of fraction digits used
	 */
	public int getFractionDigits() {
		return fractionDigits;
	}

	/**
	 * @param fractionDigits the number of decimal places to use
	 */
	public void setFractionDigits(int fractionDigits) {
		this.fractionDigits = fractionDigits;
	}

	/**
	 * @return the tip percent that should be used by default
	 */
	public int getTipPercent() {
		return tipPercent;
	}

	/**
	 * @param tipPercent the default tip percentage to use
	 */
	public void setTipPercent(int tipPercent) {
		this.tipPercent = tipPercent;
	}

	/**
	 * @return the angleMode
	 */
	public int getAngleMode() {
		return angleMode;
	}

	/**
	 * @param angleMode to set as default
	 */
	public void setAngleMode(int angleMode) {
		this.angleMode = angleMode;
	}

	/**
	 * @return the numBaseMode
	 */
	public int getNumBaseMode() {
		return numBaseMode;
	}

	/**
	 * @param numBaseMode to set as default
	 */
	public void setNumBaseMode(int numBaseMode) {
		this.numBaseMode = numBaseMode;
	}

	/**
	 * @return the decimalMode
	 */
	public int getDecimalMode() {
		return decimalMode;
	}

	/**
	 * @param decimalMode to set as the default
	 */
	public void setDecimalMode(int decimalMode) {
		this.decimalMode = decimalMode;
	}

	
	/**
	 * @return the background color
	 */
	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * @param color the background color to set
	 */
	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}
	
	/**
	 * @return the second function text color
	 */
	public int getSecondFcnColor() {
		return secondFcnColor;
	}

	/**
	 * @param color the second function text color to set
	 */
	public void setSecondFcnColor(int color) {
		this.secondFcnColor = color;
	}
	
	/**
	 * @return the displayColor
	 */
	public int getDisplayColor() {
		return displayColor;
	}

	/**
	 * @param color the displayColor to set
	 */
	public void setDisplayColor(int color) {
		this.displayColor = color;
	}
	
	/**
	 * @return the displayTextColor
	 */
	public int getDisplayTextColor() {
		return displayTextColor;
	}

	/**
	 * @param color the displayTextColor to set
	 */
	public void setDisplayTextColor(int color) {
		this.displayTextColor = color;
	}
	
	/**
	 * @return the numRows of keypad buttons
	 */
	public int getNumRows() {
		return numRows;
	}

	/**
	 * @param numRows the default numRows to use
	 */
	public void setNumRows(int numRows) {
		this.numRows = numRows;
	}

	/**
	 * @return the numCols of keypad buttons
	 */
	public int getNumCols() {
		return numCols;
	}

	/**
	 * @param numCols the default numCols to use
	 */
	public void setNumCols(int numCols) {
		this.numCols = numCols;
	}

	@Override
	public String toString() {
		return "CalcEntry [ID=" + id + ", type=" +  calculatorType + ", position=" + fractionDigits +
				", primaryFunction=" + tipPercent + ", secondaryFunction=" + angleMode +
				", numBaseMode=" + numBaseMode + ", decimalMode=" + decimalMode +
				", backgroundColor=" + backgroundColor + ", secondFcnColor=" + secondFcnColor + 
				", displayColor=" + displayColor + ", displayTextColor=" + displayTextColor +
				", numRows=" + numRows + ", numCols=" + numCols + "]";
	}

	/**
	 * The calculator type is hashed case-insensitively, matching equals
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// The ModelBase hash is mixed in first, then each field with multiplier 31; int overflow
		// just wraps. A null type adds 0.
		result = prime * result + 
		         ((calculatorType == null) ? 0 : calculatorType.toUpperCase(Locale.getDefault()).hashCode());
		result = prime * result + fractionDigits;
		result = prime * result + tipPercent;
		result = prime * result + angleMode;
		result = prime * result + numBaseMode;
		result = prime * result + decimalMode;
		result = prime * result + backgroundColor;
		result = prime * result + secondFcnColor;
		result = prime * result + displayColor;
		result = prime * result + displayTextColor;
		result = prime * result + numRows;
		result = prime * result + numCols;
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof CalculatorEntry))
			return false;
		CalculatorEntry other = (CalculatorEntry) obj;
		// Two entries with the same settings but different ids are never equal, so an unsaved copy
		// with id -1 differs from its stored row.
		if (this.id != other.id)
			return false;
		if (calculatorType == null) {
			if (other.calculatorType != null)
				return false;
		} else {
			// equalsIgnoreCase gives false for a null argument, so a non-null type never matches a
			// null one.
			if (!calculatorType.equalsIgnoreCase(other.calculatorType))
				return false;
		}
		if (fractionDigits != other.fractionDigits)
			return false;
		if (tipPercent != other.tipPercent)
			return false;
		if (angleMode != other.angleMode)
			return false;
		if (numBaseMode != other.numBaseMode)
			return false;
		if (decimalMode != other.decimalMode)
			return false;
		if (backgroundColor != other.backgroundColor)
			return false;
		if (secondFcnColor != other.secondFcnColor)
			return false;
		if (displayColor != other.displayColor)
			return false;
		if (displayTextColor != other.displayTextColor)
			return false;
		if (numRows != other.numRows)
			return false;
		if (numCols != other.numCols)
			return false;
		return true;
	}

	/** Public Constructor that loads the class from a passed in Parcel */
	public CalculatorEntry(Parcel in) {
		// Delegates so the read order is kept in one place, next to writeToParcel.
		readFromParcel(in);
	}


	/*****************************************************************************
	 * Implement Parcelable interface
	 ****************************************************************************/
	/**
	 * Required public creator method
	 */
	public static final Parcelable.Creator<CalculatorEntry> CREATOR
	= new Parcelable.Creator<CalculatorEntry>() {
		@Override
		public CalculatorEntry createFromParcel(Parcel in) {
			return new CalculatorEntry(in);
		}

		@Override
		public CalculatorEntry[] newArray(int size) {
			return new CalculatorEntry[size];
		}
	};
	
	/**
	 * No custom parcelable types so returns 0
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Write order is the parcel format: readFromParcel must read the same fields with the same
		// types in the same order, id as a long first. A null calculatorType is written and read
		// back as null.
		out.writeLong(id);
		out.writeString(calculatorType);
		out.writeInt(fractionDigits);
		out.writeInt(tipPercent);
		out.writeInt(angleMode);
		out.writeInt(numBaseMode);
		out.writeInt(decimalMode);
		out.writeInt(backgroundColor);
		out.writeInt(secondFcnColor);
		out.writeInt(displayColor);
		out.writeInt(displayTextColor);
		out.writeInt(numRows);
		out.writeInt(numCols);
	}

	/**
	* Used by the Parcel constructor to restore the object's fields
	* 
	* @param in Parcel object to read the object's data from
	*/
	private void readFromParcel(Parcel in) {
		// Mirrors writeToParcel field for field; if the two differ, every later field comes back
		// shifted.
		id = in.readLong();
		calculatorType = in.readString();
		fractionDigits = in.readInt();
		tipPercent = in.readInt();
		angleMode = in.readInt();
		numBaseMode = in.readInt();
		decimalMode = in.readInt();
		backgroundColor = in.readInt();
		secondFcnColor = in.readInt();
		displayColor = in.readInt();
		displayTextColor = in.readInt();
		numRows = in.readInt();
		numCols = in.readInt();
	}

}
