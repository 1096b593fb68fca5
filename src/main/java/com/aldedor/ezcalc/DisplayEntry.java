package com.aldedor.ezcalc;

import android.annotation.SuppressLint;

import com.aldedor.ezcalc.MathEngine.DecimalModes;
import com.aldedor.ezcalc.MathEngine.NumberModes;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Holds one calculator value and three renderings of it: the raw full string, the formatted string
 * and the shortest ("min") string. setString rebuilds all three from mValue, and the setters for
 * base, notation, digit count and separators call it afterwards.
 */
public class DisplayEntry
{
	// Define class constants
	private final static Double DISPLAY_UPPER_BOUND = 10000000000000D;
	/**
	 * Decimal values at or above the upper bound in magnitude, or nonzero and at or below the
	 * lower one, are shown in exponent form by the bounded getters. 1e13 and 1e-7 themselves
	 * already switch; zero never does.
	 */
	private final static Double DISPLAY_LOWER_BOUND = 0.0000001D;
	private final static int    MAX_BIN_DIGITS      = 24;
	private final static int    MAX_OCTAL_DIGITS    = 16;
	private final static int    MAX_HEX_DIGITS      = 12;
	private final static String ENG_MIN_FORMAT      = "##0.########E0";
	private final static String SCI_MIN_FORMAT      = "0.########E0";
	private final static String FULL_MIN_FORMAT     = "#,##0.########";
	private final static String FULL_MIN_UNFORMATTED= "#0.########";
	
	// Create internal class vars
	private double          mValue;
	private String          mUnformattedFullString;
	private String          mFormattedString;
	private String          mMinFormattedString;
	private String          mSciModeFormatString;
	private String          mEngModeFormatString;
	private String          mDecModeFormatString;
	private DecimalFormat   mOutputFormat;          // Always holds currently used format
	private DecimalFormat   mBoundedFormat;         // Format for when value beyond bounded display limits
	private DecimalFormat   mMinFormat;             // Format using the full digit pattern of the current mode
	private DecimalFormatSymbols mDecFormatSymbols; // Separators used during formatting
	private NumberModes     mNumBaseMode;           // Number base mode
	private DecimalModes    mDecimalMode;           // Decimal notation mode
	private int             mNumDigits;              // Decimal formatting digit limit (255 for unlimited)
	private int             mNumBinDigits;           // Max binary digits
	private int             mNumOctDigits;           // Max octal digits
	private int             mNumHexDigits;           // Max hex digits
	private int             mNumBaseDigits;          // Max digits of the current base (for validation)
	private int             mGroupingSize;          // Number of digits before grouping separator
	private char            mGroupingSeparator;     // System groups using the grouping char
	private char            mDecimalSeparator;      // System uses decimal char driven by user pref

	
	/** Instantiates a new display entry. */
	public DisplayEntry()
	{
		// Init class vars
		mValue                  = 0;
		mUnformattedFullString  = "0";
		mFormattedString        = "0";
		mMinFormattedString     = "0";
		mOutputFormat           = (DecimalFormat)NumberFormat.getInstance();
		mBoundedFormat          = (DecimalFormat)NumberFormat.getInstance(Locale.US);
		mMinFormat              = (DecimalFormat)NumberFormat.getInstance();
		mNumBaseMode            = NumberModes.NUM_MODE_DECIMAL;
		mDecimalMode            = DecimalModes.DEC_MODE_FULL;
		mNumDigits              = 255;               // Default
		mNumBinDigits           = MAX_BIN_DIGITS;   // Default
		mNumOctDigits           = MAX_OCTAL_DIGITS; // Default
		mNumHexDigits           = MAX_HEX_DIGITS;   // Default
		mNumBaseDigits          = 255;
		mGroupingSize           = 3;                // Default
		mGroupingSeparator      = '.';              // Default
		mDecimalSeparator       = ',';              // Default
		
		// Initialize and use format with grouping used and a grouping size of 3.
		// Set the default decimal and grouping symbols for default/invalid locales
		mOutputFormat.setGroupingSize(mGroupingSize);
		mOutputFormat.setGroupingUsed(true);
		mMinFormat.setGroupingSize(mGroupingSize);
		mMinFormat.setGroupingUsed(true);
		// One symbols object feeds both output formats. setSeparators edits it and then hands it
		// to both formats again, so the two keep the same separators and do not follow the device
		// locale.
		mDecFormatSymbols = new DecimalFormatSymbols();
		mDecFormatSymbols.setDecimalSeparator(mDecimalSeparator);
		mDecFormatSymbols.setGroupingSeparator(mGroupingSeparator);
		mOutputFormat.setDecimalFormatSymbols(mDecFormatSymbols);
		mMinFormat.setDecimalFormatSymbols(mDecFormatSymbols);
	}
	
	
	// Getter Methods
	/** Retrieve double value. */
	public double getValue()
	{
		return mValue;
	}


