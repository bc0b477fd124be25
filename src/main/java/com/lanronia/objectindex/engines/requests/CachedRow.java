package com.lanronia.objectindex.engines.requests;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds objects of the result rows that are cached in a result set.
 */
public class CachedRow {

	private List<Object> row;
	
	/**
	 * Creates a new instance with the specified initial capacity.
	 * 
	 * @param capacity - the number of columns
	 */
	public CachedRow(int capacity) {
		super();
		// Capacity only presizes the list. Column numbers follow the order of the add calls.
		row = new ArrayList<Object>(capacity);
	}

	/**
	 * Adds the next column.
	 * 
	 * @param value - the column value
	 */
	public void add(Object value) {
		row.add(value);
	}
	
	/**
	 * Gets the specified column assuming it contains an {@code int} value.
	 * 
	 * @param columnIndex - column number indexed from 1
	 * @return the column value
	 */
	public int getInt(int columnIndex) {
		// Column numbers start at 1, as in JDBC, and are decremented to list indexes. Index 0 or
		// one past the column count throws IndexOutOfBoundsException, a column of another type
		// throws ClassCastException, and a null column throws NullPointerException here.
		return ((Integer) row.get(--columnIndex)).intValue();
	}

	/**
	 * Gets the specified column value.
	 * 
	 * @param columnIndex - column number indexed from 1
	 * @return the column value
	 */
	public Object getObject(int columnIndex) {
		return row.get(--columnIndex);
	}

	/**
	 * Gets the specified column assuming it contains a {@code String} value.
	 * 
	 * @param columnIndex - column number indexed from 1
	 * @return the column value
	 */
	public String getString(int columnIndex) {
		return (String) row.get(--columnIndex);
	}

	/**
	 * Gets the specified column assuming it contains a {@code Timestamp} value.
	 * 
	 * @param columnIndex - column number indexed from 1
	 * @return the column value
	 */
	public Timestamp getTimestamp(int columnIndex) {
		return (Timestamp) row.get(--columnIndex);
	}
}
