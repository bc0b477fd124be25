// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.generic;

/**
 * A parameter of a procedure or function.
 */
public class Parameter extends ObjectRoot
{
	private Integer parameterPosition;
	private EnumParameterType parameterType;
	private Datatype datatype;
	private long size;
	private int precision;
	private int scale;
	private boolean nullable;

	public Parameter(ObjectIdentifier oid)
	{
		super(oid);
	}

	public String getName() { return getObjectIdentifier().getName(); }
	public Integer getParameterPosition() { return parameterPosition; }
	public int getParameterPosition_() { return parameterPosition == null ? 0 : parameterPosition.intValue(); }
	public void setParameterPosition(Integer parameterPosition) { this.parameterPosition = parameterPosition; }
	public EnumParameterType getParameterType_() { return parameterType; }
	public void setParameterType(EnumParameterType parameterType) { this.parameterType = parameterType; }
	public Datatype getDatatype() { return datatype; }
	public void setDatatype(Datatype datatype) { this.datatype = datatype; }
	public long getSize_() { return size; }
	public void setSize(long size) { this.size = size; }
	public int getPrecision_() { return precision; }
	public void setPrecision(int precision) { this.precision = precision; }
	public int getScale_() { return scale; }
	public void setScale(int scale) { this.scale = scale; }
	public boolean isNullable() { return nullable; }
	public void setNullable(boolean nullable) { this.nullable = nullable; }
}
