/*
 * Holds one row of the equation table: an item type string, an index, an operator code and a
 * double value, plus the id inherited from ModelBase. Entries are passed between components as
 * Parcels. Equality and hashing treat the item type case-insensitively and compare the other
 * fields exactly.
 */
package com.aldedor.ezcalc.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * Data object for EquationEntryTable
 * 
 */
public class EquationEntry extends ModelBase implements Parcelable{
	
	private String itemType;
	private int index;
	private int operator;
	private double value;
	
	public EquationEntry() {
		super();
		// An id and index of -1 mark an entry not yet saved to the database; the DAO's delete
		// skips ids of 0 or below.
		this.id = -1;
		this.itemType = null;
		this.index = -1;
		this.operator = 0;
		this.value = 0.0;
	}

	/**
	 * Copy constructor for EquationEntry
	 * 
	 * @param eq EquationEntry to copy
	 */
	public EquationEntry(EquationEntry eq) {
		super();
		this.id = eq.id;
		this.itemType = eq.itemType;
		this.index = eq.index;
		this.operator = eq.operator;
		this.value = eq.value;
	}
	
	/**
	 * Overwrites all five fields in place, so other references to this same object see the new
	 * values.
	 */
	public void copy(EquationEntry eq) {
		this.id = eq.id;
		this.itemType = eq.itemType;
		this.index = eq.index;
		this.operator = eq.operator;
		this.value = eq.value;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getOperator() {
		return operator;
	}

	public void setOperator(int operator) {
		this.operator = operator;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		return "EquationEntry [ID=" + this.id
				+ ", type=" + this.itemType
				+ ", index=" + this.index
				+ ", operator=" + this.operator
				+ ", value=" + Double.toString(this.value) + "]";
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// The item type is hashed in upper case, in step with equals comparing it with
		// equalsIgnoreCase.
		result = prime * result + ((itemType == null) ? 0 : itemType.toUpperCase(Locale.getDefault()).hashCode());
		result = prime * result + index;
		result = prime * result + operator;
		long temp;
		temp = Double.doubleToLongBits(value);
		// Folds the 64 bits of the double into an int by XORing the high half onto the low half,
		// the same way Double.hashCode does.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// ModelBase's equals must accept the pair first; id is still compared again below.
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof EquationEntry))
			return false;
		EquationEntry other = (EquationEntry) obj;
		if (this.id != other.id)
			return false;
		if (itemType == null) {
			if (other.itemType != null)
				return false;
		} else if (!itemType.equalsIgnoreCase(other.itemType))
			return false;
		if (index != other.index)
			return false;
		if (operator != other.operator)
			return false;
		// Compares bit patterns, so NaN equals NaN and 0.0 differs from -0.0, unlike ==.
		if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value))
			return false;
		return true;
	}

	public static final Parcelable.Creator<EquationEntry> CREATOR = new Parcelable.Creator<EquationEntry>() {
		public EquationEntry createFromParcel(Parcel in) {
			return new EquationEntry(in);
		}

		public EquationEntry[] newArray(int size) {
			return new EquationEntry[size];
		}
	};
		
    public EquationEntry(Parcel in) {
    	readFromParcel(in);
    }
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The field order here must match readFromParcel exactly (long, string, int, int, double);
		// any reordering corrupts the fields read back.
		out.writeLong(id);
		out.writeString(itemType);
		out.writeInt(index);
		out.writeInt(operator);
		out.writeDouble(value);
	}
	
	private void readFromParcel(Parcel in) {
		id = in.readLong();
		itemType = in.readString();
		index = in.readInt();
		operator = in.readInt();
		value = in.readDouble();
    }
	
}
