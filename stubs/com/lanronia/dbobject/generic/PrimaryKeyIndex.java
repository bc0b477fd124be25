// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.generic;

/**
 * The primary key of a table.
 */
public class PrimaryKeyIndex extends Index
{
	public PrimaryKeyIndex(ObjectIdentifier oid)
	{
		super(oid);
	}
}
