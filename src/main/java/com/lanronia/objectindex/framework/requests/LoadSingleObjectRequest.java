/*
 * Loads one object. The object types and the lock scope are both the single type of the new
 * identifier, so the base run reaches only main populations of that type. Each one goes to a
 * SingleObjectLoader with both the new and old identifiers, and the run is timed and logged in
 * finally.
 */
package com.lanronia.objectindex.framework.requests;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.ObjectIndexException;
import com.lanronia.objectindex.RequestCallback;
import com.lanronia.objectindex.SelectionUtil;
import com.lanronia.objectindex.framework.IndexEngine;
import com.lanronia.objectindex.serverconfig.MainPopulation;

import java.util.Collection;
import java.util.Collections;

public class LoadSingleObjectRequest extends BaseLoadRequest {
	
	/**
	 * newOid fixes the catalog/schema and type; oldOid is only passed on to the loader.
	 */
	private ObjectIdentifier newOid, oldOid;

	public LoadSingleObjectRequest(IndexEngine index, RequestManager manager, ServerIdentifier serverIdentifier, ObjectIdentifier newOid, ObjectIdentifier oldOid, RequestCallback callback, boolean isIdentifierRequest) {
		// The filter map is null, so the base class substitutes an empty map and every population
		// here gets an empty filter list.
		super(index, manager, serverIdentifier, SelectionUtil.getCatalogSchema(serverIdentifier, newOid), Collections.singletonList(newOid.getType_()), null, callback, isIdentifierRequest);
		this.newOid = newOid;
		this.oldOid = oldOid;
		String catalogSchema = SelectionUtil.getCatalogSchema(serverIdentifier, newOid);
		setRequestScope(new RequestManager.RequestScope(serverIdentifier,catalogSchema,Collections.singletonList(newOid.getType_())));
	}
	
	@Override
	public void runImpl() throws Exception {
		
		long start = System.currentTimeMillis();
		try {
			super.runImpl();
		} finally {
			long elapsed = System.currentTimeMillis() - start;
			// Logs the object's identifier itself, not just its type.
			index.getLog().logPopulation(this.serverIdentifier, catalogSchema, newOid, isIdentifierRequest, elapsed);
		}
		
	}
	


	protected void doLoad(IndexEngine index, int serverId,
			ServerIdentifier serverIdentifier2, String catalogSchema,
			MainPopulation mainPopulation, Collection filters)
			throws ObjectIndexException {
		// Uses the serverIdentifier field, which is the same value the base run passes as
		// serverIdentifier2.
		new SingleObjectLoader(index, serverId, serverIdentifier, catalogSchema, mainPopulation, filters, newOid, oldOid, isIdentifierRequest).load();
	}
}
