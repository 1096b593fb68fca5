/*
 * Evaluates calculator input entered one key at a time. It keeps a number stack and an operator
 * stack for each open parenthesis level, held in static arrays indexed by the current depth.
 * Numbers arrive through AddToNumberStack and operators through AddToOpStack, which applies unary
 * and trig keys at once, opens or closes a level for parentheses, and otherwise calls reduceStacks
 * to evaluate earlier operators that precedence allows. Calculate then unwinds any open levels and
 * evaluates what remains. Too few operands gives NaN, and failures such as division by zero come
 * back as an infinity. Static helpers flatten and rebuild the stacks and convert number strings
 * between decimal, hex, octal and binary, reading full-width digits with the top bit set as
 * two's-complement negatives.
 */
package com.aldedor.ezcalc;

import android.annotation.SuppressLint;

import java.math.BigDecimal;
import java.util.Stack;

/**
 * All fields are static, so every instance shares one set of stacks and modes; constructing
 * another instance replaces level 0 and resets the depth for all of them.
 */
public class MathEngine {

	/**
	 * NUM_MODE_INVALID must stay last, because ChangeNumberMode accepts a mode only if its ordinal
	 * is below it.
	 */
	public enum NumberModes	{
		NUM_MODE_DECIMAL,
		NUM_MODE_HEX,
		NUM_MODE_OCTAL,
		NUM_MODE_BINARY,
		NUM_MODE_INVALID
		};
	public enum DecimalModes {
		DEC_MODE_FULL,
		DEC_MODE_FIXED,
		DEC_MODE_SCI,
		DEC_MODE_ENG,
		DEC_MODE_INVALID
		};
	/**
	 * ANGLE_MODE_INVALID must stay last, because ChangeAngleMode accepts a mode only if its
	 * ordinal is below it.
	 */
	public enum AngleModes	{
		ANGLE_MODE_DEGREES,
		ANGLE_MODE_RADIANS,
		ANGLE_MODE_GRADS,
		ANGLE_MODE_INVALID
		};
	/**
	 * Selects whether AddToNumberStack uses the passed double or re-parses the input string in
	 * hex, octal or binary.
	 */
	private static NumberModes mNumBaseMode = NumberModes.NUM_MODE_DECIMAL;
	/**
	 * Read by evaluateTrig both to convert inputs to radians and to convert inverse-trig results
	 * back.
	 */
	private static AngleModes angleMode = AngleModes.ANGLE_MODE_DEGREES;
	/**
	 * Number of decimal places that evaluateTrig rounds finite results to.
	 */
	private final static int PRECISION = 13;
	/**
	 * AddToOpStack opens a new level only while stackCnt is below 24, so index 24 is the deepest
	 * level ever used.
	 */
	private final static int STACK_SIZE_LIMIT = 25;
	/**
	 * Index is the parenthesis depth; entries above stackCnt are null after a level is closed or
	 * reset.
	 */
	private static Stack<Double> mNumStack[] = new Stack[STACK_SIZE_LIMIT];
	/**
	 * While a level above is open, the top of the level below holds the LEFT_PARENS that opened
	 * it; closing pops that marker.
	 */
	private static Stack<KeypadButton> mOpStack[] = new Stack[STACK_SIZE_LIMIT];
	/**
	 * Current depth; every evaluation method reads and writes only the stacks at this index.
	 */
	private static int stackCnt;
	
	public MathEngine()
	{
		// Only level 0 is created here; higher levels are allocated when LEFT_PARENS is pressed or
		// by loadStacks.
		mNumStack[0] = new Stack<Double>();
		mOpStack[0] = new Stack<KeypadButton>();
		stackCnt = 0;
		
	}
	
	/**
	 * Flattens levels 0 through stackCnt into one array: for each level its size followed by the
	 * ordinals of its operators, bottom first. For example level 0 holding PLUS and LEFT_PARENS
	 * with an empty level 1 gives [2, ord(PLUS), ord(LEFT_PARENS), 0]. Because ordinals are
	 * stored, reordering KeypadButton changes what saved data means.
	 */
	public static int[] getOpStacks()
	{
		int totalCnt = 0;
		for (int i=0; i<=stackCnt; i++)
		{
			totalCnt += mOpStack[i].size();
		}
		// i have to include the count of things in mOpStack[]
		int[] opArray = new int[stackCnt + totalCnt + 1];
		int arrayCnt = 0;
		
		for (int i=0; i<=stackCnt;i++)
		{
			opArray[arrayCnt] = mOpStack[i].size();
			arrayCnt++;
			for (int j=0; j<mOpStack[i].size(); j++)
			{
				opArray[arrayCnt] = mOpStack[i].get(j).ordinal();
				arrayCnt++;
			}
		}
		return opArray;
	}
	
	/**
	 * Rebuilds stacks from the arrays made by getOpStacks and getNumStacks, appending to the
	 * stacks at the current depth, so level 0 must already exist and should be empty. The operator
	 * pass allocates every new level; the number pass then fills levels from 0 and needs no more
	 * levels than that. For example ops [1, 5, 0] put the key with ordinal 5 on level 0, open an
	 * empty level 1, and return 1.
	 */
	public int loadStacks(int[] savedOpStacks, double[] savedNumStacks)
	{
		int numStacks = savedOpStacks.length;
		int arrayCnt = 0;
		
		for (int i=0; i<numStacks; i++)
		{
			int stackSize = savedOpStacks[arrayCnt];
			arrayCnt++;
			for (int j=0; j<stackSize; j++)
			{
				mOpStack[stackCnt].add(KeypadButton.values()[savedOpStacks[arrayCnt]]);
				arrayCnt++;
			}
			// Stopping at the end of the data avoids allocating an empty level after the last
			// saved one.
			if (arrayCnt==savedOpStacks.length)
				break;
			stackCnt++;
			mOpStack[stackCnt] = new Stack<KeypadButton>();
			mNumStack[stackCnt] = new Stack<Double>();
		}
		
		numStacks = savedNumStacks.length;
		int stackIdx = 0;
		arrayCnt = 0;
		for (int i=0; i<numStacks; i++)
		{
			// Counts were stored as doubles by getNumStacks and are cast back here.
			int stackSize = (int) savedNumStacks[arrayCnt];
			arrayCnt++;
			for (int j=0; j<stackSize; j++)
			{
				mNumStack[stackIdx].add(savedNumStacks[arrayCnt]);
				arrayCnt++;
			}
			if (arrayCnt==savedNumStacks.length)
				break;
			stackIdx++;
		}
		
		return stackCnt;
	}
	
	/**
	 * Same layout as getOpStacks, with each level's size stored as a double before its values,
	 * bottom first.
	 */
	public static double[] getNumStacks()
	{
		int totalCnt = 0;
		for (int i=0; i<=stackCnt; i++)
		{
			totalCnt += mNumStack[i].size();
		}
		// i have to include the count of things in mNumStack[]
		double[] numArray = new double[stackCnt + totalCnt + 1];
		int arrayCnt = 0;
		for (int i=0; i<=stackCnt;i++)
		{
			numArray[arrayCnt] = mNumStack[i].size();
			arrayCnt++;
			for (int j=0; j<mNumStack[i].size(); j++)
			{
				numArray[arrayCnt] = mNumStack[i].get(j);
				arrayCnt++;
			}
		}
		return numArray;
	}
	
	/**
	 * Returns the live stack, so callers changing it change the engine; levels above the current
	 * depth may be null.
	 */
	public static Stack<Double> getNumStack(int stack)
	{
		return (mNumStack[stack]);
	}
	
	public static Stack<KeypadButton> getOpStack(int stack)
	{
		return (mOpStack[stack]);
	}
	
	/**
	 * Drops every level above 0 and empties level 0, leaving the engine as after construction.
	 */
	public void reset() {
		for (int i=stackCnt; i>0; i--)
		{
			mOpStack[i] = null;
			mNumStack[i] = null;
		}
		mOpStack[0].clear();
		mNumStack[0].clear();
		stackCnt = 0;
	}
	
