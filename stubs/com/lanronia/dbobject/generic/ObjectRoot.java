// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.generic;

/**
 * A database object read from a server, known by its identifier.
 */
public class ObjectRoot
{
	private final ObjectIdentifier objectIdentifier;

	public ObjectRoot(ObjectIdentifier objectIdentifier)
	{
		this.objectIdentifier = objectIdentifier;
	}

	public ObjectIdentifier getObjectIdentifier()
	{
		return objectIdentifier;
	}
}
