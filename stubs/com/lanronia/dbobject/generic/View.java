// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.generic;

import java.util.ArrayList;
import java.util.List;

/**
 * A view and its columns.
 */
public class View extends ObjectRoot
{
	private final List<Column> columns = new ArrayList<Column>();

	public View(ObjectIdentifier oid)
	{
		super(oid);
	}

	public List<Column> getColumns() { return columns; }
}
