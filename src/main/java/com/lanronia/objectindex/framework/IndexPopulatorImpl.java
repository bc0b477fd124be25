package com.lanronia.objectindex.framework;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import com.lanronia.dbconnection.ConnectionWrapper;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.facilities.objectpopulation.framework.filters.Filter;
import com.lanronia.dbobject.facilities.objectpopulation.framework.filters.FilterFactory;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.IndexPopulator;
import com.lanronia.objectindex.IndexedTypesEnum;
import com.lanronia.objectindex.ObjectIndexException;
import com.lanronia.objectindex.Request;
import com.lanronia.objectindex.SelectionUtil;
import com.lanronia.objectindex.framework.requests.ClearOldestPopulationRequest;
import com.lanronia.objectindex.framework.requests.ClearPopulationRequest;
import com.lanronia.objectindex.framework.requests.ClearSingleObjectRequest;
import com.lanronia.objectindex.framework.requests.LoadPopulationRequest;
import com.lanronia.objectindex.framework.requests.LoadSingleObjectRequest;
import com.lanronia.objectindex.framework.requests.RequestImpl;
import com.lanronia.objectindex.framework.requests.RequestManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Implementation of IndexPopulator.   Populates indexes of objects.
 */
public class IndexPopulatorImpl implements IndexPopulator, RequestManager
{
	/**
	 * Both the minimum and the effective maximum of the worker pool.
	 */
	private static final int DEFAULT_THREAD_COUNT = 8;
	
	// The index engine	
	private IndexEngine engine;
	// The pooled executor that handles all the population requests
	private PooledExecutor requestExecutor;
	/**
	 * Scopes held by running requests; this set is also the monitor for the wait and notify in
	 * lockScope and releaseScope.
	 */
	private HashSet<RequestScope> lockedScopes = new HashSet<RequestScope>();
	
	// caches per server whether the databases have been populated,
	// so the check does not have to be repeated.
	private Map<ServerIdentifier, Boolean> databasesPopulationStatus;
	
