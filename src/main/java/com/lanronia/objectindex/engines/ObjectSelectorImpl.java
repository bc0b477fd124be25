package com.lanronia.objectindex.engines;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.IndexPopulator;
import com.lanronia.objectindex.ObjectIndexException;
import com.lanronia.objectindex.ObjectSelector;
import com.lanronia.objectindex.ObjectSelectorRequestCallback;
import com.lanronia.objectindex.Request;
import com.lanronia.objectindex.SelectionUtil;
import com.lanronia.objectindex.framework.IndexEngine;
import com.lanronia.objectindex.framework.LazyIndexer;
import com.lanronia.objectindex.selections.CompositeSelection;
import com.lanronia.objectindex.selections.ObjectIdentifierSelection;
import com.lanronia.objectindex.selections.ObjectTypeSetSelection;
import com.lanronia.objectindex.selections.SelectRequest;
import com.lanronia.objectindex.selections.SelectRequestFactory;
import com.lanronia.objectindex.selections.Selection;
import com.lanronia.objectindex.selections.ServerIdentifierSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the implementation of Interface ObjectSelector. This uses an instance of IndexEngine to support
 * the selection and filtering functionalities required to introspect live Database.
 * 
 * @see ObjectSelector
 * @see IndexEngine
 * 
 */
public class ObjectSelectorImpl implements ObjectSelector
{
	/**
	 * Fixed number of worker threads shared by all requests.
	 */
	private static final int MAX_THREADS = 8;
	
	private IndexEngine engine;
	private LazyIndexer lazyIndexer;

	// serverID fields used to cache the last serverID from the internal database
	// in order to eliminate the need to query it for every SELECT
	private int serverID;
	/**
	 * A serverID of -1 means nothing is cached; sid is the identifier the cached serverID belongs
	 * to.
	 */
	private ServerIdentifier sid;
	
	// executor for shared threads
	private PooledExecutor requestExecutor;
	
	/**
	 * The queue is an unbounded LinkedQueue, so PooledExecutor never grows past the minimum pool
	 * size. The minimum is therefore raised to MAX_THREADS, or requests would run on one thread.
	 */
	public ObjectSelectorImpl(IndexEngine engine, IndexPopulator populator)
	{
		this.serverID = -1;
		this.engine = engine;
		lazyIndexer = new LazyIndexer(engine, populator);
		
		// create a thread pool to service all requests
		requestExecutor = new PooledExecutor(new LinkedQueue(), MAX_THREADS);
		
		// keep the minimum pool size at the maximum
		requestExecutor.setMinimumPoolSize( MAX_THREADS );
	}

	/**
	 * @see com.lanronia.objectindex.ObjectSelector#reset()
	 */
	@Override
	public void reset()
	{
		// simply need to reset the serverID, it will cause the next select
		// operation to try and refresh it from the shared database
		this.sid = null;
		// With -1, the next getServerId call queries the engine again.
		this.serverID = -1;
	}
	
	@Override
	public void shutdown()
	{
		// this is called when we are shutting down the engine. 
		requestExecutor.shutdownNow();

		// The selector must not be used after this; getServerId synchronizes on engine and would
		// throw NullPointerException.
		engine = null;
	}
	
