// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbconnection.utils;

public class ETRuntimeException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public ETRuntimeException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
