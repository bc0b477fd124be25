package com.lanronia.objectindex.framework.requests;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.core.Executable;
import com.lanronia.dbobject.facilities.objectpopulation.DBPopulation;
import com.lanronia.dbobject.facilities.objectpopulation.ObjectNotFoundRuntimeException;
import com.lanronia.dbobject.facilities.objectpopulation.framework.filters.Filter;
import com.lanronia.dbobject.generic.EnumPopulationType;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.ObjectIndexException;
import com.lanronia.objectindex.RemoteObjectsCacheUtil;
import com.lanronia.objectindex.engines.requests.SelectRequestImpl;
import com.lanronia.objectindex.framework.IndexEngine;
import com.lanronia.objectindex.serverconfig.MainPopulation;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Reindexes one object: loads it again under the population of the main type, replacing its
 * entry in the index, or clears that entry when the server no longer has the object.
 */
public class SingleObjectLoader extends MainPopulationLoader {

	private ObjectIdentifier oldOid;
	private ObjectIdentifier newOid;
	private boolean gone;
	
	/**
	 * Creates a new instance of SingleObjectloader that
	 * handle the update/population of a single object
	 * 
	 * @param index
	 * @param validDuration
	 * @param svrId
	 * @param catalogSchema
	 * @param mainPopulation
	 * @param filters
	 * @param newOid
	 * @param oldOid
	 * @param indexDepended
	 */
	public SingleObjectLoader(IndexEngine index, int validDuration, ServerIdentifier svrId, String catalogSchema,
							  MainPopulation mainPopulation, Collection<Filter> filters, ObjectIdentifier newOid,
							  ObjectIdentifier oldOid, boolean indexDepended) {

		super(index, validDuration, svrId, catalogSchema, mainPopulation, filters, indexDepended);

		this.newOid = newOid;
		this.oldOid = oldOid;
	}

	/**
	 * Loads the object again in place of its entry, or clears the entry when the object is gone
	 */
	@Override
	public void load() throws ObjectIndexException {

		int populationId = index.getPopulationId(serverId, catalogSchema, null, mainPopulation.getObjectType(), null);

		// A negative id turns load into a no-op: nothing is cleared and nothing is loaded.
		if(populationId < 0)
			return;
		
		// The id stays on populationStack through the clear and the reload. When oldOid is given,
		// that identity is cleared first. newOid replaces its stored entry as it is stored again,
		// or is cleared after the load when the server no longer has it.
		populationStack.push(populationId);

		//First clear the oldOid from ObjectIndex 
		if (oldOid != null)
			index.clearObject(serverId, server, populationId, oldOid);
		// Remote objects get no PopulationInfo, so load receives null for them.
		PopulationInfo popInfo = RemoteObjectsCacheUtil.isRemoteObject(newOid) ?
									null : getPopulationInfo(newOid, server, mainPopulation);

		//ran the indexing for the new object
		load(newOid, popInfo);
		if (gone)
			index.clearObject(serverId, server, populationId, newOid);
		SelectRequestImpl.clearMemCache();
		
		populationStack.pop();
	}

	/**
	 * Executes the population directly and returns its single result
	 */
	@Override
	protected Iterator getDBPopulationResults(DBPopulation dbPopulation,
                                                EnumPopulationType enumpopulationtype)
    {
        Executable executable = dbPopulation.populate(enumpopulationtype);

        try {
			// The single executed result is wrapped as a one-element iterator. A vanished object
			// yields an empty iterator, so nothing is indexed for it.
			return Collections.singletonList(executable.execute()).iterator();
		}
        // the object no longer exists, so there is nothing to return
        catch (ObjectNotFoundRuntimeException e) {
			gone = true;
		}

        return Collections.emptyList().iterator();
    }
}
