/*
 * Exception type for a cancelled request, built with no caller-supplied detail.
 */
package com.lanronia.objectindex.framework.requests;

import com.lanronia.objectindex.ObjectIndexException;

public class RequestCancelledException extends ObjectIndexException
{
	private static final long serialVersionUID = -3858035937706700829L;

	public RequestCancelledException()
	{
		// Hands null to the parent constructor, since cancellation carries no details.
		super(null);
	}
}
