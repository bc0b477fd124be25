// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.facilities.objectpopulation;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.utils.EnumLoggingType;
import com.lanronia.dbobject.generic.ObjectIdentifier;

/**
 * Hands out the population that reads objects of one type from a server.
 */
public final class PopulationManager
{
	private PopulationManager()
	{
	}

	/**
	 * ObjectNotFoundRuntimeException when no population reads that type.
	 */
	public static DBPopulation getDBPopulation(ServerIdentifier server, ObjectIdentifier oid, EnumLoggingType logging)
	{
		if (!DBPopulation.reads(oid.getType_()))
			throw new ObjectNotFoundRuntimeException(String.valueOf(oid.getType_()));
		return new DBPopulation(server, oid);
	}
}
