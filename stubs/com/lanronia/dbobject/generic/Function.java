// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.generic;

/**
 * A stored function; like a procedure, it has parameters.
 */
public class Function extends Procedure
{
	public Function(ObjectIdentifier oid)
	{
		super(oid);
	}
}