	public void ChangeNumberMode (NumberModes newMode)
	{
		// compareTo on enum constants compares ordinals, so only modes from DECIMAL up to but
		// excluding INVALID are accepted; anything else leaves the mode unchanged.
		if ((newMode.compareTo(NumberModes.NUM_MODE_DECIMAL)>=0) && (newMode.compareTo(NumberModes.NUM_MODE_INVALID)<0))
			mNumBaseMode = newMode;
	}

	public void ChangeDecimalMode (DecimalModes newMode)
	{}

	public void ChangeAngleMode (AngleModes newMode)
	{
		if ((newMode.compareTo(AngleModes.ANGLE_MODE_DEGREES)>=0) && (newMode.compareTo(AngleModes.ANGLE_MODE_INVALID)<0))
			angleMode = newMode;
	}
	
	/**
	 * The constant symbol strings are checked first so they work in every base; otherwise value is
	 * used as-is in decimal mode and ignored in other bases, where inputString is parsed with
	 * numMaxDigits as the display width.
	 */
	public void AddToNumberStack(double value, String inputString, int numMaxDigits)
	{
		if (inputString.contentEquals("\u03c0"))
		{
			mNumStack[stackCnt].add(Math.PI);
		}
		else if (inputString.contentEquals("-\u03c0"))
		{
			mNumStack[stackCnt].add(-Math.PI);
		}
		else if (inputString.contentEquals("\u212f"))
		{
			mNumStack[stackCnt].add(Math.E);
		}
		else if (inputString.contentEquals("-\u212f"))
		{
			mNumStack[stackCnt].add(-Math.E);
		}
		else if (mNumBaseMode == NumberModes.NUM_MODE_DECIMAL)
		{
			mNumStack[stackCnt].add(value);
		}
		else
		{
			mNumStack[stackCnt].add(convertStringToValue(inputString, mNumBaseMode, numMaxDigits));
		}
	}
	
	/**
	 * Returns a result only when something was evaluated; otherwise NaN. A result is never pushed
	 * here, including one from closing a parenthesis or a unary key, since the evaluators pop
	 * their operands.
	 */
	public double AddToOpStack(KeypadButton keypadButton)
	{
		double result = Double.NaN;
		if (keypadButton.equals(KeypadButton.RIGHT_PARENS))
		{
			// A right parenthesis with no open level, or whose enclosing level does not end in
			// LEFT_PARENS, is ignored and gives NaN.
			if ((stackCnt>0) && (mOpStack[stackCnt-1].peek().equals(KeypadButton.LEFT_PARENS)))
			{
				// this is where we want to do calculation and pull off layer
				result = InternalCalculate();
				// The inner level is evaluated completely, then discarded, and the LEFT_PARENS
				// marker on the enclosing level is popped.
				mNumStack[stackCnt] = null;
				mOpStack[stackCnt] = null;
				stackCnt--;
				mOpStack[stackCnt].pop();
			}
		}
		// unary operation
		else if (keypadButton.mCategory.equals(KeypadButtonCategory.SINGLEOP))
		{
			result = evaluateSingle(keypadButton);
		}
		// trig operation
		else if (keypadButton.mCategory.equals(KeypadButtonCategory.TRIGOP))
		{
			result = evaluateTrig(keypadButton);
		}
		else
		{
			// The operator is pushed before reduceStacks runs, because reduceStacks treats the top
			// entry as the newly pressed operator.
			mOpStack[stackCnt].add(keypadButton);
			if (keypadButton.equals(KeypadButton.LEFT_PARENS))
			{
				// At the depth limit the LEFT_PARENS stays on the operator stack but no new level
				// is opened.
				if (stackCnt>=0 && stackCnt<STACK_SIZE_LIMIT-1)
				{
					stackCnt++;
					mNumStack[stackCnt] = new Stack<Double>();
					mOpStack[stackCnt] = new Stack<KeypadButton>();
				}
			}
			else
			{
				result = reduceStacks();
			}
		}
		return result;
	}
	/**
	 * Pops the tip percentage and reads the bill without removing it, returning the tip amount or
	 * NaN with fewer than two numbers. With roundup the total is rounded half up to a whole number
	 * and the tip becomes the difference: bill 23.40 at 15 gives 3.51, total 26.91 rounds to 27,
	 * so the tip returned is 3.60.
	 */
	public double doTipCalculation(boolean roundup) {
		double result = Double.NaN;
		if (mNumStack[stackCnt].size()>=2)
		{
			double tipVal = mNumStack[stackCnt].pop();
			double billVal = mNumStack[stackCnt].peek();
			result = (billVal * tipVal)/100;
			if (roundup==true)
			{
				double tmpVal = billVal + result;
				if (tmpVal % 1.0>=0.5)
					tmpVal = (long)tmpVal + 1;
				else
					tmpVal = (long)tmpVal;
				result = tmpVal - billVal;
			}
		}
		
		return result;
	}

	/**
	 * java.util.Stack.pop throws EmptyStackException when the current level has no numbers.
	 */
	public void RemoveFromNumberStack()
	{
		mNumStack[stackCnt].pop();
	}

	/**
	 * java.util.Stack.pop throws EmptyStackException when the current level has no operators.
	 */
	public void RemoveFromOpStack()
	{
		mOpStack[stackCnt].pop();
	}
	
	/**
	 * Requires an open level (stackCnt above 0); the level's numbers and operators are dropped
	 * without evaluation.
	 */
	public void RemoveLeftParens()
	{
		// pull off the current layer without calculating it
		mNumStack[stackCnt] = null;
		mOpStack[stackCnt] = null;
		stackCnt--;
		mOpStack[stackCnt].pop();
	}
	
