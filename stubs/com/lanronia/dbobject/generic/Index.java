// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.generic;

import java.util.ArrayList;
import java.util.List;

/**
 * An index of a table; its identifier's parent is the table.
 */
public class Index extends ObjectRoot
{
	private final List<IndexColumn> columns = new ArrayList<IndexColumn>();

	public Index(ObjectIdentifier oid)
	{
		super(oid);
	}

	public List<IndexColumn> getColumns()
	{
		return columns;
	}
}
