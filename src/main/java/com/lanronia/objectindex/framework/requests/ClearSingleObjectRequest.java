/*
 * Removes one object from the index while holding the manager's lock on a scope of its server,
 * catalog/schema and type. It resolves the server id, asks the engine to clear the object, then
 * empties the select memory cache and releases the scope whether the clear succeeded or not.
 */
package com.lanronia.objectindex.framework.requests;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.SelectionUtil;
import com.lanronia.objectindex.engines.requests.SelectRequestImpl;
import com.lanronia.objectindex.framework.IndexEngine;

import java.util.Collections;

public class ClearSingleObjectRequest extends RequestImpl {

	private IndexEngine index;
	private ObjectIdentifier objectIdentifier;		
	private RequestManager.RequestScope scope;
	private RequestManager manager;
	
	public ClearSingleObjectRequest(IndexEngine index, RequestManager manager, ServerIdentifier serverIdentifier, ObjectIdentifier objectIdentifier) {
		super(index, serverIdentifier, SelectionUtil.getCatalogSchema(serverIdentifier, objectIdentifier), 
				objectIdentifier.getType_() != null ? Collections.singletonList(objectIdentifier) : null, null);
		this.index = index;
		this.manager = manager;
		this.objectIdentifier = objectIdentifier;
		EnumObjectType selectionType = objectIdentifier.getType_();
		String catalogSchema = SelectionUtil.getCatalogSchema(serverIdentifier, objectIdentifier);
		// The lock scope uses the identifier's type, or a null type list when it has none.
		scope = new RequestManager.RequestScope(serverIdentifier, catalogSchema, selectionType != null ? Collections.singletonList(selectionType) : null);
	}


	@Override
	public void runImpl() throws Exception {
		
		this.manager.lockScope(scope);
		try {
			// The id is only looked up here, never registered as it is for load requests.
			int serverId = index.getServerId(serverIdentifier.getAlias());
			index.clearObject(serverId, this.serverIdentifier, this.objectIdentifier);
		} finally {
			// In finally, so cached select results are dropped even when the clear throws.
			SelectRequestImpl.clearMemCache();
			this.manager.releaseScope(scope);
		}
	
	}


}