	/**
	 * Called after a new operator is pushed at the current level; the top entry is that operator,
	 * and the entries below it are pending operators that can be evaluated now. Evaluated
	 * operators are removed and the new one is put back on top. Only 2, 3 or 4 pending entries are
	 * handled. An intermediate result is pushed onto the number stack only when a further
	 * reduction consumes it; the last result is returned without being pushed.
	 */
	public double reduceStacks() {
		Double result = Double.NaN;
		KeypadButton leftOp1;
		KeypadButton leftOp2;
		KeypadButton rightOp;
		
		switch (mOpStack[stackCnt].size())
		{
			// One pending operator plus the new one: a pending trig key is applied to the top
			// number at once; a pending binary operator is applied when its precedence is not
			// lower than the new one's.
			case 2:
				leftOp1 = mOpStack[stackCnt].get(0);
				// trig is high priority
				if (leftOp1.mCategory.equals(KeypadButtonCategory.TRIGOP))
				{
					rightOp = mOpStack[stackCnt].pop();
					leftOp1 = mOpStack[stackCnt].pop();
					mOpStack[stackCnt].push(rightOp); // put it back when we are done
					result = (leftOp1.mCategory.equals(KeypadButtonCategory.TRIGOP)) ? evaluateTrig(leftOp1) : evaluateSingle(leftOp1);
				}
				// otherwise i am a dual
				else 
				{
					leftOp2 = mOpStack[stackCnt].get(1);
					// if both are dual and no other cases - then reduce
					if (leftOp1.mCategory.equals(KeypadButtonCategory.DUALOP) && leftOp2.mCategory.equals(KeypadButtonCategory.DUALOP) 
						&& !((leftOp1.equals(KeypadButton.PLUS) || leftOp1.equals(KeypadButton.MINUS)) && !leftOp2.equals(KeypadButton.PLUS) && !leftOp2.equals(KeypadButton.MINUS)) 
						&& !((leftOp1.equals(KeypadButton.MULTIPLY) || leftOp1.equals(KeypadButton.DIV)) && (leftOp2.equals(KeypadButton.X_TO_Y) || leftOp2.equals(KeypadButton.ROOT) || leftOp2.equals(KeypadButton.COMBIN) || leftOp2.equals(KeypadButton.PERM))) 
)
					{
						rightOp = mOpStack[stackCnt].pop();
						// The operator beneath the new one is the pending one to evaluate with the
						// top two numbers.
						leftOp1 = mOpStack[stackCnt].pop(); // get the one underneath to actually use it!
						mOpStack[stackCnt].push(rightOp); // put it back when we are done
						result = evaluateDual(leftOp1);
					}
				}
				break;
			// Two pending operators plus the new one; the middle entry is evaluated first, and the
			// bottom one too only when the new operator is plus or minus.
			case 3:
				leftOp1 = mOpStack[stackCnt].get(0);
				leftOp2 = mOpStack[stackCnt].get(1);
				rightOp = mOpStack[stackCnt].get(2);
				// trig is high priority
				if (leftOp2.mCategory.equals(KeypadButtonCategory.TRIGOP))
				{
					rightOp = mOpStack[stackCnt].pop();
					leftOp2 = mOpStack[stackCnt].pop();
					mOpStack[stackCnt].push(rightOp); // put it back when we are done
					result = (leftOp2.mCategory.equals(KeypadButtonCategory.TRIGOP)) ? evaluateTrig(leftOp2) : evaluateSingle(leftOp2);
					//push back if valid and trigger on + or - only
					if (!Double.isNaN(result) && !Double.isInfinite(result))
					{
						// After the middle entry is removed, index 1 holds the new operator.
						leftOp2 = mOpStack[stackCnt].get(1);
						if (leftOp2.equals(KeypadButton.PLUS) || leftOp2.equals(KeypadButton.MINUS))
						{
							mNumStack[stackCnt].add(result);
							
							// reevaluate
							rightOp = mOpStack[stackCnt].pop();
							leftOp1 = mOpStack[stackCnt].pop();
							mOpStack[stackCnt].push(rightOp); // put it back when we are done
							result = evaluateDual(leftOp1);						}
					}
				}
				else
				{
					// if they are all dual and no higher precedence then reduce the lower ones for loop
					if (leftOp1.mCategory.equals(KeypadButtonCategory.DUALOP) && leftOp2.mCategory.equals(KeypadButtonCategory.DUALOP) && rightOp.mCategory.equals(KeypadButtonCategory.DUALOP))
					{
						// if both are dual and no other cases - then reduce
						if (!(
								((leftOp1.equals(KeypadButton.PLUS) || leftOp1.equals(KeypadButton.MINUS)) && (leftOp2.equals(KeypadButton.MULTIPLY) || leftOp2.equals(KeypadButton.DIV)) && (rightOp.equals(KeypadButton.X_TO_Y) || rightOp.equals(KeypadButton.ROOT) || rightOp.equals(KeypadButton.COMBIN) || rightOp.equals(KeypadButton.PERM)))
							))
						{
							rightOp = mOpStack[stackCnt].pop();
							leftOp2 = mOpStack[stackCnt].pop(); // get the one underneath to actually use it!
							mOpStack[stackCnt].push(rightOp);
							// For example 1 + 2 × 3 followed by − gives 6 here, pushes it, then
							// evaluates 1 + 6 and returns 7, leaving only − on the operator stack.
							result = evaluateDual(leftOp2);
							//push back if valid and trigger on + or - only
							if (!Double.isNaN(result) && !Double.isInfinite(result))
							{
								leftOp2 = mOpStack[stackCnt].get(1);
								if (leftOp2.equals(KeypadButton.PLUS) || leftOp2.equals(KeypadButton.MINUS))
								{
									mNumStack[stackCnt].add(result);
									
									// reevaluate
									rightOp = mOpStack[stackCnt].pop();
									leftOp1 = mOpStack[stackCnt].pop();
									mOpStack[stackCnt].push(rightOp); // put it back when we are done
									result = evaluateDual(leftOp1);						
									}
							}
						}
					}
				}
				break;
			// Three pending operators plus the new one; the entry at index 2 is evaluated first,
			// then index 1 and index 0 in turn while the new operator is plus or minus.
			case 4:
				leftOp1 = mOpStack[stackCnt].get(0);
				leftOp2 = mOpStack[stackCnt].get(1);
				rightOp = mOpStack[stackCnt].get(2);
				// trig is high priority
				if (rightOp.mCategory.equals(KeypadButtonCategory.TRIGOP))
				{
					rightOp = mOpStack[stackCnt].pop();
					leftOp2 = mOpStack[stackCnt].pop();
					mOpStack[stackCnt].push(rightOp); // put it back when we are done
					result = (leftOp2.mCategory.equals(KeypadButtonCategory.TRIGOP)) ? evaluateTrig(leftOp2) : evaluateSingle(leftOp2);
					
					//push back if valid and trigger on + or - only
					if (!Double.isNaN(result) && !Double.isInfinite(result))
					{
						// With the trig entry removed, index 2 now holds the new operator, so only
						// plus or minus lets the reduction continue.
						leftOp2 = mOpStack[stackCnt].get(2);
						if (!(leftOp2.equals(KeypadButton.X_TO_Y) || leftOp2.equals(KeypadButton.ROOT) || leftOp2.equals(KeypadButton.COMBIN) || leftOp2.equals(KeypadButton.PERM)) && 
								(leftOp2.equals(KeypadButton.PLUS) || leftOp2.equals(KeypadButton.MINUS)))
						{
							mNumStack[stackCnt].add(result);
							
							// reevaluate
							rightOp = mOpStack[stackCnt].pop();
							leftOp2 = mOpStack[stackCnt].pop();
							mOpStack[stackCnt].push(rightOp); // put it back when we are done
							result = evaluateDual(leftOp2);

							//push back if valid and trigger on + or - only
							if (!Double.isNaN(result) && !Double.isInfinite(result))
							{
								// Index 1 now holds the new operator again after the previous
								// removal.
								leftOp2 = mOpStack[stackCnt].get(1);
								if (leftOp2.equals(KeypadButton.PLUS) || leftOp2.equals(KeypadButton.MINUS))
								{
									mNumStack[stackCnt].add(result);
									
									// reevaluate
									rightOp = mOpStack[stackCnt].pop();
									leftOp1 = mOpStack[stackCnt].pop();
									mOpStack[stackCnt].push(rightOp); // put it back when we are done
									result = evaluateDual(leftOp1);						
									}
							}
						}
					}
				}
				else
				{
					// The entry at index 2 is evaluated unconditionally with the top two numbers,
					// whatever its precedence.
					rightOp = mOpStack[stackCnt].pop();
					KeypadButton middleOp = mOpStack[stackCnt].pop(); // get the one underneath to actually use it!
					mOpStack[stackCnt].push(rightOp); // put it back when we are done
					result = evaluateDual(middleOp);

					if (!Double.isNaN(result) && !Double.isInfinite(result))
					{
						// if they are all dual and no higher precedence then reduce the lower ones for loop
						rightOp = mOpStack[stackCnt].get(2);
						
						// if both are dual and no other cases - then reduce
						if (leftOp1.mCategory.equals(KeypadButtonCategory.DUALOP) && leftOp2.mCategory.equals(KeypadButtonCategory.DUALOP) && rightOp.mCategory.equals(KeypadButtonCategory.DUALOP)
							&& !(rightOp.equals(KeypadButton.X_TO_Y) || rightOp.equals(KeypadButton.ROOT) || rightOp.equals(KeypadButton.COMBIN) || rightOp.equals(KeypadButton.PERM)) 
							&& (rightOp.equals(KeypadButton.PLUS) || rightOp.equals(KeypadButton.MINUS))
							)
						{
								mNumStack[stackCnt].add(result);
								
								// reevaluate
								rightOp = mOpStack[stackCnt].pop();
								leftOp2 = mOpStack[stackCnt].pop(); // get the one underneath to actually use it!
								mOpStack[stackCnt].push(rightOp); // put it back when we are done
								result = evaluateDual(leftOp2);
								//push back if valid and trigger on + or - only
								if (!Double.isNaN(result) && !Double.isInfinite(result))
								{
									leftOp2 = mOpStack[stackCnt].get(1);
									if (leftOp2.equals(KeypadButton.PLUS) || leftOp2.equals(KeypadButton.MINUS))
									{
										mNumStack[stackCnt].add(result);
										
										// reevaluate
										rightOp = mOpStack[stackCnt].pop();
										leftOp1 = mOpStack[stackCnt].pop();
										mOpStack[stackCnt].push(rightOp); // put it back when we are done
										result = evaluateDual(leftOp1);						
										}
								}
						}
					}
				}
				break;
			// Fewer than two or more than four entries leave the stacks untouched and return NaN.
			default:
				// i don't have enough to do anything
				break;
		}
		
		return result;
	}

