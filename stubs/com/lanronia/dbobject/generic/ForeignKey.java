// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.generic;

import java.util.ArrayList;
import java.util.List;

/**
 * A foreign key of a table: its own column names, and the key it references with that key's
 * columns.
 */
public class ForeignKey extends ObjectRoot
{
	private ObjectIdentifier primaryUniqueKey;
	private final List<String> foreignKeyColumns = new ArrayList<String>();
	private final List<IndexColumn> primaryKeyColumns = new ArrayList<IndexColumn>();

	public ForeignKey(ObjectIdentifier oid)
	{
		super(oid);
	}

	public ObjectIdentifier getPrimaryUniqueKey() { return primaryUniqueKey; }
	public void setPrimaryUniqueKey(ObjectIdentifier key) { this.primaryUniqueKey = key; }
	public List<String> getForeignKeyColumns() { return foreignKeyColumns; }
	public List<IndexColumn> getPrimaryKeyColumns() { return primaryKeyColumns; }
}
