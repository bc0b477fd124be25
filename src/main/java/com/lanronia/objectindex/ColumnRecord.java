package com.lanronia.objectindex;

import com.lanronia.dbobject.generic.EnumParameterType;

/**
 * Interface that represents a column object.
 */
public interface ColumnRecord {

	/**
	 * Returns the position of the column.
	 * 
	 * @return the position of the column
	 */
	int getPosition();

	/**
	 * Returns a flag indicating whether the column is nullable.
	 * 
	 * @return a flag indicating whether the column is nullable
	 */
	boolean isNullable();

	/**
	 * Returns the name of the datatype of the column.
	 * 
	 * @return the name of the datatype of the column
	 */
	String getDatatypeName();

	/**
	 * Returns the name of the column.
	 * 
	 * @return the name of the column
	 */
	String getName();

	/**
	 * Returns the parameter type.
	 * 
	 * @return the parameter type
	 */
	EnumParameterType getParameterType();

	/**
	 * Returns the precision of the column.
	 * 
	 * @return the precision of the column
	 */
	Integer getPrecision();

	/**
	 * Returns the size of the column.
	 * 
	 * @return the size of the column
	 */
	Long getSize();

	/**
	 * Returns the scale of the column.
	 * 
	 * @return the scale of the column
	 */
	Integer getScale();
}