	/**
	 * Pops one number and returns NaN if there is none. For sine, cosine and tangent the angle is
	 * first reduced to one turn, and intermediate holds it in degrees so that common angles return
	 * exact values instead of Math results such as 0.49999999999999994. Inverse functions compute
	 * in radians and convert to the active unit. Finite results are rounded to PRECISION places.
	 */
	private double evaluateTrig(KeypadButton operator) {
		double result = Double.NaN;
		if (mNumStack[stackCnt].size()>=1)
		{
			double rightVal = mNumStack[stackCnt].pop();
			
			// if I am a trig or inverse trig pull off that value first - and get value into radians
			if (operator == KeypadButton.SINE || operator == KeypadButton.COSINE || operator == KeypadButton.TANGENT)
			{
				double intermediate;
				if (angleMode == AngleModes.ANGLE_MODE_DEGREES)
				{
					// In degrees mode intermediate is exact, e.g. 390 becomes 30; Java's % keeps
					// the sign, so -30 stays -30 and misses the exact table.
					intermediate = rightVal % 360;
				    rightVal = Math.PI*intermediate/180;
				}
				else if (angleMode == AngleModes.ANGLE_MODE_GRADS)
				{
					// 100 grads gives a radian value of π/2 and an intermediate of 90 degrees,
					// rounded to 11 places so the exact table can match it.
					intermediate = rightVal % 400;
					rightVal = Math.PI*intermediate/200;
					intermediate = 180 * intermediate/200;
					intermediate = round (intermediate, 11);
				}
				else // RADIANS
				{
					// Rounding the degree value to 11 places lets inputs such as Math.PI/2 land on
					// exactly 90.
					rightVal = rightVal % (2*Math.PI);
					intermediate = round (rightVal/Math.PI * 180, 11);
				}
				
				// check values in degrees
				if (operator == KeypadButton.SINE)
				{
					// Exact results at multiples of 30 degrees where sine is a simple fraction;
					// other angles go to Math.sin.
					if (intermediate == 0)
						result = 0.0;
					else if (intermediate == 30)
						result = 0.5;
					else if (intermediate == 90)
						result = 1.0;
					else if (intermediate == 150)
						result = 0.5;
					else if (intermediate == 180)
						result = 0.0;
					else if (intermediate == 210)
						result = -0.5;
					else if (intermediate == 270)
						result = -1.0;
					else if (intermediate == 330)
						result = -0.5;
					else
						result = Math.sin(rightVal);
				}
				else if (operator == KeypadButton.COSINE)
				{
					if (intermediate == 0)
						result = 1.0;
					else if (intermediate == 60)
						result = 0.5;
					else if (intermediate == 90)
						result = 0.0;
					else if (intermediate == 120)
						result = -0.5;
					else if (intermediate == 180)
						result = -1.0;
					else if (intermediate == 240)
						result = -0.5;
					else if (intermediate == 270)
						result = 0.0;
					else if (intermediate == 300)
						result = 0.5;
					else
						result = Math.cos(rightVal);
				}
				else if (operator == KeypadButton.TANGENT)
				{
					if (intermediate == 0)
						result = 0.0;
					else if (intermediate == 90)
						result = Double.POSITIVE_INFINITY;
					else if (intermediate == 180)
						result = 0.0;
					else if (intermediate == 270)
						result = Double.POSITIVE_INFINITY;
					else
						result = Math.tan(rightVal);
				}
			}
			else if (operator == KeypadButton.INVSINE || operator == KeypadButton.INVCOSINE || operator == KeypadButton.INVTANGENT)
			{
				// Math.asin and Math.acos return NaN outside [-1, 1], which passes through
				// unrounded.
				if (operator == KeypadButton.INVSINE)
					result = Math.asin(rightVal);
				else if (operator == KeypadButton.INVCOSINE)
					result = Math.acos(rightVal);
				else if (operator == KeypadButton.INVTANGENT)
					result = Math.atan(rightVal);
				
				if (angleMode == AngleModes.ANGLE_MODE_DEGREES)
				{
					// Radian results are scaled to degrees or grads; in radians mode they are left
					// as is.
					result *= (180/Math.PI);
				}
				else if (angleMode == AngleModes.ANGLE_MODE_GRADS)
				{
					result *= (200/Math.PI);
				}
			}
		}
		
		if (!Double.isNaN(result) && !Double.isInfinite(result))
			result = round (result, PRECISION);

		return result;
		
	}
	
