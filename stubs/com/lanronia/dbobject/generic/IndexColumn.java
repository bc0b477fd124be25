// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.generic;

/**
 * A column named in an index or key; equal by name.
 */
public class IndexColumn
{
	private final String name;

	public IndexColumn(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof IndexColumn && name.equals(((IndexColumn) o).name);
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}
}
