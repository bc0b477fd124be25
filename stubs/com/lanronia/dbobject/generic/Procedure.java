// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.generic;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored procedure and its parameters.
 */
public class Procedure extends ObjectRoot
{
	private final List<Parameter> parameters = new ArrayList<Parameter>();

	public Procedure(ObjectIdentifier oid)
	{
		super(oid);
	}

	public List<Parameter> getParameters() { return parameters; }
}