	/** Retrieve display string. */
	public String getDisplayString()
	{
		// Execute formatting based on any bounds checking
		return getBoundedDisplayString(mFormattedString);
	}
	
	
	public String getUnformattedFullString()
	{
		return getBoundedUnformattedString();
	}
	
	
	public String getFormattedFullString()
	{
		return getBoundedFormattedFullString();
	}
	
	
	/**
	 * Returns whichever is shorter, the bounded display string or the bounded min-format string;
	 * on equal length the min form is kept. In FULL mode with 2 digits, 1234.5 gives "1.234,50"
	 * against "1.234,5", so the min form wins.
	 */
	public String getMinFormattedString()
	{
		String tempString = getDisplayString();
		String minString = getBoundedDisplayString(mMinFormattedString);
		
		//For Engineering mode, use min format length if shorter as it allows more digits
		if ( (mDecimalMode == DecimalModes.DEC_MODE_ENG) && (mMinFormattedString.length() < minString.length()) )
			minString = mMinFormattedString;
		
		if (tempString.length() < minString.length())
			minString = tempString;
		
		return minString;
	}
	
	
	// Setter Methods
	/**
	 **********************************************************
	 * Method to set the double value and format properly.
	 * 
	 * @param value The new value.
	 **********************************************************
	 */
	public void setValue(double value)
	{
		// Set the internal value
		mValue = value;
		
		// Initialize the strings per the number base
		setString();
	}
	
	
	
	/**
	 **********************************************************
	 * Method to format the display string using the correct
	 * decimal point. It only adds if not already existing.
	 **********************************************************
	 */
	public void setDecimalPoint()
	{
		// Only the decimal base takes a point. Only the raw string changes; mValue and the
		// formatted strings stay as they are until the next setString or setFullString.
		// groupString also splits the raw string on '.'.
		if( mNumBaseMode == NumberModes.NUM_MODE_DECIMAL )
		{
			// Do nothing if already exists or is exponent
			if( (mUnformattedFullString.contains(".") == false) && (mUnformattedFullString.contains("E") == false) )
			{
				if( mUnformattedFullString.contentEquals("0") )
				{
					mUnformattedFullString = "0.";
				}
				else
				{
					mUnformattedFullString = mUnformattedFullString.concat(".");
				}
			}
		}
	}
	
	
	
	/**
	 **********************************************************
	 * Method to set string, re-format it, then update the internal value.
	 * 
	 * @param string The new string
	 **********************************************************
	 */
	public void setFullString(String string)
	{
		// Check for special strings first
		if( string.contentEquals("Error") )
		{
			// string must not be null, since contentEquals is called on it first. An "Error" entry
			// maps to +infinity, the same value setString renders as "Error".
			mValue                  = Double.POSITIVE_INFINITY;
			mUnformattedFullString  = "Error";
			mFormattedString        = "Error";
			mMinFormattedString     = "Error";
		}
		else if( string.contentEquals("") )
		{
			// An empty entry becomes NaN but is shown as "Error" here. A later setString on this
			// value makes the strings empty instead.
			mValue                  = Double.NaN;
			mUnformattedFullString  = "Error";
			mFormattedString        = "Error";
			mMinFormattedString     = "Error";
		}
		else
		{
			// In the decimal base the typed text is kept: setString runs first because it rewrites
			// mUnformattedFullString, and the input is restored after it. In other bases the
			// strings are regenerated from the value, so grouping spaces and digit limits come
			// from setString.
			if( mNumBaseMode == NumberModes.NUM_MODE_DECIMAL )
			{
				// Handle the end of exponents special case
				if( string.endsWith("E") || string.endsWith("E-") )
				{
					// A trailing "E" or "E-" is a partly typed exponent. It is cut off before
					// parsing so the mantissa alone gives the value: "2.5E-" parses as "2.5" while
					// the raw string keeps "2.5E-".
					String tempString;
					
					if( string.endsWith("E") )
					{
						tempString = string.substring(0, string.length()-1);
					}
					else
					{
						tempString = string.substring(0, string.length()-2);
					}
					
					// Process the string
					mValue = MathEngine.convertStringToValue(tempString, mNumBaseMode, mNumBaseDigits);
				}
				else
				{
					// Process the string value only
					mValue = MathEngine.convertStringToValue(string, mNumBaseMode, mNumBaseDigits);
				}
				
				// Set other entries based on the value
				setString();
				
				// Now reset the unformatted string with the raw input string (to keep digits with zeros like 1.00)
				mUnformattedFullString = string;
			}
			else
			{
				// Convert the string to a value (using binary or hex as néeded)
				mValue = MathEngine.convertStringToValue(string, mNumBaseMode, mNumBaseDigits);
				
				// Initialize the strings per the number base
				setString();
			}
		}
	}
	
	
	
