package com.lanronia.objectindex.selections;

import com.lanronia.objectindex.ObjectSelectorRequestCallback;
import com.lanronia.objectindex.engines.requests.SelectRequestImpl;
import com.lanronia.objectindex.framework.IndexEngine;

/**
 * A factory class for creating SelectRequest objects
 */
public final class SelectRequestFactory
{
	/**
	 * Only static factory methods; no instances.
	 */
	private SelectRequestFactory()
	{
	}

	/**
	 * Create A SelectRequest
	 * @param engine An IndexEngine
	 * @param selection A Selection
	 * @param async Execute asynchronously
	 * @param callback A callback
	 * @return A new SelectRequest
	 */
	public static SelectRequest create(IndexEngine engine, Selection selection, boolean async, ObjectSelectorRequestCallback callback)
	{
		// Both overloads build a SelectRequestImpl; this one takes a single asynchronous switch
		// instead of a flag set.
		return new SelectRequestImpl(engine, selection, async, callback);
	}
	
	/**
	 * Create A SelectRequest
	 * @param engine An IndexEngine
	 * @param selection A Selection
	 * @param flags Controls various engine options. Individual flags can be logically OR'd
	 * @param callback A callback
	 * @return A new SelectRequest
	 */
	public static SelectRequest create(IndexEngine engine, Selection selection, int flags, ObjectSelectorRequestCallback callback)
	{
		// Flags are combined with bitwise OR, so several engine options can be passed in one int.
		return new SelectRequestImpl(engine, selection, flags, callback);
	}
}