	/**
	 * Pops one number, returns NaN if there is none or the key is not matched. Domain errors
	 * return an infinity instead of NaN: positive for square root, reciprocal, logarithms, inverse
	 * hyperbolic cosine and tangent, negative for a negative factorial.
	 */
	private double evaluateSingle(KeypadButton operator) {
		double result = Double.NaN;
		if (mNumStack[stackCnt].size()>=1)
		{
			double rightVal = mNumStack[stackCnt].pop();
			if (operator == KeypadButton.DEG_TO_RAD)
				result = (rightVal%360)*Math.PI/180;
			else if (operator == KeypadButton.RAD_TO_DEG)
				result = (rightVal%(2*Math.PI))*180/Math.PI;
			else if (operator == KeypadButton.DEG_TO_GRAD)
				result = (rightVal%360)*400/360;
			else if (operator == KeypadButton.GRAD_TO_DEG)
				result = (rightVal%400)*360/400;
			else if (operator == KeypadButton.RAD_TO_GRAD)
				result = (rightVal%(2*Math.PI))*200/Math.PI;
			else if (operator == KeypadButton.GRAD_TO_RAD)
				result = (rightVal%400)*Math.PI/200;
			
			else if (operator == KeypadButton.DEG_TO_HMS)
				result = degreeConversion (operator, rightVal);
			else if (operator == KeypadButton.HMS_TO_DEG)
				result = degreeConversion (operator, rightVal);
			
			else if (operator == KeypadButton.FT_TO_M)
				result = rightVal*0.3048;
			else if (operator == KeypadButton.M_TO_FT)
				result = rightVal/0.3048;

			else if (operator == KeypadButton.IN_TO_CM )
				result = rightVal*2.54;
			else if (operator == KeypadButton.CM_TO_IN)
				result = rightVal/2.54;

			else if (operator == KeypadButton.LY_TO_M )
				result = rightVal*9.46073e15;
			else if (operator == KeypadButton.M_TO_LY)
				result = rightVal/9.46073e15;

			else if (operator == KeypadButton.MIL_TO_MM )
				result = rightVal*0.0254;
			else if (operator == KeypadButton.MM_TO_MIL)
				result = rightVal/0.0254;

			else if (operator == KeypadButton.MILE_TO_KM)
				result = rightVal*1.609344;	
			else if (operator == KeypadButton.KM_TO_MILE)
				result = rightVal/1.609344;	

			else if (operator == KeypadButton.NAUT_MILE_TO_M)
				result = rightVal*1852;
			else if (operator == KeypadButton.M_TO_NAUT_MILE)
				result = rightVal/1852;
			
			else if (operator == KeypadButton.PARSEC_TO_M)
				result = rightVal*3.085678e16;
			else if (operator == KeypadButton.M_TO_PARSEC)
				result = rightVal/3.085678e16;
			
			else if (operator == KeypadButton.YD_TO_M)
				result = rightVal*0.9144;
			else if (operator == KeypadButton.M_TO_YD )
				result = rightVal/0.9144;

			else if (operator == KeypadButton.LB_AV_TO_KG )
				result = rightVal*0.4535924;
			else if (operator == KeypadButton.KG_TO_LB_AV )
				result = rightVal/0.4535924;

			else if (operator == KeypadButton.GR_TO_MG)
				result = rightVal*64.79891;
			else if (operator == KeypadButton.MG_TO_GR)
				result = rightVal/64.79891;

			else if (operator == KeypadButton.OZ_AV_TO_G )
				result = rightVal*28.34952;
			else if (operator == KeypadButton.G_TO_OZ_AV )
				result = rightVal/28.34952;

			else if (operator == KeypadButton.OZ_TROY_TO_G )
				result = rightVal*31.10348;
			else if (operator == KeypadButton.G_TO_OZ_TROY )
				result = rightVal/31.10348;

			else if (operator == KeypadButton.LB_TROY_TO_KG )
				result = rightVal*0.3732417;
			else if (operator == KeypadButton.KG_TO_LB_TROY )
				result = rightVal/0.3732417;
			
			else if (operator == KeypadButton.SLUG_TO_KG )
				result = rightVal*14.5939;
			else if (operator == KeypadButton.KG_TO_SLUG )
				result = rightVal/14.5939;

			else if (operator == KeypadButton.TON_LONG_TO_KG )
				result = rightVal*1016.047;
			else if (operator == KeypadButton.KG_TO_TON_LONG )
				result = rightVal/1016.047;

			else if (operator == KeypadButton.TON_SHORT_TO_KG )
				result = rightVal*907.1847;
			else if (operator == KeypadButton.KG_TO_TON_SHORT )
				result = rightVal/907.1847;

			else if (operator == KeypadButton.GAL_US_TO_L )
				result = rightVal*3.785412;
			else if (operator == KeypadButton.L_TO_GAL_US )
				result = rightVal/3.785412;

			else if (operator == KeypadButton.BUSHEL_TO_L )
				result = rightVal*35.23907;
			else if (operator == KeypadButton.L_TO_BUSHEL )
				result = rightVal/35.23907;

			else if (operator == KeypadButton.F3_TO_M3 )
				result = rightVal*0.02831685;
			else if (operator == KeypadButton.M3_TO_F3 )
				result = rightVal/0.02831685;

			else if (operator == KeypadButton.CUP_TO_L )
				result = rightVal*0.2365882;
			else if (operator == KeypadButton.L_TO_CUP )
				result = rightVal/0.2365882;

			else if (operator == KeypadButton.FL_OZ_US_TO_ML )
				result = rightVal*29.57353;
			else if (operator == KeypadButton.ML_TO_FL_OZ_US )
				result = rightVal/29.57353;

			else if (operator == KeypadButton.GAL_UK_TO_L )
				result = rightVal*4.54609;
			else if (operator == KeypadButton.L_TO_GAL_UK )
				result = rightVal/4.54609;

			else if (operator == KeypadButton.PINT_US_DRY_TO_L )
				result = rightVal*0.5506105;
			else if (operator == KeypadButton.L_TO_PINT_US_DRY )
				result = rightVal/0.5506105;

			else if (operator == KeypadButton.PINT_US_LIQ_TO_L )
				result = rightVal*0.4731765;
			else if (operator == KeypadButton.L_TO_PINT_US_LIQ )
				result = rightVal/0.4731765;
			
			else if (operator == KeypadButton.TBS_TO_ML )
				result = rightVal*14.78676;
			else if (operator == KeypadButton.ML_TO_TBS )
				result = rightVal/14.78676;

			else if (operator == KeypadButton.TSP_TO_ML )
				result = rightVal*4.928922;
			else if (operator == KeypadButton.ML_TO_TSP )
				result = rightVal/4.928922;

			// area
			else if (operator ==  KeypadButton.ACRE_TO_M2 )
				result = rightVal*4046.873;
			else if (operator ==  KeypadButton.M2_TO_ACRE )
				result = rightVal/4046.873;

			else if (operator ==  KeypadButton.HECTARE_TO_M2 )
				result = rightVal*10000.0;
			else if (operator ==  KeypadButton.M2_TO_HECTARE )
				result = rightVal/10000.0;

			else if (operator ==  KeypadButton.SQ_FT_TO_SQ_M )
				result = rightVal*0.09290304;
			else if (operator ==  KeypadButton.SQ_M_TO_SQ_FT )
				result = rightVal/0.09290304;

			else if (operator ==  KeypadButton.SQ_IN_TO_SQ_CM )
				result = rightVal*6.4516;
			else if (operator ==  KeypadButton.SQ_CM_TO_SQ_IN )
				result = rightVal/6.4516;

			else if (operator ==  KeypadButton.SQ_MILE_TO_SQ_KM )
				result = rightVal*2.589988110336;
			else if (operator ==  KeypadButton.SQ_KM_TO_SQ_MILE )
				result = rightVal/2.589988110336;

			else if (operator ==  KeypadButton.SQ_YARD_TO_SQ_M )
				result = rightVal*0.83612736;
			else if (operator ==  KeypadButton.SQ_M_TO_SQ_YARD )
				result = rightVal/0.83612736;

			else if (operator ==  KeypadButton.FT_S_TO_M_S  )
				result = rightVal*0.3048;
			else if (operator ==  KeypadButton.M_S_TO_FT_S  )
				result = rightVal/0.3048;
			
			else if (operator ==  KeypadButton.MPH_TO_KPH)
				result = rightVal*1.609344;
			else if (operator ==  KeypadButton.KPH_TO_MPH)
				result = rightVal/1.609344;
			
			else if (operator ==  KeypadButton.KNOT_TO_M_S   )
				result = rightVal*0.5144444;
			else if (operator ==  KeypadButton.M_S_TO_KNOT   )
				result = rightVal/0.5144444;

			else if (operator ==  KeypadButton.F_TO_C )
				result = (rightVal-32)/1.8;
			else if (operator ==  KeypadButton.C_TO_F )
				result = (1.8*rightVal)+32;

			else if (operator ==  KeypadButton.C_TO_K )
				result = rightVal + 273.15;
			else if (operator ==  KeypadButton.K_TO_C )
				result = rightVal - 273.15;

			else if (operator ==  KeypadButton.F_TO_K )
				result = (rightVal + 459.67)/1.8;
			else if (operator ==  KeypadButton.K_TO_F )
				result = (1.8*rightVal) - 459.67;

			else if (operator ==  KeypadButton.F_TO_R )
				result = rightVal + 459.67;
			else if (operator ==  KeypadButton.R_TO_F )
				result = rightVal - 459.67;

			else if (operator ==  KeypadButton.R_TO_K )
				result = rightVal/1.8;
			else if (operator ==  KeypadButton.K_TO_R )
				result = rightVal*1.8;
			
			// force
			else if (operator == KeypadButton.KGF_TO_N)
				result = rightVal*9.80665;
			else if (operator == KeypadButton.N_TO_KGF)
				result = rightVal/9.80665;
			
			else if (operator ==  KeypadButton.LBF_TO_N)
				result = rightVal*4.448222;
			else if (operator ==  KeypadButton.N_TO_LBF)
				result = rightVal/4.448222;

			else if (operator ==  KeypadButton.CAL_TH_TO_J)
				result = rightVal*4.184;
			else if (operator ==  KeypadButton.J_TO_CAL_TH)
				result = rightVal/4.184;

			else if (operator ==  KeypadButton.EV_TO_J)
				result = rightVal*1.602176e-19;
			else if (operator ==  KeypadButton.J_TO_EV)
				result = rightVal/1.602176e-19;

			else if (operator ==  KeypadButton.FT_LBF_TO_J)
				result = rightVal*1.355818;
			else if (operator ==  KeypadButton.J_TO_FT_LBF)
				result = rightVal/1.355818;

			else if (operator ==  KeypadButton.KW_HR_TO_J)
				result = rightVal*3.6e6;
			else if (operator ==  KeypadButton.J_TO_KW_HR)
				result = rightVal/3.6e6;

			else if (operator ==  KeypadButton.THERM_US_TO_J)
				result = rightVal*1.054804e8;
			else if (operator ==  KeypadButton.J_TO_THERM_US)
				result = rightVal/1.054804e8;

			else if (operator ==  KeypadButton.HP_ELEC_TO_W)
				result = rightVal*746;
			else if (operator ==  KeypadButton.W_TO_HP_ELEC)
				result = rightVal/746;

			else if (operator == KeypadButton.SQUARE)
			{
				result = rightVal*rightVal;
			}
			else if (operator == KeypadButton.E_TO_X)
			{
				result = Math.exp(rightVal);
			}
			else if (operator == KeypadButton.TEN_TO_X)
			{
				result = Math.pow(10, rightVal);
			}
			else if (operator == KeypadButton.HSINE)
			{
				result = Math.sinh(rightVal);
			}
			else if (operator == KeypadButton.HCOSINE)
			{
				result = Math.cosh(rightVal);
			}
			else if (operator == KeypadButton.HTANGENT)
			{
				result = Math.tanh(rightVal);
			}
			// bitwise operation used in hex, oct and bin modes
			else if (operator == KeypadButton.NOT_OP)
			{
				// Bitwise complement of the value truncated to a long, e.g. 5 gives -6.
				result = ~((long)rightVal);			
			}
			else if (operator == KeypadButton.SIGN)
			{
				result = -rightVal;
			}
			else if (operator == KeypadButton.SQRT)
			{
				if (rightVal>=0)
					result = Math.sqrt(rightVal);
				else
					result = Double.POSITIVE_INFINITY;
			}
			else if (operator == KeypadButton.PERCENT)
			{
				// With a pending plus or minus, the percentage is taken of the left operand still
				// on the number stack: 200 + 10 % turns 10 into 20. Otherwise the value is divided
				// by 100.
				if (mOpStack[stackCnt].isEmpty())
					result = rightVal/100;
				else
				{
					if ((mOpStack[stackCnt].peek() == KeypadButton.PLUS) || (mOpStack[stackCnt].peek() == KeypadButton.MINUS))
					{
						// The left operand is read with peek, so it stays in place for the pending
						// operator.
						if (mNumStack[stackCnt].isEmpty())
							result = 0;
						else
							result = (mNumStack[stackCnt].peek()*rightVal)/100;							
					}
					else
					{
						result = rightVal/100;						
					}
				}
			}
			else if (operator == KeypadButton.FACTORIAL)
			{
				if (rightVal >= 0)
					result = factorial (rightVal);
				else
					result = Double.NEGATIVE_INFINITY;
			}
			else if (operator == KeypadButton.RECIPROC)
			{
				if (rightVal != 0)
					result = 1/rightVal;
				else
					result = Double.POSITIVE_INFINITY;
			}
			else if (operator == KeypadButton.LN_X)
			{
				if (rightVal>0)
					result = Math.log(rightVal);
				else
					result = Double.POSITIVE_INFINITY;
			}
			else if (operator == KeypadButton.LOG_X)
			{
				if (rightVal>0)
					result = Math.log10(rightVal);
				else
					result = Double.POSITIVE_INFINITY;
			}
			else if (operator == KeypadButton.INVHSINE)
			{
				// Inverse hyperbolic sine computed as ln(x + √(x² + 1)).
				result = Math.log(rightVal + Math.sqrt(rightVal*rightVal + 1)); 
			}
			else if (operator == KeypadButton.INVHCOSINE)
			{
				if (rightVal >= 1)
					result = Math.log( rightVal + Math.sqrt(rightVal*rightVal-1));
				else
					result = Double.POSITIVE_INFINITY;
			}
			else if (operator == KeypadButton.INVHTANGENT)
			{
				// For |x| above 1 the logarithm argument is negative and Math.log returns NaN.
				if (rightVal != 1)
					result = 0.5 * Math.log( (1+rightVal)/(1-rightVal) );
				else
					result = Double.POSITIVE_INFINITY;			
			}
		}
		return result;
	}
	
