// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.facilities.objectpopulation.framework;

/**
 * A population failed while reading the server.
 */
public class ThunderboltError extends Error
{
	private static final long serialVersionUID = 1L;

	public ThunderboltError(Throwable cause)
	{
		super(cause);
	}
}
