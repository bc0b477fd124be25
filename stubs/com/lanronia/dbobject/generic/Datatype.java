// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.generic;

/**
 * The data type of a column or parameter, by its server name.
 */
public class Datatype
{
	private final String name;

	public Datatype(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
