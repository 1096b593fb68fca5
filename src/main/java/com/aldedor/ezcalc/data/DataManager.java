/*
 * Declares the data-layer operations for equation, memory value, button and calculator entries in
 * one interface, so callers reach every table through a single object. Save methods return a long
 * id, while most delete methods report their outcome as a boolean.
 */
package com.aldedor.ezcalc.data;

import java.util.ArrayList;

/**
 * The Data Manager Interface defines all the methods required to access the data layer.
 * 
 */
public interface DataManager {

	/**
	 * Equation Entry Methods
	 */ 
	public ArrayList<EquationEntry> getAllEquationEntries();

	/**
	 * The display state, value, operator, results history and memory array lists are all
	 * EquationEntry lists, so one entity type backs each of these sets.
	 */
	public ArrayList<EquationEntry> getAllDisplayStateEntries();

	public ArrayList<EquationEntry> getAllValueEntries();

	public ArrayList<EquationEntry> getAllOperatorEntries();

	public ArrayList<EquationEntry> getAllResultsHistoryEntries();

	public ArrayList<EquationEntry> getAllMemoryArrayEntries();

	public EquationEntry getEquationEntryFromId(long entryId);
	
	public long saveEquationEntry(EquationEntry equationEntry);

	public void updateEquationEntry(EquationEntry equationEntry);

	public boolean deleteEquationEntry(EquationEntry equationEntry);

	public boolean deleteAllEquationEntries();

	public boolean deleteAllMemoryArrayEntries();
	
	public boolean deleteAllResultsHistoryEntries();
	
	/**
	 * MemoryValue Entry Methods
	 */
	public double getMemoryValueEntry();

	public boolean deleteMemoryValueEntry();

	/**
	 * Button Entry Methods
	 */
	public ArrayList<ButtonEntry> getAllButtonEntries(String calculatorType);

	public ButtonEntry getButtonEntryFromId(long entryId);

	/**
	 * A button is located by the pair of calculator type and position.
	 */
	public ButtonEntry findButtonEntry(String calculatorType, int position);

	public long saveButtonEntry(ButtonEntry buttonEntry);

	public void updateButtonEntry(ButtonEntry buttonEntry);

	public boolean deleteButtonEntry(ButtonEntry buttonEntry);

	public boolean deleteAllButtonEntries(String calculatorType);

	/**
	 * Calculator Entry Methods
	 */
	public ArrayList<CalculatorEntry> getAllCalculatorEntries();

	public CalculatorEntry getCalculatorEntryFromId(long entryId);

	/**
	 * Returns the whole entry for a type string, whereas CalculatorEntryDao.find returns only a
	 * row id, with 0 when absent.
	 */
	public CalculatorEntry findCalculatorEntry(String type);

	public long saveCalculatorEntry(CalculatorEntry calculatorEntry);

	public void updateCalculatorEntry(CalculatorEntry calculatorEntry);

	public boolean deleteCalculatorEntry(CalculatorEntry calculatorEntry);

	public boolean deleteAllCalculatorEntries();
}