	/**
	 * Obtains a thread and immediately starts a runnable. If interrupted, fails
	 * quietly.
	 * 
	 * @param r the runnable to start
	 */
	private void addRequest(Runnable r)
	{
		try
		{
			// If interrupted, the request is not queued, but it is still returned to the caller,
			// so its callback never fires; the thread keeps its interrupt status.
			requestExecutor.execute(r);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}	
	
	/**
	 * @see com.lanronia.objectindex.ObjectSelector#select(Selection, boolean, ObjectSelectorRequestCallback)
	 */
	@Override
	public Request select(Selection selection, boolean refresh, ObjectSelectorRequestCallback callback)
	{
		SelectRequest selectReq = null;

		ServerIdentifier si = SelectionUtil.getServerIdentifier(selection); 
		
		try
		{
			// check if the population needs to be lazy-indexed
			lazyIndexer.lazilyIndex( selection, getServerId(si), refresh );
			
			// create the request
			selectReq = SelectRequestFactory.create(engine, selection, refresh, callback);
			
			// and add it to be processed asynchronously
			addRequest(selectReq);
		}
		catch (ObjectIndexException e)
		{
			// Failures are only printed; the caller then receives null.
			e.printStackTrace();
		}
		
		// return the request instance to the caller. The request might not return any results
		// if, for whatever reason, it could not be lazily indexed
		return selectReq;
	}
	
	/**
	 * @see com.lanronia.objectindex.ObjectSelector#select(Selection, int, ObjectSelectorRequestCallback)
	 */
	@Override
	public Request select(Selection selection, int limit, ObjectSelectorRequestCallback callback)
	{
		// This overload skips lazy indexing and does not touch the cached server ID.
		SelectRequest req = SelectRequestFactory.create(engine, selection, limit, callback);
		addRequest(req);
		return req;
	}

	/**
	 * @see ObjectSelector#getSchemas(ServerIdentifier, String, ObjectSelectorRequestCallback)
	 */
	@Override
	public Request getSchemas(ServerIdentifier sid, String catalog, ObjectSelectorRequestCallback callback)
	{
		ObjectIdentifier catalogId = null;
		if (catalog != null)
		{
			catalogId = GenericFactory.eINSTANCE.createObjectIdentifier();
			catalogId.setCatalog(catalog);
		}
		
		return getSchema(sid, catalogId, callback);
	}

	/**
	 * @see ObjectSelector#getSchema(ServerIdentifier, ObjectIdentifier, ObjectSelectorRequestCallback)
	 */
	@Override
	public Request getSchema(ServerIdentifier sid, ObjectIdentifier catalog, ObjectSelectorRequestCallback callback)
	{
		// sid must be non-null here. For SYBASE and OS390 servers, schemas are searched as USER
		// objects.
		Selection selection = createSelectionForSearch(sid, catalog, 
				(sid.getServerType() == EnumServerType.SYBASE || 
						sid.getServerType() == EnumServerType.OS390 
				) ? EnumObjectType.USER : EnumObjectType.SCHEMA );

		SelectRequest request = null;
		
		try
		{
			lazyIndexer.lazilyIndex(selection, getServerId(sid), false );
			request = SelectRequestFactory.create(engine, selection, false, callback);
			addRequest(request);
		}
		catch (ObjectIndexException e)
		{
			e.printStackTrace();
		}
		
		return request;
	}

	/**
	 * @see ObjectSelector#getCatalogs(ServerIdentifier, ObjectSelectorRequestCallback)
	 */
	@Override
	public Request getCatalogs(ServerIdentifier sid, ObjectSelectorRequestCallback callback)
	{
		Selection selection = createSelectionForSearch(sid, null, EnumObjectType.DATABASE);

		SelectRequest request = null;
		
		try
		{
			lazyIndexer.lazilyIndex(selection, getServerId(sid), false );
			request = SelectRequestFactory.create(engine, selection, false, callback);
			addRequest(request);
		}
		catch (ObjectIndexException e)
		{
			e.printStackTrace();
		}
		
		return request;
	}

	/**
	 * This will create a default selection used by the various shortcut select methods. These search methods all include
	 * a set of identifiers to further filter the results.
	 * 
	 * @param sid server id
	 * @param oi object identifier
	 * @param type object type
	 * @return the combined selection
	 */
	private Selection createSelectionForSearch(ServerIdentifier sid, ObjectIdentifier oi, EnumObjectType type)
	{
		// build up a list of criteria
		List<Selection> selections = new ArrayList<Selection>();
		// A null sid leaves out the server filter, so every server matches.
		if (sid != null)
		{
			// this search is for a particular server
			selections.add(new ServerIdentifierSelection(sid, false));
		}
		ObjectTypeSetSelection ots = new ObjectTypeSetSelection();
		ots.add(type);
		selections.add(ots);

		// include the object identifier
		if (oi != null)
		{
			selections.add(new ObjectIdentifierSelection(oi));
		}
		
		return CompositeSelection.and(selections); 
	}
	
	/**
	 * Retrieves the server ID based on the server identifier. This will eliminate excessive SQL calls
	 * to fetch the ID by caching the last retrieved value.
	 * 
	 * @param si
	 * @return the server ID
	 * @throws ObjectIndexException
	 */
	private int getServerId(ServerIdentifier si) throws ObjectIndexException
	{
		int result = -1;

		// synchronize and use the engine object as a shared lock
		synchronized(engine)
		{
			// The engine is queried when a non-null identifier is given and nothing is cached or a
			// different one is. A null si returns the last server's ID, or -1 if none is cached.
			if (si != null && (serverID == -1 || !si.equals(sid)))
			{
				serverID = engine.getServerId(si.getAlias());
				// A result of -1 leaves sid unchanged and serverID at -1, so the next call queries
				// again.
				if (serverID > -1)
					sid = si;
			}
		
			// Read inside the lock so that serverID and sid stay consistent with each other.
			result = serverID;
		}
		
		return result;
	}
}
