// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.generic;

/**
 * A column of a table or view.
 */
public class Column extends ObjectRoot
{
	private Integer columnNumber;
	private Datatype datatype;
	private String computedDefinition;
	private long size;
	private int precision;
	private int scale;
	private boolean nullable;

	public Column(ObjectIdentifier oid)
	{
		super(oid);
	}

	public String getName() { return getObjectIdentifier().getName(); }
	public Integer getColumnNumber() { return columnNumber; }
	public int getColumnNumber_() { return columnNumber == null ? 0 : columnNumber.intValue(); }
	public void setColumnNumber(Integer columnNumber) { this.columnNumber = columnNumber; }
	public Datatype getDatatype() { return datatype; }
	public void setDatatype(Datatype datatype) { this.datatype = datatype; }
	public String getComputedDefinition() { return computedDefinition; }
	public void setComputedDefinition(String computedDefinition) { this.computedDefinition = computedDefinition; }
	public long getSize_() { return size; }
	public void setSize(long size) { this.size = size; }
	public int getPrecision_() { return precision; }
	public void setPrecision(int precision) { this.precision = precision; }
	public int getScale_() { return scale; }
	public void setScale(int scale) { this.scale = scale; }
	public boolean isNullable() { return nullable; }
	public void setNullable(boolean nullable) { this.nullable = nullable; }
}