	/**
	 **********************************************************
	 * Method to set the number base mode and regenerate the
	 * strings in the new formatting.
	 * 
	 * @param numMode The new numerical mode (dec, bin, oct, hex)
	 **********************************************************
	 */
	public void setNumBaseMode(NumberModes numMode)
	{
		// The digit limit used to validate input is copied from the per-base setting at this
		// point. Changes made later through setHexDigits, setOctalDigits or setBinaryDigits reach
		// parsing only on the next call here, although setString reads them directly. Decimal gets
		// 255, the unlimited marker.
		mNumBaseMode = numMode;
		
		// Set the correct number digits for checking validity
		if( mNumBaseMode == NumberModes.NUM_MODE_BINARY )
			mNumBaseDigits = mNumBinDigits;
		else if( mNumBaseMode == NumberModes.NUM_MODE_OCTAL )
			mNumBaseDigits = mNumOctDigits;
		else if( mNumBaseMode == NumberModes.NUM_MODE_HEX )
			mNumBaseDigits = mNumHexDigits;
		else
			mNumBaseDigits = 255;
		
		// Initialize the strings per the number base
		setString();
	}
	
	
	
	/**
	 **********************************************************
	 * Method to set the decimal mode and regenerate the string
	 * in the new formatting.
	 * 
	 * @param decMode The decimal mode (eng, sci, fixed, or full)
	 **********************************************************
	 */
	public void setDecimalMode(DecimalModes decMode)
	{
		// Set the new decimal mode
		mDecimalMode = decMode;
		
		// Switch the format accordingly
		setDecimalFormat();
		
		// Reformat the value
		setString();
	}
	
	
	
	/**
	 **********************************************************
	 * Method to set the number of digits for decimal views. By
	 * default, the digit limit is 255 (unlimited).
	 * 
	 * @param numDigits The new maximum nubmer of decimal digits.
	 **********************************************************
	 */
	public void setNumDigits(int numDigits)
	{
		// Set the digit limit
		mNumDigits = numDigits;
		
		// Switch the format accordingly
		setDecimalFormat();
		
		// Reformat the value
		setString();
	}
	
	
	
	/**
	 **********************************************************
	 * Method to set the number of digits for hex views. By
	 * default, the digit limit is 12.
	 * 
	 * @param numHex The new maximum number of hex digits.
	 **********************************************************
	 */
	public void setHexDigits(int numHex)
	{
		// Only stores the limit. The cached strings change at the next setString, and parsing uses
		// the new limit only after setNumBaseMode runs again.
		mNumHexDigits = numHex;
	}
	
	
	
	/**
	 **********************************************************
	 * Method to set the number of digits for oct views. By
	 * default, the digit limit is 16.
	 * 
	 * @param numOct The new maximum number of octal digits.
	 **********************************************************
	 */
	public void setOctalDigits(int numOct)
	{
		// Only stored, as with setHexDigits.
		mNumOctDigits = numOct;
	}
	
	
	
	/**
	 **********************************************************
	 * Method to set the number of digits for binary views. By
	 * default, the digit limit is 24.
	 * 
	 * @param numBin The new maximum number of binary digits.
	 **********************************************************
	 */
	public void setBinaryDigits(int numBin)
	{
		// Only stored, as with setHexDigits.
		mNumBinDigits = numBin;
	}
	
	
	
	/**
	 **********************************************************
	 * Method to set the decimal and grouping separators so
	 * a new string can be formatted using the correct chars.
	 * 
	 * @param decimalSeparator The decimal separator ('.' or ',')
	 * @param groupingSeparator The grouping separator (or 'x' for none)
	 **********************************************************
	 */
	public void setSeparators(char decimalSeparator, char groupingSeparator)
	{
		// Save the local variables
		mDecimalSeparator = decimalSeparator;
		
		// Set the grouping separator if provided
		if( groupingSeparator != 'x' )
		{
			// If one exists, save it and set it in the format string
			mGroupingSeparator = groupingSeparator;
			// The 'x' marker never becomes a grouping char. With 'x', the previous grouping char
			// is kept and grouping is only switched off.
			mDecFormatSymbols.setGroupingSeparator(mGroupingSeparator);
			mOutputFormat.setGroupingUsed(true);
			mMinFormat.setGroupingUsed(true);
		}
		else
		{
			// No grouping separator is used
			mOutputFormat.setGroupingUsed(false);
			mMinFormat.setGroupingUsed(false);
		}
		
		// Set the decimal separator
		mDecFormatSymbols.setDecimalSeparator(mDecimalSeparator);
		
		// Regenerate the format with these settings
		mOutputFormat.setDecimalFormatSymbols(mDecFormatSymbols);
		// Both formats are given the symbols again after the edits so they pick up the changed
		// separators.
		mMinFormat.setDecimalFormatSymbols(mDecFormatSymbols);
		
		// Force update the string to use them
		setString();
	}
	
	
	
