// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.generic;

import com.lanronia.dbconnection.utils.EnumTypeBase;

/**
 * Direction of a routine parameter.
 */
public final class EnumParameterType extends EnumTypeBase
{
	public static final EnumParameterType UNKNOWN = new EnumParameterType(0, "UNKNOWN");
	public static final EnumParameterType IN = new EnumParameterType(1, "IN");
	public static final EnumParameterType INOUT = new EnumParameterType(2, "INOUT");
	public static final EnumParameterType OUT = new EnumParameterType(3, "OUT");
	public static final EnumParameterType RETURN = new EnumParameterType(4, "RETURN");
	public static final EnumParameterType RESULT = new EnumParameterType(5, "RESULT");

	private EnumParameterType(int value, String name)
	{
		super(value, name);
	}
}
