// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.generic;

/**
 * A unique key of a table.
 */
public class UniqueKeyIndex extends Index
{
	public UniqueKeyIndex(ObjectIdentifier oid)
	{
		super(oid);
	}
}