	/**
	 * A size of 0 turns grouping off in both formats, and groupString also skips separators when
	 * the size is 0. The cached strings are not rebuilt here.
	 */
	public void setGroupingSize(int groupingSize)
	{
		mGroupingSize = groupingSize;
		
		if( groupingSize == 0 )
		{
			mOutputFormat.setGroupingSize(groupingSize);
			mMinFormat.setGroupingSize(groupingSize);
			mOutputFormat.setGroupingUsed(false);
			mMinFormat.setGroupingUsed(false);
		}
		else
		{
			mOutputFormat.setGroupingSize(groupingSize);
			mMinFormat.setGroupingSize(groupingSize);
			mOutputFormat.setGroupingUsed(true);
			mMinFormat.setGroupingUsed(true);
		}
	}
	
	
	// Utility Methods
	/**
	 **********************************************************
	 * Method to format the full control string if needed for
	 * bound checking or decimal mode formatting control.
	 * 
	 * @return The full unformatted string (including all digits).
	 **********************************************************
	 */
	private String getBoundedUnformattedString()
	{
		// Raw full string for the decimal base, switched to exponent form when the value leaves
		// the display bounds. It uses the unlimited ENG or SCI pattern whatever the digit setting,
		// so 12345678901234 in SCI becomes mantissa 1.23456789 with exponent 13. "Error" contains
		// 'E', so it skips the bounds check and, being infinite, is replaced by mFormattedString.
		// Other bases return the raw string unchanged.
		String boundedString = mUnformattedFullString;
		
		// Pass long number strings through appropriately
		if( mNumBaseMode == NumberModes.NUM_MODE_DECIMAL )
		{
			/*
			 * DECIMAL BASE BOUNDS CHECKING
			 */
			// Always define using full decimal notation
			if( boundedString.contains("E") == false )
			{
				// Process based on decimal notation mode
				if( mDecimalMode != DecimalModes.DEC_MODE_INVALID )
				{
					// Separate condition for decimal modes
					if( mDecimalMode == DecimalModes.DEC_MODE_ENG )
						mBoundedFormat.applyPattern(ENG_MIN_FORMAT);
					else
						mBoundedFormat.applyPattern(SCI_MIN_FORMAT);
					
					// If beyond the decimal range, force full string to
					// be displayed in exponent format
					if( (mValue >= DISPLAY_UPPER_BOUND) || (mValue <= -DISPLAY_UPPER_BOUND) ||
							((mValue <= DISPLAY_LOWER_BOUND) && (mValue >= -DISPLAY_LOWER_BOUND) && mValue != 0) )
					{
						boundedString = mBoundedFormat.format(mValue);
					}
				}
			}
			else if( Double.isInfinite(mValue) || Double.isNaN(mValue) )
			{
				// Invalid values use the formatted string
				boundedString = mFormattedString;
			}
		}
		else if( (mNumBaseMode == NumberModes.NUM_MODE_HEX) || (mNumBaseMode == NumberModes.NUM_MODE_OCTAL) ||
				 (mNumBaseMode == NumberModes.NUM_MODE_BINARY) )
		{
			// All other base strings are not modified here
		}
		
		return boundedString;
	}
	
	
	
	/**
	 **********************************************************
	 * Method to format the full string if needed for
	 * bound checking or decimal mode formatting control.
	 * 
	 * @return The full formatted string (including all digits).
	 **********************************************************
	 */
	private String getBoundedFormattedFullString()
	{
		// Same bounds rule as the raw string, but in-range decimal strings are grouped by
		// groupString. Octal and binary return the cached formatted string. Hex returns the raw
		// string, which setString makes equal to it.
		String boundedString = mUnformattedFullString;
		
		// Pass long number strings through appropriately
		if( mNumBaseMode == NumberModes.NUM_MODE_DECIMAL )
		{
			/*
			 * DECIMAL BASE BOUNDS CHECKING
			 */
			// Always define using full decimal notation
			if( (boundedString.contains("E") == false) && !Double.isNaN(mValue) )
			{
				// Process based on decimal notation mode
				if( mDecimalMode != DecimalModes.DEC_MODE_INVALID )
				{
					// Separate condition for decimal modes
					if( mDecimalMode == DecimalModes.DEC_MODE_ENG )
						mBoundedFormat.applyPattern(ENG_MIN_FORMAT);
					else
						mBoundedFormat.applyPattern(SCI_MIN_FORMAT);
					
					// If beyond the decimal range, force full string to
					// be displayed in exponent format
					if( (mValue >= DISPLAY_UPPER_BOUND) || (mValue <= -DISPLAY_UPPER_BOUND) ||
						((mValue <= DISPLAY_LOWER_BOUND) && (mValue >= -DISPLAY_LOWER_BOUND) && mValue != 0) )
					{
						boundedString = mBoundedFormat.format(mValue);
					}
					else
					{
						// Fix up the grouping of the string before returning it.
						boundedString = groupString(boundedString);
					}
				}
				else
				{
					// Fix up the grouping of the string before returning it.
					boundedString = groupString(boundedString);
				}
			}
			else if( Double.isInfinite(mValue) || Double.isNaN(mValue) )
			{
				// Invalid values use the formatted string
				boundedString = mFormattedString;
			}
		}
		else if( mNumBaseMode == NumberModes.NUM_MODE_HEX )
		{
			// Hex string is passed through unmodified
		}
		else if( mNumBaseMode == NumberModes.NUM_MODE_OCTAL )
		{
			// Return formatted string
			boundedString = mFormattedString;
		}
		else if( mNumBaseMode == NumberModes.NUM_MODE_BINARY )
		{
			// Return formatted string
			boundedString = mFormattedString;
		}
		
		return boundedString;
	}
	
	
	
