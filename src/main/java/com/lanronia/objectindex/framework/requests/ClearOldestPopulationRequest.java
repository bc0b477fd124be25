package com.lanronia.objectindex.framework.requests;

import com.lanronia.objectindex.ObjectIndexException;
import com.lanronia.objectindex.engines.requests.SelectRequestImpl;
import com.lanronia.objectindex.framework.IndexEngine;

/**
 * The Class ClearOldestPopulationRequest.
 */
public class ClearOldestPopulationRequest extends RequestImpl {
	/** The index engine */
	private IndexEngine index;
	
	/** The scope. */
	private RequestManager.RequestScope scope;
	
	/** The manager */
	private RequestManager manager;
	
	/**
	 * Instantiates a new clear oldest population request.
	 * 
	 * @param 	indexEngine the index engine
	 */
	public ClearOldestPopulationRequest(IndexEngine indexEngine,RequestManager manager) {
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
		// Any failure is rethrown as ObjectIndexException with the same message and the original
		// as cause. The scope is released in every case.
		try {
			manager.lockScope(scope);
			index.clearOldestPopulation();
			SelectRequestImpl.clearMemCache();
		} catch(Exception e) {
			throw new ObjectIndexException(e.getMessage(), e);
		} finally {
			manager.releaseScope(scope);
		}
	}

}
