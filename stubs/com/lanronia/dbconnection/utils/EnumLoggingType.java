// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbconnection.utils;

/**
 * The host's logging channels; only the object index's is used.
 */
public final class EnumLoggingType extends EnumTypeBase
{
	public static final EnumLoggingType OBJECTINDEX = new EnumLoggingType(1, "OBJECTINDEX");

	private EnumLoggingType(int value, String name)
	{
		super(value, name);
	}
}
