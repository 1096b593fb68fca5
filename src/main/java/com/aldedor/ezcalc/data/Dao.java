package com.aldedor.ezcalc.data;

import java.util.List;

/**
 * The Dao Interface defines all the methods required for the data access layer.
 * 
 */
public interface Dao<T> {

	/**
	 * CalculatorEntryDao returns null here when no row has the id.
	 */
	public T get(long id);

	public long save(T t);

	public void update(T t);
	
	public void delete(long id);
	
	public void delete(T t);
	
	public void deleteAll();

	public List<T> getAll();

}
