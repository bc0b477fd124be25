/*
 * Walks a query result one object at a time: it links each object to its parent through the column
 * manager, inserts it, and, for full loads, processes its children unless it is a primary key
 * index. For identifier-only loads the whole walk runs inside an engine batch that is ended in
 * finally.
 */
package com.lanronia.objectindex.framework.requests;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.core.ExecutableCollection;
import com.lanronia.dbobject.facilities.objectpopulation.framework.ThunderboltError;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ObjectRoot;
import com.lanronia.objectindex.ObjectIndexException;
import com.lanronia.objectindex.framework.IndexEngine;
import com.lanronia.objectindex.serverconfig.MainPopulation;
import com.lanronia.objectindex.serverconfig.Population;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Class that iterates through each object returned by a query.
 *
 */
public class IterativePopulationLoader extends MainPopulationLoader {
	
	/**
	 * startBatch is called again after every 250 objects; for example, 600 objects call it at the
	 * 250th and the 500th.
	 */
	private static final int BATCH_SIZE = 250;
	
	
	public IterativePopulationLoader(IndexEngine index, int serverId, ServerIdentifier serverIdentifier, String catalogSchema, MainPopulation mainPopulation, Collection filters, boolean isIdentifierRequest) {
		super(index, serverId, serverIdentifier, catalogSchema, mainPopulation, filters, isIdentifierRequest);
	}
	
	protected Iterator getResultsIterator(ExecutableCollection results) {
		try {
			// Only an error raised while creating the iterator becomes an empty result; errors
			// from hasNext or next propagate.
			return results.iterator();
		} catch (ThunderboltError e) {
			// treat a failed iteration as an empty result
			return Collections.emptyList().iterator();
		}
	}


	protected void addObjects(ObjectRoot parent, Iterator results, Population mainPopulation, Collection filters, boolean isIdentifierRequest) throws ObjectIndexException {
		int batchCounter = 0;
		if(isIdentifierRequest)
			index.startBatch(this);
		try {
			while(results.hasNext()) {
				ObjectRoot objectRoot = (ObjectRoot)results.next();
				
				if(parent != null)
					columnManager.manageChild(parent, objectRoot);
				
				// True when insertObject pushed the object onto objectStack; the pop below returns
				// the stack to its prior depth before the next object.
				boolean pushed = insertObject(objectRoot, isIdentifierRequest);
				batchCounter++;
				if(!isIdentifierRequest) {
					// Primary key indexes are inserted, but their children are not processed.
					if(objectRoot.getObjectIdentifier().getType_() != EnumObjectType.PRIMARYKEYINDEX)
						processChildren(objectRoot, mainPopulation);
				}

				if(pushed)
					// remove the object pushed by insertObject
					objectStack.pop();

				// The counter counts every object, for identifier and full loads alike.
				if(batchCounter == BATCH_SIZE) {
					index.startBatch(this);
					batchCounter = 0;
				}
			}
		} finally {
			if(isIdentifierRequest)
				index.endBatch(this);
		}
	}
}