	/**
	 * DEG_TO_HMS turns decimal degrees into the packed form D.MMSSdd (whole degrees, then two
	 * digits each of minutes, seconds and hundredths of seconds); HMS_TO_DEG reads D.MMSS back
	 * into decimal degrees. Whole degrees wrap modulo 360 in both directions.
	 */
	private double degreeConversion(KeypadButton operator, double input)
	{
		double returnVal = 0;
		
		if (operator == KeypadButton.DEG_TO_HMS)
		{
			// For 1.2345: degrees 1, minutes 14.07 → 14, seconds 4.2 → 4, hundredths 20, giving
			// about 1.140420.
			double hour = ((long)input) % 360;
			
			double min = input%1 * 60;
			double fraction = min %1;
			min = (long)min;
			double sec = fraction * 60;
			fraction = sec %1;
			sec = (long)sec;
			double dsec = fraction * 100;
			fraction = dsec %1;
			dsec = (long)dsec;
			// Rounding the hundredths up can carry into seconds, minutes and degrees in turn, each
			// wrapping at its limit.
			if (fraction>=.5)
			{
				dsec += 1;
				if (dsec > 99)
				{
					sec += 1;
					dsec = dsec % 100;
					if (sec > 59)
					{
						min += 1;
						sec = sec % 60;
						if (min > 59)
						{
							hour += 1;
							min = min % 60;
							hour = hour % 360;
						}
					}
				}
			}
			
			returnVal = hour + (min/100) + (sec/10000) + (dsec/1000000);
		}
		else if (operator == KeypadButton.HMS_TO_DEG)
		{
			// For 10.3030: minutes 30, seconds 30 (fraction kept), giving about 10.508333.
			double hour = ((long)input) % 360;
			double dec = 100 *(input%1);
			
			double min = (long)dec;
			// Minutes above 60 carry one degree; seconds above 60 carry one minute but not a
			// degree.
			if (min > 60)
			{
				hour = (hour+1)%360;
				min = min % 60;
			}
			
			double sec = 100*(dec%1);
			if (sec > 60)
			{
				min = (min+1) % 60;
				sec = sec % 60;
			}
			
			// hours are right, mins need /60, secs need /3600
			returnVal = hour + (min/60) + (sec/3600);
		}
		return returnVal;
	}
	
	/**
	 * Truncates the input to a whole number and multiplies 1 through n, so 5.7 gives 120 and 0 or
	 * any value below 1 gives 1. The loop stops once the product becomes infinity, which happens
	 * from 171 upward.
	 */
	private double factorial(double value)
	{
		long intVal = (long)value;
		double finalVal = 1;
		if (intVal > 0)
		{
			for (long i=1; i<=intVal && finalVal != Double.POSITIVE_INFINITY; i++)
			{
				finalVal *= i; 
			}
		}
		return finalVal;
	}
	
	/**
	 * Pops the right operand (top) and then the left; returns NaN when fewer than two numbers are
	 * present or the key is not matched, with the operands already popped in the latter case.
	 */
	private double evaluateDual (KeypadButton operator) {
		double result = Double.NaN;
		if (mNumStack[stackCnt].size()>=2)
		{
			double rightVal = mNumStack[stackCnt].pop();
			double leftVal = mNumStack[stackCnt].pop();
			if (operator == KeypadButton.DIV)
			{
				if (rightVal!= 0)
					result = leftVal/rightVal;
				else
					result = Double.POSITIVE_INFINITY;
			}
			else if (operator == KeypadButton.ROOT)
			{
				if (rightVal!= 0)
				{
					// Takes the rightVal-th root of leftVal; a negative base is allowed only for
					// an odd whole index, so -8 root 3 gives -2 and -8 root 2 gives negative
					// infinity.
					if (leftVal>=0)
						result = Math.pow(leftVal, 1/rightVal); 
					else if ( ((rightVal%2)==0) || (rightVal != (long)rightVal))
						result = Double.NEGATIVE_INFINITY;
					else
						result = -Math.pow(-leftVal, 1/rightVal);
				}
				else
					result = Double.POSITIVE_INFINITY;
			}
			else if (operator == KeypadButton.COMBIN)
			{
				// Combinations n!/(r!(n−r)!), e.g. 5 and 2 give 120/(2×6) = 10; large n can make
				// the factorials infinite and the quotient NaN.
				if (leftVal >=0 && rightVal >= 0 && leftVal >= rightVal)
					result = (factorial(leftVal))/((factorial(rightVal))*(factorial(leftVal-rightVal)));
				else
					result = Double.NEGATIVE_INFINITY;
			}
			else if (operator == KeypadButton.PERM)
			{
				if (leftVal >=0 && rightVal >= 0 && leftVal >= rightVal)
					result = factorial(leftVal) / factorial(leftVal-rightVal);					
				else
					result = Double.NEGATIVE_INFINITY;
			}
			else if (operator == KeypadButton.MULTIPLY)
				result = leftVal*rightVal;
			else if (operator == KeypadButton.PLUS)
				result = leftVal+rightVal;
			else if (operator == KeypadButton.MINUS)
				result = leftVal-rightVal;
			else if (operator == KeypadButton.X_TO_Y)
				result = Math.pow(leftVal, rightVal);
			
			// bitwise operations used in hex, oct and bin modes
			else if (operator == KeypadButton.AND_OP)
			{
				// Bitwise operators truncate both operands to long first.
				result = ((long) leftVal) & ((long) rightVal);
			}
			else if (operator == KeypadButton.OR_OP)
			{
				result = ((long) leftVal) | ((long) rightVal);				
			}
			else if (operator == KeypadButton.XOR_OP)
			{
				result = ((long) leftVal) ^ ((long) rightVal);				
			}
			else if (operator == KeypadButton.LEFT_SHFT)
			{
				// Java uses only the low six bits of a long shift count, so shifting by 64 leaves
				// the value unchanged.
				result = ((long) leftVal) << ((long) rightVal);
			}
			else if (operator == KeypadButton.RIGHT_SHFT)
			{
				result = ((long) leftVal) >> ((long) rightVal);
			}
		}
		
		return result;
		
	}
	
