// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.generic;

import java.util.ArrayList;
import java.util.List;

/**
 * A table; the population fills the lists its translator asks for.
 */
public class Table extends ObjectRoot
{
	private final List<Column> columns = new ArrayList<Column>();
	private final List<Index> indexes = new ArrayList<Index>();
	private PrimaryKeyIndex primaryKey;
	private final List<UniqueKeyIndex> uniqueKeys = new ArrayList<UniqueKeyIndex>();
	private final List<ForeignKey> foreignKeys = new ArrayList<ForeignKey>();

	public Table(ObjectIdentifier oid)
	{
		super(oid);
	}

	public List<Column> getColumns() { return columns; }
	public List<Index> getIndexes() { return indexes; }
	public PrimaryKeyIndex getPrimaryKey() { return primaryKey; }
	public void setPrimaryKey(PrimaryKeyIndex primaryKey) { this.primaryKey = primaryKey; }
	public List<UniqueKeyIndex> getUniqueKeys() { return uniqueKeys; }
	public List<ForeignKey> getForeignKeys() { return foreignKeys; }
}
