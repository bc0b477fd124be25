/*
 * Runs a load over the main populations configured for the server type and holds the manager's
 * lock on the request scope for the whole run. For each population whose object type was
 * requested, or for every population when objectTypes is null, it takes that type's filters,
 * checks for cancellation and passes the work to the subclass's doLoad. Subclasses set the scope
 * in their constructor, since runImpl locks it. The numeric server id is looked up once per run
 * and is registered if the alias is new.
 */
package com.lanronia.objectindex.framework.requests;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.objectindex.ObjectIndexException;
import com.lanronia.objectindex.RequestCallback;
import com.lanronia.objectindex.framework.GenericUtils;
import com.lanronia.objectindex.framework.IndexEngine;
import com.lanronia.objectindex.serverconfig.MainPopulation;
import com.lanronia.objectindex.serverconfig.ServerConfig;
import com.lanronia.objectindex.serverconfig.ServerConfigDigester;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseLoadRequest extends RequestImpl {

	/**
	 * Maps an object type to a Collection of filters for it; a null argument becomes an empty map,
	 * so a lookup just returns null.
	 */
	private Map filterMap;
	private RequestManager.RequestScope scope;
	private RequestManager manager;
	protected IndexEngine index;
	protected boolean isIdentifierRequest;
	
	
	public BaseLoadRequest(IndexEngine index, RequestManager manager, ServerIdentifier serverIdentifier,
			String catalogSchema, Collection objectTypes, Map filterMap, RequestCallback callback, boolean isIdentifierRequest) {
		super(index, serverIdentifier, catalogSchema, objectTypes, callback);
		this.index = index;
		this.filterMap = filterMap != null ? filterMap : new HashMap();
		this.manager = manager;
		this.isIdentifierRequest = isIdentifierRequest;
	}
	
	protected void setRequestScope(RequestManager.RequestScope scope) {
		this.scope = scope;
	}
	
	public RequestManager.RequestScope getRequestScope() {
		return scope;
	}

	@Override
	public void runImpl() throws Exception {
		
		// Released in finally, so a failed or cancelled load still frees the scope for other
		// requests.
		manager.lockScope(scope);
		try {

			ServerConfig config = ServerConfigDigester.getServerConfig(serverIdentifier.getServerType());
			int serverId = getServerId(serverIdentifier.getAlias());
			
			Iterator i = config.getMainPopulations();
			while(i.hasNext()) {
				MainPopulation mainPopulation = (MainPopulation)i.next();
				EnumObjectType objectType = GenericUtils.getObjectType(mainPopulation.getObjectType());
				// A null objectTypes means every configured population is loaded.
				if(objectTypes == null || objectTypes.contains(objectType)) {
					Collection filters = (Collection)filterMap.get(objectType);
					if(filters == null) {
						// create a dummy list so we can iterate
						filters = Collections.EMPTY_LIST;
					}
	
					// Checked before each population, so a cancel takes effect between
					// populations, not partway through one.
					checkCancelRequested();
					doLoad(index, serverId, serverIdentifier, catalogSchema, mainPopulation, filters); 
				}
			}
		} finally {
			manager.releaseScope(scope);
		}
	}

	private int getServerId(String alias) throws ObjectIndexException {
		// Locking on the engine makes the lookup and the insert one step, so two requests for a
		// new alias do not both insert it.
		synchronized(index) {
			int serverId = index.getServerId(alias);
			// A negative id means the alias is not yet in the server table.
			if(serverId < 0) {
				// first time this server was connected, add to server table
				serverId = index.insertServer(alias);
			}
			return serverId;
		}
	}
	

	protected abstract void doLoad(IndexEngine index, int serverId,
			ServerIdentifier serverIdentifier2, String catalogSchema,
			MainPopulation mainPopulation, Collection filters)
			throws ObjectIndexException;
	
}