	/**
	 **********************************************************
	 * Method to format the numbers to limit the display to
	 * fit the allotted area.
	 * 
	 * @param longString The input scrolled full long string.
	 * @return The bounded string if modification was necessary.
	 **********************************************************
	 */
	private String getBoundedDisplayString(String longString)
	{
		// FIXED and FULL switch to the current SCI pattern outside the bounds, so the digit limit
		// still applies there. ENG goes through checkEngFormatting, and SCI passes through. Binary
		// always returns the cached formatted string and ignores the argument.
		// mSciModeFormatString is only set by setDecimalFormat, so setDecimalMode or setNumDigits
		// must have run before FIXED or FULL reach this.
		String boundedString = longString;
		
		// Pass long number strings through appropriately
		if( mNumBaseMode == NumberModes.NUM_MODE_DECIMAL )
		{
			// Bound check the decimal digits
			if( (mDecimalMode == DecimalModes.DEC_MODE_FIXED) || (mDecimalMode == DecimalModes.DEC_MODE_FULL) )
			{
				// Get the current pattern
				mBoundedFormat.applyPattern(mSciModeFormatString);
				
				// If beyond the decimal range, force full string to
				// be displayed in scientific notation to avoid overflow
				if( (mValue >= DISPLAY_UPPER_BOUND) || (mValue <= -DISPLAY_UPPER_BOUND) ||
					((mValue <= DISPLAY_LOWER_BOUND) && (mValue >= -DISPLAY_LOWER_BOUND) && mValue != 0) )
				{
					boundedString = mBoundedFormat.format(mValue);
				}
				else
				{
					// Value is in bounds so pass long string through unmodified
				}
			}
			else if( mDecimalMode == DecimalModes.DEC_MODE_ENG )
			{
				// Check for eng mode bounds
				boundedString = checkEngFormatting(boundedString);
			}
		}
		else if( mNumBaseMode == NumberModes.NUM_MODE_BINARY )
		{
			// Use the formatted string
			boundedString = mFormattedString;
		}
		
		return boundedString;
	}
	
	
	
	/**
	 * With a digit limit, an ENG mantissa with 2 or 3 integer digits gets extra fraction zeros,
	 * because the pattern's significant-digit count would otherwise eat into the fraction. With
	 * limit 2 and the default ',' separator, 45600 formats as "45,6E3". dp_index is then 2, one
	 * zero is added, giving "##0.000E0" and "45,60E3".
	 */
	private String checkEngFormatting(String input)
	{
		String output;
		
		// Only do this if it is restricted
		if( mNumDigits != 255 )
		{
			// Default to passing input string through regardless
			output = input;
			
			// Get the index of the decimal point to count the integer digits
			int dp_index = input.indexOf(mDecimalSeparator);
			
			// A leading minus is not an integer digit. Without a separator dp_index stays negative
			// and nothing is rebuilt.
			if( (input.length() > 0) && (input.charAt(0) == '-') )
			{
				dp_index--;
			}
			
			if( dp_index > 1 )
			{
				// More than one integer digit, so recreate pattern
				String patternString = mOutputFormat.toPattern();
				// Drops the trailing "E0" of the current ENG pattern; the loop then appends one
				// zero per extra integer digit.
				String exponentPatt = patternString.substring(0, patternString.length()-2);
				
				for( int i = 0; i < dp_index-1; i++ )
					exponentPatt += "0";
				
				// Tack on the fixed "E0"
				exponentPatt += "E0";
				
				// Apply new pattern, use it to format the value, then restore original pattern
				mOutputFormat.applyPattern(exponentPatt);
				output = mOutputFormat.format(mValue);
				// Restored at once so mOutputFormat keeps the plain pattern for setString.
				mOutputFormat.applyPattern(patternString);
			}
		}
		else
		{
			output = input;
		}
		
		return output;
	}
	
	
	