	/**
	 * Evaluates the whole current level from the top of the operator stack down, pushing each
	 * result back as the next right operand. reduceStacks leaves higher-precedence operators on
	 * top, so this order respects precedence: numbers 1, 2, 3 with + then × give 6, then 7. A
	 * final finite result is popped again so the level ends empty; with no operators the top
	 * number is returned, or NaN if there is none.
	 */
	private double InternalCalculate () {
		
		KeypadButton operator;
		double result = Double.NaN;
		if (!mOpStack[stackCnt].isEmpty())
		{
			while (!mOpStack[stackCnt].isEmpty())
			{
				operator = mOpStack[stackCnt].pop();
				if (operator.mCategory == KeypadButtonCategory.TRIGOP)
				{
					result = evaluateTrig(operator);
				}
				else if (operator.mCategory == KeypadButtonCategory.DUALOP)
				{
					result = evaluateDual(operator);
				}
				
				// An error stops the loop and leaves the remaining operators and numbers in place.
				if (Double.isNaN(result) || Double.isInfinite(result))
					break;
				
				// add result back - and continue
				mNumStack[stackCnt].add(result);
				
			}
			if (!Double.isNaN(result) && !Double.isInfinite(result))
				mNumStack[stackCnt].pop();
		}
		else if (!mNumStack[stackCnt].isEmpty())
			result = mNumStack[stackCnt].pop();
		
		return result;
	}
		
	/**
	 * Rounds half up to the given number of decimal places through BigDecimal; values with no
	 * fractional part are returned unchanged.
	 */
	private static double round(double unrounded, int precision)
	{
		// first make sure it has a decimal to round
		if ((unrounded - (long)unrounded) != 0)	
		{
			BigDecimal rounded = new BigDecimal(unrounded).setScale(precision, BigDecimal.ROUND_HALF_UP);
			unrounded = rounded.doubleValue();
		}
		return unrounded;
	}
	
	/**
	 * Closes every open level from the innermost out, checking that each enclosing level ends in
	 * LEFT_PARENS, pushes each inner result onto the enclosing level, then evaluates level 0. A
	 * missing marker or any NaN or infinite result while unwinding returns negative infinity and
	 * leaves the remaining levels open.
	 */
	public double Calculate()
	{
		double result = Double.NaN;
		if (stackCnt>0)
		{
			while (stackCnt>0)
			{
				if (mOpStack[stackCnt-1].peek().equals(KeypadButton.LEFT_PARENS))
				{
					// this is where we want to do calculation and pull off layer
					result = InternalCalculate();
					mNumStack[stackCnt] = null;
					mOpStack[stackCnt] = null;
					stackCnt--;
					mOpStack[stackCnt].pop();
				}
				else
				{
					result = Double.NEGATIVE_INFINITY;
					break;
				}
				
				//if no issues add result back to base stack and continue
				if (Double.isNaN(result) || Double.isInfinite(result))
					break;
		
				// add result back - and continue
				mNumStack[stackCnt].add(result);
			}
			if (!Double.isNaN(result) && !Double.isInfinite(result))
			{
				// final check for other things
				result = InternalCalculate();
			}
			else
				result = Double.NEGATIVE_INFINITY;
		}
		else
			result = InternalCalculate();
		
		return result;
	}
	
	/**
	 * Parses the string in fromMode and prints it in toMode. Hex input goes through
	 * fromUnsignedHex, so sixteen hex digits with the top bit set read as a negative long;
	 * Long.toHexString, toOctalString and toBinaryString print negatives as their unsigned 64-bit
	 * pattern, so -1 to hex gives FFFFFFFFFFFFFFFF. Invalid digits throw NumberFormatException.
	 */
	@SuppressLint("DefaultLocale")
	public static String convertStringBaseFormat(String inputString, NumberModes fromMode, NumberModes toMode)
	{
		String outputString;
		long integerVal;
		if (fromMode == NumberModes.NUM_MODE_HEX)
		{
			integerVal = MathEngine.fromUnsignedHex(inputString);
		}
		else if (fromMode == NumberModes.NUM_MODE_OCTAL)
		{
			integerVal = Long.parseLong(inputString, 8);			
		}
		else if (fromMode == NumberModes.NUM_MODE_BINARY)
		{
			integerVal = Long.parseLong(inputString, 2);			
		}
		else 
		{
			integerVal = Long.parseLong(inputString,10);
		}
		
		if (toMode == NumberModes.NUM_MODE_HEX)
		{
			outputString = Long.toHexString(integerVal);
			outputString = outputString.toUpperCase();
		}
		else if (toMode == NumberModes.NUM_MODE_OCTAL)
		{
			outputString = Long.toOctalString(integerVal);
		}
		else if (toMode == NumberModes.NUM_MODE_BINARY)
		{
			outputString = Long.toBinaryString(integerVal);
		}
		else 
		{
			outputString= Long.toString(integerVal);
		}
		
		return outputString;
	}
	
