package com.lanronia.objectindex.framework.requests;

import com.lanronia.objectindex.ObjectIndex;
import com.lanronia.objectindex.engines.requests.SelectRequestImpl;
import com.lanronia.objectindex.framework.IndexEngine;

/**
 * The Class ClearPopulationRequest.
 */
public class ClearPopulationRequest extends RequestImpl {
	/** The index engine */
	private IndexEngine index;
	
	/** The scope. */
	private RequestManager.RequestScope scope;
	
	/** The manager */
	private RequestManager manager;
	
	/**
	 * Instantiates a new clear population request.
	 * 
	 * @param 	indexEngine the index engine
	 */
	public ClearPopulationRequest(IndexEngine indexEngine,RequestManager manager) {
		// This request has no server, catalog/schema, object types or callback, and its scope uses
		// the same three nulls.
		super(indexEngine, null, null, null, null);
		this.index = indexEngine;
		this.manager = manager;
		this.scope = new RequestManager.RequestScope(null, null, null);
	}
	
	/* (non-Javadoc)
	 * @see com.lanronia.objectindex.framework.requests.RequestImpl#runImpl()
	 */
	@Override
	public void runImpl() throws Exception {
		try {
			manager.lockScope(scope);
			index.clear();
			// Both the index and the object selector are reset.
			ObjectIndex.getObjectSelector().reset();
		} finally {
			// The memory cache is cleared even when clearing the index fails.
			SelectRequestImpl.clearMemCache();
			manager.releaseScope(scope);
		}
	}

}
