// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.facilities.objectpopulation;

/**
 * The object, or the kind of object, asked for does not exist on the server.
 */
public class ObjectNotFoundRuntimeException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public ObjectNotFoundRuntimeException(String message)
	{
		super(message);
	}
}