	/**
	 **********************************************************
	 * Method to set the decimal formatting mode parsing.
	 **********************************************************
	 */
	private void setDecimalFormat()
	{
		// 255 selects the unlimited patterns, with up to 8 fraction digits. Any other count N
		// builds patterns with exactly N fraction zeros, and no point for 0. N=3 gives
		// "##0.000E0", "0.000E0" and "#,##0.000". All three are kept because the display getters
		// reuse the SCI one for out-of-range FIXED or FULL values.
		String formatString;
		
		// Variable digit settings will be less common so...
		if( mNumDigits == 255 )
		{
			// Use the unlimited format of the current mode
			if( mDecimalMode == DecimalModes.DEC_MODE_ENG )
				formatString = ENG_MIN_FORMAT;
			else if( mDecimalMode == DecimalModes.DEC_MODE_SCI )
				formatString = SCI_MIN_FORMAT;
			else
				formatString = FULL_MIN_FORMAT;
			
			// Save the standard formats for eng mode and sci mode
			mEngModeFormatString = ENG_MIN_FORMAT;
			mSciModeFormatString = SCI_MIN_FORMAT;
			mDecModeFormatString = FULL_MIN_FORMAT;
		}
		else
		{
			// Init a new format string
			String newFormatString = new String();
			
			// Handle the decimal digits pattern here
			String mNumDigitsString = "";
					
			// Add any digits
			if( mNumDigits > 0 )
			{
				// Add any digits now
				mNumDigitsString = ".";
				for( int i = 1; i <= mNumDigits; i++ )
					mNumDigitsString = mNumDigitsString.concat("0");
			}
			
			// Define the eng format string
			newFormatString = "##0" + mNumDigitsString + "E0";
			mEngModeFormatString = newFormatString;
				
			// Define the sci format string
			newFormatString = "0" + mNumDigitsString + "E0";
			mSciModeFormatString = newFormatString;
				
			// Define the decimal format string
			newFormatString = "#,##0" + mNumDigitsString;
			mDecModeFormatString = newFormatString;
			
			// Restore the format
			if( mDecimalMode == DecimalModes.DEC_MODE_ENG )
				formatString = mEngModeFormatString;
			else if( mDecimalMode == DecimalModes.DEC_MODE_SCI )
				formatString = mSciModeFormatString;
			else
				formatString = mDecModeFormatString;
		}
		
		// Apply the new pattern
		mOutputFormat.applyPattern(formatString);
		// mMinFormat always gets the mode's unlimited pattern, so the min string does not depend
		// on the digit limit.
		if( mDecimalMode == DecimalModes.DEC_MODE_ENG )
			mMinFormat.applyPattern(ENG_MIN_FORMAT);
		else if( mDecimalMode == DecimalModes.DEC_MODE_SCI )
			mMinFormat.applyPattern(SCI_MIN_FORMAT);
		else
			mMinFormat.applyPattern(FULL_MIN_FORMAT);
	}
	
	
	