	/**
	 * numMaxDigits is the digit width of the display. In hex, octal and binary a string exactly
	 * that wide whose first digit has its top bit set is read as a two's-complement negative of
	 * that width, a leading minus sign adds one character, and anything wider returns positive
	 * infinity. Unknown modes return 0.
	 */
	public static double convertStringToValue (String inputString, NumberModes numMode, int numMaxDigits)
	{
		double returnVal = 0; 

		if (numMode == NumberModes.NUM_MODE_HEX)
		{
			String tempString="";
			// Spaces are grouping separators and are removed before counting digits.
			for (int i=0; i<inputString.length();i++)
			{
				if (inputString.charAt(i) != ' ')
					tempString += inputString.charAt(i);
			}
			
			// Wider than a signed full-width number, or full width plus one without a minus sign,
			// is returned as positive infinity.
			if (tempString.length()>(numMaxDigits+1))
				returnVal = Double.POSITIVE_INFINITY;
			else if (tempString.length()==(numMaxDigits+1))
			{
				if (tempString.charAt(0)=='-')
				{
					// Check the MSD
					int msb = (Integer.valueOf(String.valueOf(tempString.charAt(1)),16)) >>> 3;				
					if (msb==1)
					{
						// parse out values and return
						returnVal = Long.parseLong(parseNegativeHex(tempString.substring(1),numMaxDigits), 2);
					}
					else
					{
						// Long.parseLong does not see the minus sign here, so the magnitude is
						// parsed and negated explicitly.
						returnVal = -(double)Long.parseLong(tempString.substring(1), 16);
					}
				}
				else
					returnVal = Double.POSITIVE_INFINITY;
			}
			else if (tempString.length()==numMaxDigits)
			{
				// Check the MSD
				int msb = (Integer.valueOf(String.valueOf(tempString.charAt(0)),16)) >>> 3;				
				if (msb==1)
				{
					// parse out values and return
					returnVal = -(double)Long.parseLong(parseNegativeHex(tempString,numMaxDigits), 2);
				}
				else
					returnVal = Long.parseLong(tempString, 16);
			}
			else
				returnVal = Long.parseLong(tempString, 16);
		}
		else if (numMode == NumberModes.NUM_MODE_OCTAL)
		{
			String tempString="";
			for (int i=0; i<inputString.length();i++)
			{
				if (inputString.charAt(i) != ' ')
					tempString += inputString.charAt(i);
			}
			if (tempString.length()>(numMaxDigits+1))
				returnVal = Double.POSITIVE_INFINITY;
			else if (tempString.length()==(numMaxDigits+1))
			{
				if (tempString.charAt(0)=='-')
				{
					// Check the MSD
					int msb = (Integer.valueOf(String.valueOf(tempString.charAt(1)), 8)) >>> 2;				
					if (msb==1)
					{
						// parse out values and return
						returnVal = Long.parseLong(parseNegativeOctal(tempString.substring(1),numMaxDigits), 2);
					}
					else
					{
						returnVal = -(double)Long.parseLong(tempString.substring(1), 8);
					}
				}
				else
					returnVal = Double.POSITIVE_INFINITY;
			}
			else if (tempString.length()==numMaxDigits)
			{
				// Check the MSD
				int msb = (Integer.valueOf(String.valueOf(tempString.charAt(0)),8)) >>> 2;				
				if (msb==1)
				{
					// parse out values and return
					returnVal = -(double)Long.parseLong(parseNegativeOctal(tempString,numMaxDigits), 2);
				}
				else
					returnVal = Long.parseLong(tempString, 8);
			}
			else
				returnVal = Long.parseLong(tempString, 8);
		}
		else if (numMode == NumberModes.NUM_MODE_BINARY)
		{
			String tempString="";
			for (int i=0; i<inputString.length();i++)
			{
				if (inputString.charAt(i) != ' ')
					tempString += inputString.charAt(i);
			}
			if (tempString.length()>(numMaxDigits+1))
				returnVal = Double.POSITIVE_INFINITY;
			else if (tempString.length()==(numMaxDigits+1))
			{
				if (tempString.charAt(0)=='-')
				{
					// Check the MSD
					int msb = (Integer.valueOf(String.valueOf(tempString.charAt(1)),2));				
					if (msb==1)
					{
						// parse out values and return
						returnVal = Long.parseLong(parseNegativeBinary(tempString.substring(1)), 2);
					}
					else
					{
						returnVal = -(double)Long.parseLong(tempString.substring(1), 2);
					}
				}
				else
					returnVal = Double.POSITIVE_INFINITY;
			}
			else if (tempString.length()==numMaxDigits)
			{
				// Check the MSD
				int msb = (Integer.valueOf(String.valueOf(tempString.charAt(0)),2));				
				if (msb==1)
				{
					// parse out values and return
					returnVal = -(double)Long.parseLong(parseNegativeBinary(tempString), 2);
				}
				else
					returnVal = Long.parseLong(tempString, 2);
			}
			else
				returnVal = Long.parseLong(tempString, 2);
		}
		
		else if (numMode == NumberModes.NUM_MODE_DECIMAL)
		{
			// A trailing E means an exponent was started without digits, so only the mantissa is
			// parsed.
			if (inputString.endsWith("E"))
				returnVal = Double.parseDouble(inputString.substring(0, inputString.length()-1));
			else if (inputString.contentEquals(KeypadButton.PI_VAL.getEquationText()))
			{
				returnVal = Math.PI;
			}
			else if (inputString.contentEquals("-"+KeypadButton.PI_VAL.getEquationText()))
			{
				returnVal = -Math.PI;
			}
			else if (inputString.contentEquals(KeypadButton.E_VAL.getEquationText()))
			{
				returnVal = Math.E;
			}
			else if (inputString.contentEquals("-"+KeypadButton.E_VAL.getEquationText()))
			{
				returnVal = -Math.E;
			}
			else
				returnVal = Double.parseDouble(inputString);
		}
		
		return returnVal;		
	}

	/**
	 * Expands the first numDigits hex digits into four bits each and returns the two's-complement
	 * negation of that bit string, i.e. the magnitude of the negative value; input must have at
	 * least numDigits characters.
	 */
	private static String parseNegativeHex(String input, int numDigits) {
		String output;
		String binaryString="";
		
		for (int i=0; i<numDigits; i++)
		{
			int value = Integer.parseInt(String.valueOf(input.charAt(i)), 16);
			switch (value)
			{
				case 0:	binaryString += "0000";	break;
				case 1:	binaryString += "0001";	break;
				case 2:	binaryString += "0010";	break;
				case 3:	binaryString += "0011";	break;
				case 4:	binaryString += "0100";	break;
				case 5:	binaryString += "0101";	break;
				case 6:	binaryString += "0110";	break;
				case 7:	binaryString += "0111";	break;
				case 8:	binaryString += "1000";	break;
				case 9:	binaryString += "1001";	break;
				case 10:	binaryString += "1010";	break;
				case 11:	binaryString += "1011";	break;
				case 12:	binaryString += "1100";	break;
				case 13:	binaryString += "1101";	break;
				case 14:	binaryString += "1110";	break;
				case 15:	binaryString += "1111";	break;
			}				
		}
		
		// have binary
		output = parseNegativeBinary(binaryString);		
		
		return output;
	}
	
	/**
	 * Same as parseNegativeHex with three bits per octal digit.
	 */
	private static String parseNegativeOctal(String input, int numDigits) {
		String output;
		String binaryString="";
		
		for (int i=0; i<numDigits; i++)
		{
			int value = Integer.parseInt(String.valueOf(input.charAt(i)), 8);
			switch (value)
			{
				case 0:	binaryString += "000";	break;
				case 1:	binaryString += "001";	break;
				case 2:	binaryString += "010";	break;
				case 3:	binaryString += "011";	break;
				case 4:	binaryString += "100";	break;
				case 5:	binaryString += "101";	break;
				case 6:	binaryString += "110";	break;
				case 7:	binaryString += "111";	break;
			}				
		}
		
		// have binary
		output = parseNegativeBinary(binaryString);		
		
		return output;
	}

	/**
	 * Negates a two's-complement bit string of the same length: bits are copied from the right up
	 * to and including the first 1, and every bit to its left is inverted. "1010" gives "0110"; a
	 * string with no 1 is returned unchanged.
	 */
	private static String parseNegativeBinary(String input) {
		boolean trigger = false;
		String output = "";
		// just find last 1 and convert all until that point
		for (int i=(input.length()-1); i>=0; i--)
		{
			if (!trigger)
			{
				output = String.valueOf(input.charAt(i)) + output;
				if (input.charAt(i)=='1')
					trigger=true;
			}
			else
			{
				if (input.charAt(i)=='0')
					output = "1" + output;
				else
					output = "0" + output;
			}
		}
		
		return output;
	}
	
	/**
	 * Accumulates four bits per digit into a long, so all sixteen digits with the top bit set give
	 * a negative value; only the last sixteen digits of a longer string are read. Empty input and
	 * any non-hex character throw NumberFormatException.
	 */
	private static final long fromUnsignedHex(String valueInUnsignedHex) {
	    long value = 0;
	    int hexLength = valueInUnsignedHex.length();
	    if (hexLength == 0) {
	        throw new NumberFormatException("For input string: \"\"");
	    }
	    for (int i = Math.max(0, hexLength - 16); i < hexLength; i++) {
	        char ch = valueInUnsignedHex.charAt(i);
	        if (ch >= '0' && ch <= '9') {
	            value = (value << 4) | (ch - '0');
	        } else if (ch >= 'A' && ch <= 'F') {
	            value = (value << 4) | (ch - 'A' + 10);
	        } else if (ch >= 'a' && ch <= 'f') {
	            value = (value << 4) | (ch - 'a' + 10);
	        } else {
	            throw new NumberFormatException("For input string: \"" + valueInUnsignedHex + "\"");
	        }
	    }
	    return value;
	}
}
