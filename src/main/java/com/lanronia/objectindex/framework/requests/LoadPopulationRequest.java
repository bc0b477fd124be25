/*
 * Loads whole populations for a server, catalog/schema and set of object types, and logs how long
 * each run took. The lock scope covers exactly the requested types. The loader is chosen by the
 * server type code: codes 2 and 4 use the iterative loader and every other code uses the main
 * loader.
 */
package com.lanronia.objectindex.framework.requests;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.objectindex.ObjectIndexException;
import com.lanronia.objectindex.RequestCallback;
import com.lanronia.objectindex.framework.IndexEngine;
import com.lanronia.objectindex.serverconfig.MainPopulation;

import java.util.Collection;
import java.util.Map;

public class LoadPopulationRequest extends BaseLoadRequest {
	
	
	public LoadPopulationRequest(IndexEngine index, RequestManager manager, ServerIdentifier serverIdentifier, String catalogSchema, Collection objectTypes, Map filterMap, RequestCallback callback, boolean isIdentifierRequest) {
		super(index, manager, serverIdentifier, catalogSchema, objectTypes, filterMap, callback, isIdentifierRequest);
		setRequestScope(new RequestManager.RequestScope(serverIdentifier,catalogSchema,objectTypes));
	}
	
	
	
	@Override
	public void runImpl() throws Exception {
		
		long start = System.currentTimeMillis();
		try {
			super.runImpl();
		} finally {
			// Computed in finally, so failed or cancelled loads are still logged with their
			// elapsed time.
			long elapsed = System.currentTimeMillis() - start;
			// Only the first requested type is logged, and null is logged when objectTypes is null
			// or empty.
			index.getLog().logPopulation(this.serverIdentifier, catalogSchema, objectTypes == null || objectTypes.isEmpty() ? null : (EnumObjectType)objectTypes.getFirst(), isIdentifierRequest, elapsed);
		}
		
	}



	protected void doLoad(IndexEngine index, int serverId,
			ServerIdentifier serverIdentifier2, String catalogSchema,
			MainPopulation mainPopulation, Collection filters)
			throws ObjectIndexException {
		// Each population gets a new loader, which is used for one load call only.
		getPopulationLoader(index, serverId, catalogSchema, mainPopulation, filters).load();
	}



	private MainPopulationLoader getPopulationLoader(IndexEngine index, int serverId, String catalogSchema, 
			MainPopulation mainPopulation, Collection filters) {
		// Example: type code 4 gives an IterativePopulationLoader, and code 3 gives a
		// MainPopulationLoader.
		switch(serverIdentifier.getServerType().getType()) {
		case 2:
		case 4:
			return new IterativePopulationLoader(index, serverId, serverIdentifier, catalogSchema, mainPopulation, filters, isIdentifierRequest);
		default:
			return new MainPopulationLoader(index, serverId, serverIdentifier, catalogSchema, mainPopulation, filters, isIdentifierRequest);
		}
	}
}