	/**
	 * Rebuilds a raw string with the chosen separators. The sign is split off, and the part before
	 * '.' gets mGroupingSeparator every mGroupingSize digits counted from the right. The fraction
	 * follows mDecimalSeparator, and an exponent part is appended as is. With the defaults,
	 * "-1234567.5" becomes "-1.234.567,5". Needs at least one digit before any point.
	 */
	private String groupString(String inputString)
	{
		String integerString;
		String remainderString;
		String outputString;
		String signString;
		String separatorString;
		
		// Extract any sign from the string and tie it to the initialized string
		if( inputString.charAt(0) == '-' )
		{
			signString = "-";
			inputString = inputString.substring(1);
		}
		else
		{
			signString = "";
		}
		
		// Remove any decimal component from the input string.
		// Note: assumes only one period can show here
		if( inputString.contains(".") )
		{
			integerString = inputString.substring(0, inputString.indexOf('.')); // Just the parts of the string before decimal
			remainderString = inputString.substring(inputString.indexOf('.') + 1); // Just the parts of the string after decimal
			separatorString = String.valueOf(mDecimalSeparator);
		}
		else if( inputString.contains("E") )
		{
			integerString = inputString.substring(0, inputString.indexOf("E")); // Just the parts of the string before E
			remainderString = inputString.substring(inputString.indexOf("E")); // Just the parts of the string at exponent
			separatorString = "";
		}
		else
		{
			integerString = inputString;
			remainderString = "";
			separatorString = "";
		}
		
		// Setup the output string to generate from the input string
		outputString = String.valueOf(integerString.charAt(0));
		// A separator goes before digit i when the count of digits from i on is a multiple of the
		// group size. For "1234567" with size 3 that is before i=1 and i=4.
		int stringLength = integerString.length();
		
		// Parse the string looking for split on the group size digit count
		for( int i = 1; i < stringLength; i++ )
		{
        	// Check to see if a grouping separator is needed (a size of 0 means no grouping)
        	if( (mGroupingSize > 0) && ((stringLength - i) % mGroupingSize == 0) )
        	{
        		// Add the separator to the formatted string
        		outputString = outputString.concat(String.valueOf(mGroupingSeparator));
        	}
        	
        	// Add the digit to the formatted string
    		outputString = outputString.concat(String.valueOf(integerString.charAt(i)));
		}
		
		// Put the string back together with the sign and fractional components
		outputString = signString + outputString + separatorString + remainderString;
		
		return outputString;
	}
	
	
	/**
	 **********************************************************
	 * Utility method to format the local strings.
	 **********************************************************
	 */
	@SuppressLint("DefaultLocale")
	private void setString()
	{
		// Infinity renders as "Error" and NaN as empty strings in every base. longVal truncates
		// toward zero and saturates at the long range for huge values, so the integer bases see
		// only the integer part.
		if( Double.isInfinite(mValue) )
		{
			mUnformattedFullString = "Error";
			mFormattedString = "Error";
			mMinFormattedString = "Error";
		}
		else if( Double.isNaN(mValue) )
		{
			mUnformattedFullString = "";
			mFormattedString = "";
			mMinFormattedString = "";
		}
		else
		{
			// Handle the initial value strings based on the number base
			long longVal = (long)mValue;
			
			if( mNumBaseMode == NumberModes.NUM_MODE_DECIMAL )
			{
				/*
				 * DECIMAL BASE STRING MODIFICATION
				 */
				// Use raw doubles for PI or E
				if( mValue == Math.PI )
				{
					// Only an exact match with Math.PI or Math.E, or their negatives, shows the
					// keypad's text for the constant; every other value is spelled out in digits.
					mUnformattedFullString = KeypadButton.PI_VAL.getEquationText();
					mFormattedString = mUnformattedFullString;
					mMinFormattedString = mUnformattedFullString;
				}
				else if( mValue == -Math.PI )
				{
					mUnformattedFullString = "-" + KeypadButton.PI_VAL.getEquationText();
					mFormattedString = mUnformattedFullString;
					mMinFormattedString = mUnformattedFullString;
				}
				else if( mValue == Math.E )
				{
					mUnformattedFullString = KeypadButton.E_VAL.getEquationText();
					mFormattedString = mUnformattedFullString;
					mMinFormattedString = mUnformattedFullString;
				}
				else if( mValue == -Math.E )
				{
					mUnformattedFullString = "-" + KeypadButton.E_VAL.getEquationText();
					mFormattedString = mUnformattedFullString;
					mMinFormattedString = mUnformattedFullString;
				}
				else
				{
					// Build the full string using digits regardless of the mode
					if( mValue == 0 )
					{
						mUnformattedFullString = "0";
					}
					else if((mValue - longVal) == 0 )
					{
						mUnformattedFullString = Long.toString(longVal);
					}
					else
					{
						// At most 8 fraction digits and no grouping; longer fractions are rounded,
						// so 0.123456789 gives "0.12345679".
						DecimalFormat noDigitsFormat = new DecimalFormat(FULL_MIN_UNFORMATTED, new DecimalFormatSymbols(Locale.US));
						mUnformattedFullString = noDigitsFormat.format(mValue);
					}
					
					// Format the value as "pretty" string based on the input mode and digits.
					mFormattedString = mOutputFormat.format(mValue);
					mMinFormattedString = mMinFormat.format(mValue);
				}
			}
			else if( mNumBaseMode == NumberModes.NUM_MODE_HEX )
			{
				/*
				 * HEX BASE STRING MODIFICATION
				 */
				// Create the hex string from the long value (may be neg)
				if( (longVal > (Math.pow(2, 4*mNumHexDigits-1) - 1)) || (longVal < -(Math.pow(2, 4*mNumHexDigits-1))) )
				{
					// The value must fit a signed field of 4*N bits; the default 12 digits allow
					// -2^47 to 2^47-1. Outside it only mFormattedString is set to "Error", and it
					// is then copied into the other two.
					mFormattedString = "Error";
				}
				else
				{
					// Fix up based on the sign of the string
					if( longVal < 0 )
					{
						String tempString;
						String newString;
						
						// Long.toHexString of a negative value gives 16 two's-complement digits,
						// and keeping the last N gives the N-digit form, so -1 with 12 digits
						// shows "FFFF FFFF FFFF". N must stay at or below 16 here.
						tempString = Long.toHexString(longVal).toUpperCase();
						tempString = tempString.substring(tempString.length()-mNumHexDigits);
						int integerLength = tempString.length();
						newString = String.valueOf(tempString.charAt(0));
						
						for( int i = 1; i < integerLength; i++ )
						{
				        	// Check to see if a grouping separator is needed
				        	if( (integerLength - i) % 4 == 0 )
				        	{
				        		// Add the separator to the formatted string
				        		newString = newString.concat(" ");
				        	}
				        	
				        	// Add the digit to the formatted string
				        	newString = newString.concat(String.valueOf(tempString.charAt(i)));
						}
						
						mFormattedString = newString;
					}
					else
					{
						String tempString;
						String newString;
						
						// Positive values get no leading zeros, so 255 shows "FF". Spaces go every
						// 4 digits from the right.
						tempString = Long.toHexString(longVal).toUpperCase();
						int integerLength = tempString.length();
						newString = String.valueOf(tempString.charAt(0));
						
						for( int i = 1; i < integerLength; i++ )
						{
				        	// Check to see if a grouping separator is needed
				        	if( (integerLength - i) % 4 == 0 )
				        	{
				        		// Add the separator to the formatted string
				        		newString = newString.concat(" ");
				        	}
				        	
				        	// Add the digit to the formatted string
				        	newString = newString.concat(String.valueOf(tempString.charAt(i)));
						}
						
						mFormattedString = newString;
					}
				}
				
				// Store the formatted string to the digit string (what show in long display)
				mUnformattedFullString = mFormattedString;
				mMinFormattedString = mFormattedString;
			}
			else if( mNumBaseMode == NumberModes.NUM_MODE_OCTAL )
			{
				/*
				 * OCTAL BASE STRING MODIFICATION
				 */
				// Create the octal string from the long value (may be neg)
				if( (longVal > (Math.pow(2, 3*mNumOctDigits-1) - 1)) || (longVal < -(Math.pow(2, 3*mNumOctDigits-1))) )
				{
					// Octal uses a signed range of 3*N bits; the default 16 digits give -2^47 to
					// 2^47-1.
					mFormattedString = "Error";
				}
				else
				{
					// Fix up based on the sign of the string
					if( longVal < 0 )
					{
						String tempString;
						String newString;
						
						// Long.toOctalString of a negative value is 22 digits, of which the last N
						// are kept and grouped in threes. -1 with 16 digits shows "7 777 777 777
						// 777 777".
						tempString = Long.toOctalString(longVal).toUpperCase();
						tempString = tempString.substring(tempString.length()-mNumOctDigits);
						int integerLength = tempString.length();
						newString = String.valueOf(tempString.charAt(0));
						
						for( int i = 1; i < integerLength; i++ )
						{
				        	// Check to see if a grouping separator is needed
				        	if( (integerLength - i) % 3 == 0 )
				        	{
				        		// Add the separator to the formatted string
				        		newString = newString.concat(" ");
				        	}
				        	
				        	// Add the digit to the formatted string
				        	newString = newString.concat(String.valueOf(tempString.charAt(i)));
						}
						
						mFormattedString = newString;
					}
					else
					{
						String tempString;
						String newString;
						
						tempString = Long.toOctalString(longVal);
						int integerLength = tempString.length();
						newString = String.valueOf(tempString.charAt(0));
						
						for( int i = 1; i < integerLength; i++ )
						{
				        	// Check to see if a grouping separator is needed
				        	if( (integerLength - i) % 3 == 0 )
				        	{
				        		// Add the separator to the formatted string
				        		newString = newString.concat(" ");
				        	}
				        	
				        	// Add the digit to the formatted string
				        	newString = newString.concat(String.valueOf(tempString.charAt(i)));
						}
						
						mFormattedString = newString;
					}
				}
				
				// Store the formatted string to the digit string (what show in long display)
				mUnformattedFullString = mFormattedString;
				mMinFormattedString = mFormattedString;
			}
			else if( mNumBaseMode == NumberModes.NUM_MODE_BINARY )
			{
				/*
				 * BINARY BASE STRING MODIFICATION
				 */
				// Create the bin string from the long value (may be neg)
				if( (longVal > (Math.pow(2, mNumBinDigits-1) - 1)) || (longVal < -(Math.pow(2, mNumBinDigits-1))) )
				{
					// Binary uses a signed N-bit range; the default 24 gives -8388608 to 8388607.
					mFormattedString = "Error";
				}
				else
				{
					// Fix up based on the sign of the string
					if( longVal < 0 )
					{
						// Cut the string back to the correct number of digits and separate every 4
						String tempString;
						String newString;
						
						// Long.toBinaryString of a negative value is 64 digits, of which the last
						// N are kept. -1 with 24 digits shows six groups of "1111".
						tempString = Long.toBinaryString(longVal).toUpperCase();
						tempString = tempString.substring(tempString.length()-mNumBinDigits);
						int integerLength = tempString.length();
						newString = String.valueOf(tempString.charAt(0));
						
						for( int i = 1; i < integerLength; i++ )
						{
				        	// Check to see if a grouping separator is needed
				        	if( (integerLength - i) % 4 == 0 )
				        	{
				        		// Add the separator to the formatted string
				        		newString = newString.concat(" ");
				        	}
				        	
				        	// Add the digit to the formatted string
				        	newString = newString.concat(String.valueOf(tempString.charAt(i)));
						}
						
						mFormattedString = newString;
					}
					else
					{
						// Separate every 4 digits, just get the string to start
						String tempString;
						String newString;
						
						tempString = Long.toBinaryString(longVal);
						int integerLength = tempString.length();
						newString = String.valueOf(tempString.charAt(0));
						
						for( int i = 1; i < integerLength; i++ )
						{
				        	// Check to see if a grouping separator is needed
				        	if( (integerLength - i) % 4 == 0 )
				        	{
				        		// Add the separator to the formatted string
				        		newString = newString.concat(" ");
				        	}
				        	
				        	// Add the digit to the formatted string
				        	newString = newString.concat(String.valueOf(tempString.charAt(i)));
						}
						
						mFormattedString = newString;
					}
				}
				
				// Store the formatted string to the digit string (what show in long display)
				mUnformattedFullString = mFormattedString;
				mMinFormattedString = mFormattedString;
			}
			else
			{
				/*
				 * INVALID NUMBER BASE MODE
				 */
				// Default to full decimal format
				if( (mValue - longVal) == 0 )
				{
					// Any other base falls back to the decimal rendering, without the PI and E
					// cases.
					mUnformattedFullString = Long.toString(longVal);
				}
				else
				{
					DecimalFormat noDigitsFormat = new DecimalFormat("#0.########", new DecimalFormatSymbols(Locale.US));
					mUnformattedFullString = noDigitsFormat.format(mValue);
				}
				
				// Format the value as "pretty" string based on the input mode and digits.
				mFormattedString = mOutputFormat.format(mValue);
				mMinFormattedString = mMinFormat.format(mValue);
			}
		}
	}
}