	/**
	 * Construct the index populator attached to the given engine.
	 * @param engine
	 */
	public IndexPopulatorImpl(IndexEngine engine)
	{		
		this.engine = engine;
		
		// The unbounded queue accepts every request, so the pool never grows past its minimum and
		// execute does not block.
		requestExecutor = new PooledExecutor(new LinkedQueue(), DEFAULT_THREAD_COUNT);
		// Without this the minimum stays at one and all requests would run on a single thread.
		requestExecutor.setMinimumPoolSize(DEFAULT_THREAD_COUNT);
		
		databasesPopulationStatus = new HashMap<ServerIdentifier, Boolean>();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lanronia.objectindex.IndexPopulator#initialize(com.lanronia.dbconnection.ServerIdentifier, java.lang.String)
	 */
	// TODO is there a better place that the population initialization should go
	// it only applies to schema and database level population
	public void initialize(ServerIdentifier serverIdentifier, String user)
	{
		
		// only proceed if the server type is supported
		// and the Server is connected
		if(SelectionUtil.isServerTypeSupported(serverIdentifier.getServerType()) && serverIdentifier.isConnected())
		{
			// Registers the alias if it is unknown; a failed lookup yields id 0.
			int serverId = getServerID(serverIdentifier.getAlias());
			// For these server types the database level is queued before the schema or user level.
			if(serverIdentifier.getServerType() == EnumServerType.SQLSERVER ||
					serverIdentifier.getServerType() == EnumServerType.SYBASE ||
					serverIdentifier.getServerType() == EnumServerType.MYSQL)
			{
				// If database have it been initialized
				addInitializationRequest(serverIdentifier, serverId, null, EnumObjectType.DATABASE, true);
			}
			initiallizeSchemaOrUser(serverIdentifier, user, serverId);
			
		}
		
	}

	/**
	 * Populate the index for the schema or user for the given ServerIdentifier
	 * @param serverIdentifier server to populate the schema or user for
	 * @param user the user to populate the schema for
	 * @param serverId internal id of the server
	 */
	private void initiallizeSchemaOrUser(ServerIdentifier serverIdentifier, String user, int serverId)
	{
	
		// Only code 4 and the default pass the user; the other codes populate every schema or
		// user.
		switch(serverIdentifier.getServerType().getType())
		{
			case 1: 		
			case 2: 		
			case 16:		
			case 19: 
			{
				addInitializationRequest(serverIdentifier, serverId, null, EnumObjectType.SCHEMA, true);
				break;
			}
			case 3: 
			{
				addInitializationRequest(serverIdentifier, serverId, null, EnumObjectType.USER, true);
				break;
			}
			case 4: 
			{
				addInitializationRequest(serverIdentifier, serverId, user, EnumObjectType.SCHEMA, true);
				break;
			}
			default:
			{
				addInitializationRequest(serverIdentifier, serverId, user, EnumObjectType.USER, true);
			}
		}
	}

	private void addInitializationRequest(ServerIdentifier serverIdentifier, int serverId, String user,
			EnumObjectType objectType, boolean bIncludeChildren) 
	{
		// Queues only when the engine lacks this level, so repeated initialize calls do not
		// repopulate; it does not wait.
		if(!engine.contains(serverId, user, objectType, bIncludeChildren))
			addRequest(new LoadPopulationRequest (engine, this, serverIdentifier, user, Collections.singletonList(objectType), null, null, bIncludeChildren));
	}

	/*
	 * (non-Javadoc)
	 * @see com.lanronia.objectindex.IndexPopulator#shutdown()
	 */
	public void shutdown()
	{
		// Running workers are interrupted; with the engine cleared, later calls that reach it
		// fail.
		requestExecutor.shutdownNow();
		engine = null;
	}	
	
	/*
	 * (non-Javadoc)
	 * @see com.lanronia.objectindex.IndexPopulator#index(com.lanronia.dbconnection.ServerIdentifier, int, java.lang.String, com.lanronia.dbobject.generic.EnumObjectType, java.util.Collection, boolean)
	 */
	public void index(ServerIdentifier serverIdentifier, int serverId,
            String catalogSchemaOrUser, EnumObjectType objectType,
			Collection<Filter> filters, boolean bIncludeChildren) 
	{
     	// Types the engine does not index are ignored without error.
     	if (!engine.getIndexedTypes().contains(objectType))
            return;
     	
        //we might need to '.Clear()' here
        //to 'Clear()' or not to 'Clear()' is a question, but for now we will be optimistic 
        if (serverIdentifier == null || !serverIdentifier.isConnected()|| !isConnectionAlive(serverIdentifier)) {
            // We don't support disconnected servers yet, and there is none to index without one
            return;
        }

        // A null map means no filtering for the population.
        Map<EnumObjectType, Collection<Filter>> objTypeToFiltersMap = null;
        if ((filters != null) && (!filters.isEmpty())) {
            objTypeToFiltersMap = new HashMap<EnumObjectType, Collection<Filter>>();
            objTypeToFiltersMap.put(objectType, filters);
        }

        try
        {
        	// The catalog check applies only to a non-empty catalog on Sybase or SQL Server for
        	// types other than DATABASE.
        	if (!StringUtils.isNotEmpty(catalogSchemaOrUser) //
        			|| objectType.equals(EnumObjectType.DATABASE) //
        			|| !(serverIdentifier.getServerType() == EnumServerType.SYBASE //
        					|| serverIdentifier.getServerType() == EnumServerType.SQLSERVER)) //
        	{
        		// if catalog is null
        		// or database population,  
        		// or not sysbase or sqlserver
        		// ignore the check
        	}
        	// if the databases have already been populated and we could not find it, bail out
        	else if(engine.getPopulationId(serverId, catalogSchemaOrUser, null, objectType.getName(), null) < 0
        			&& !isCatalogValid(serverIdentifier, serverId, catalogSchemaOrUser))
        	{
        		return ;
        	}
        }
        catch(ObjectIndexException e)
        {
        	// ignore, this time I mean it
        }
        
        LoadPopulationRequest request = new LoadPopulationRequest(
                    engine, this, serverIdentifier,
                    catalogSchemaOrUser, Collections
                            .singletonList(objectType), objTypeToFiltersMap, null,
                    bIncludeChildren);

        boolean waitForTerminate;
		try 
		{
			// The conflict check comes before queuing: a clash with a locked scope means the
			// caller returns at once; otherwise it blocks until the request terminates.
			waitForTerminate = !checkForConflictingScopes(request.getRequestScope());
			addRequest(request);
	        if(waitForTerminate)
	        	request.waitForTerminate();
		}
		catch (InterruptedException e) 
		{
			Thread.currentThread().interrupt();
		}
    }

	/**
	 * Opens a connection only to probe it and always disconnects; a null connection or any
	 * exception counts as dead.
	 */
	private boolean isConnectionAlive(ServerIdentifier serverIdentifier) 
	{
		ConnectionWrapper cw = null;
		try
		{
			cw = serverIdentifier.getConnection();
			if(cw != null)
				return cw.isConnectionAlive();
			
		}catch(Exception e)
		{
			//ignore
		}
		finally {
			if (cw != null)
				cw.disconnect();
		}
		return false;
	}
 	
    /*
     * (non-Javadoc)
     * @see com.lanronia.objectindex.IndexPopulator#index(com.lanronia.dbconnection.ServerIdentifier, com.lanronia.dbobject.generic.ObjectIdentifier, com.lanronia.dbobject.generic.ObjectIdentifier, boolean)
     */
    public void index(ServerIdentifier serverIdentifier, ObjectIdentifier objectIdentifier, 
    		ObjectIdentifier parentIdentifier, boolean bIncludeChildren) 
    {
    	if (!engine.getIndexedTypes().contains(objectIdentifier.getType_()))
    	{
            return;
    	}
    		
    	// Resolves the server id, registering the alias if needed, before delegating.
    	index(serverIdentifier, getServerID(serverIdentifier.getAlias()), objectIdentifier, parentIdentifier, null, bIncludeChildren);
    }

    /*
     * (non-Javadoc)
     * @see com.lanronia.objectindex.IndexPopulator#index(com.lanronia.dbconnection.ServerIdentifier, int, com.lanronia.dbobject.generic.ObjectIdentifier, com.lanronia.dbobject.generic.ObjectIdentifier, java.util.Collection, boolean)
     */
    public void index(ServerIdentifier serverIdentifier, int serverId,ObjectIdentifier objectIdentifier, 
    		ObjectIdentifier parentIdentifier, Collection<Filter> filters, boolean bIncludeChildren) 
    {
    	if (!engine.getIndexedTypes().contains(objectIdentifier.getType_()))
            return;
           
        LoadSingleObjectRequest request = null;
        if (serverIdentifier.isConnected()) {
            try {
            	// populate the parent if need be
            	Map<EnumObjectType, Collection<Filter>> objTypeToFiltersMap = null;
            	
            	// Excluding children narrows the load to this object; a caller-supplied filter
            	// collection gets the identifier filter added to it.
            	if(!bIncludeChildren)
                {
            		if(filters == null)
            			filters = new ArrayList<Filter>();
                    
                	// if not including the children, create a filter based on the identifier
                    Filter idfilter = FilterFactory.create(objectIdentifier, Filter.EnumFilterType.IDENTIFIER);
                    filters.add(idfilter);
                }
            	
            	if((filters != null) && (!filters.isEmpty()))
                {
                    objTypeToFiltersMap = new HashMap<EnumObjectType, Collection<Filter>>();
                    objTypeToFiltersMap.put(objectIdentifier.getType_(), filters);
                }
            	
            	
            	String catalogSchemaOrUser = SelectionUtil.getCatalogSchema(serverIdentifier, objectIdentifier);
            	// A negative population id means this type was never populated for the schema, so
            	// the parent level is loaded first.
            	if	(	engine.getPopulationId(
            				serverId, 
            				catalogSchemaOrUser, 
            				null, 
            				objectIdentifier.getType_().getName(), 
            				null) < 0	//
            	)
            	{
	            	if(StringUtils.isNotEmpty(catalogSchemaOrUser) //
	            			&& (	//
	            					serverIdentifier.getServerType() == EnumServerType.SYBASE //
	            					|| serverIdentifier.getServerType() == EnumServerType.SQLSERVER //
	            			)	//
	            	)
	            	{
	            		// An unknown catalog aborts both the parent load and the single-object
	            		// load.
	            		if(!isCatalogValid(serverIdentifier, serverId, catalogSchemaOrUser))
		            	{
		            		return ;
		            	}
	            	}
	            	
	            	// create a new population request to parent level since it's not started
	            	LoadPopulationRequest parentRequest = new LoadPopulationRequest(
                            engine, this, serverIdentifier,
                            catalogSchemaOrUser, Collections
                                    .singletonList(objectIdentifier.getType_()),
                            objTypeToFiltersMap, null, bIncludeChildren);
	            	
	            	// wait for this request unless it conflicts with a locked scope
	            	try
	            	{
	            		boolean waitForTerminate = !checkForConflictingScopes(parentRequest.getRequestScope());
	            		addRequest(parentRequest);
	            		if(waitForTerminate)
	            			parentRequest.waitForTerminate();
	            	}
	            	catch (InterruptedException e)
	            	{
	            		Thread.currentThread().interrupt();
	            	}
            	}
            } catch (ObjectIndexException e) {
                // TODO Better handling
                e.printStackTrace();
            }

            //  Load single object
            request = new LoadSingleObjectRequest(engine, this, serverIdentifier, objectIdentifier, parentIdentifier, null, bIncludeChildren);
            // Reached even when the parent step threw ObjectIndexException, since that is caught
            // above.
            boolean waitForTerminate;
    		try 
    		{
    			waitForTerminate = !checkForConflictingScopes(request.getRequestScope());
    			addRequest(request);
    	        if(waitForTerminate)
    	        	request.waitForTerminate();
    		}
    		catch (InterruptedException e) 
    		{
    			Thread.currentThread().interrupt();
    		}
        }
    }
    
	/**
    * Test the validity/existance of the catalog.<br/>
	* In Sybase, the population session will be shifted to the child population request; Thus
	* testing the population against the parent is not possible directly, thus an additional 
	* check is needed. 
	* <br/><br/>
 	* @param serverIdentifier
 	* @param serverId
	* @param catalogSchemaOrUser is the name of the catalog to be tested 
	* @return a flag indicating the validity/existance of the catalog
	*/
	private boolean isCatalogValid(ServerIdentifier serverIdentifier, int serverId, String catalogSchemaOrUser) 
	{
		// Stays valid when databases were never populated, as there is nothing to compare against.
		boolean isValid = true;
		
		// if the databases have already been populated then check if database is already populated
		// and if not, check if the catalog is valid
		Boolean dbPopulationCheck = databasesPopulationStatus.get(serverIdentifier);
		// Cached per server after the first look; only clear() resets it.
		if(dbPopulationCheck == null)
		{
			dbPopulationCheck = new Boolean(engine.contains(serverId, null, EnumObjectType.DATABASE, true));
			databasesPopulationStatus.put(serverIdentifier, dbPopulationCheck);
		}

		if(dbPopulationCheck)
		{
			// The catalog is looked up as a DATABASE object by name.
			ObjectIdentifier objectIdentifier = GenericUtils.getObjectIdentifier(EnumObjectType.DATABASE.getName());
			objectIdentifier.setName(catalogSchemaOrUser);
			isValid = engine.contains(serverIdentifier, serverId, objectIdentifier, true); 
		}
		
		return isValid;
	}

	public Request clear()
    {
		ClearPopulationRequest request = new ClearPopulationRequest(engine, this);
		// Reset when the clear is queued, before it actually runs.
		databasesPopulationStatus.clear();
        return addRequest(request);
    }
    
    public Request clear(ServerIdentifier serverIdentifier, ObjectIdentifier objectIdentifier)
    {
    	ClearSingleObjectRequest request = new ClearSingleObjectRequest(engine, this, serverIdentifier, objectIdentifier);
    	return addRequest(request);
    }
    
    /**
     * All requests pass through here; if the engine reports full, an oldest-population clear is
     * queued after the request. The request is returned even when execute was interrupted.
     */
    private Request addRequest(RequestImpl request)
    {
    	try 
    	{
			requestExecutor.execute(request);
			if (engine.isFull()) 
			{
				ClearOldestPopulationRequest clearOldPopRequest = new ClearOldestPopulationRequest(engine, this);
				requestExecutor.execute(clearOldPopRequest);
			}	
		} catch (InterruptedException e) 
		{
			Thread.currentThread().interrupt();
		}
    	return request;
    }

	/**
	 * Blocks until no held scope conflicts, then records this one; every call must be paired with
	 * releaseScope.
	 */
	public void lockScope(RequestScope scope) throws InterruptedException
	{
		synchronized (lockedScopes) 
		{
			// The check re-enters the same monitor, which Java allows while it is held.
			while (checkForConflictingScopes(scope))
			{
				lockedScopes.wait();
			}
			lockedScopes.add(scope);
		}
	}

	public void releaseScope(RequestScope scope) {
		synchronized (lockedScopes) 
		{
			lockedScopes.remove(scope);
			// notifyAll, because waiters hold different scopes and any of them may now proceed.
			lockedScopes.notifyAll();
		}
	}

	private boolean checkForConflictingScopes(RequestScope scope)
	{
		synchronized (lockedScopes) 
		{
			for (Iterator<RequestScope> iterator = lockedScopes.iterator(); iterator.hasNext();) 
			{
				RequestScope lockedScope = iterator.next();
				if(scope.isConflicting(lockedScope))
					return true;
			}
		}
		return false;
	}
	
	public IndexedTypesEnum[] getIndexedTypes() 
	{
		// The engine keeps the union of the kinds' types; each kind has a type of its own.
		ArrayList<IndexedTypesEnum> kinds = new ArrayList<IndexedTypesEnum>();
		for (IndexedTypesEnum kind : IndexedTypesEnum.values())
			if (engine.getIndexedTypes().containsAll(IndexedTypesEnum.getTypes(kind)))
				kinds.add(kind);
		return kinds.toArray(new IndexedTypesEnum[]{});
	}

	/**
	 * Get the server id for the given server alias, registering the server if it is not known yet
	 * @param serverAlias
	 * @return the server id
	 */
	private int getServerID(String serverAlias)
    {
		// Returned as 0 when lookup or insert throws.
		int serverId = 0;
		
		try
		{
			serverId = engine.getServerId(serverAlias);
			if(serverId < 0)
			{
				serverId = engine.insertServer(serverAlias);
			}
		}
		catch(ObjectIndexException e)
		{
			e.printStackTrace();
		}
		
		return serverId;
    }
	
}
