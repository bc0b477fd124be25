package com.lanronia.objectindex;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.facilities.objectpopulation.framework.filters.Filter;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ObjectIdentifier;

import java.util.Collection;

/**
 * Interface that represents the facet responsible for populating the
 * object index.
 */
public interface IndexPopulator {

	/**
	 * Adds the specified {@link ObjectIdentifier} to the index.
	 * 
	 * @param serverID the {@link ServerIdentifier} of the specified object
	 * @param objectID the {@link ObjectIdentifier} to be added to the index
	 * @param parentID the {@link ObjectIdentifier} of the parent object
	 * @param recursive a flag indicating whether to index recursively, if
	 *                  the <code>objectID</code> is a container it will cause
	 *                  everything underneath it to be indexed
	 */
	void index(ServerIdentifier serverID, ObjectIdentifier objectID,
			   ObjectIdentifier parentID, boolean recursive);

	/**
	 * Indexes the specified {@link ObjectIdentifier} according to the 
	 * specified <code>options</code> using the specified filters.
	 * 
	 * @param serverID the {@link ServerIdentifier} of the specified object
	 * @param options the options indicating the type of information to 
	 *                populate
	 * @param objectID the {@link ObjectIdentifier} to be added to the index
	 * @param parentID the {@link ObjectIdentifier} of the parent object
	 * @param filters the filters to apply when selecting objects to index
	 * @param recursive a flag indicating whether to index recursively
	 */
	void index(ServerIdentifier serverID, int options, ObjectIdentifier objectID,
			   ObjectIdentifier parentID, Collection<Filter> filters, boolean recursive);

	/**
	 * Indexes the specified name and objects types using the specified filters.
	 * 
	 * @param serverID the {@link ServerIdentifier} of the specified object
	 * @param options the options indicating the type of information to 
	 *                populate
	 * @param name the name to index
	 * @param objectType the type that should be fetched and indexed
	 * @param filters the filters to apply when selecting objects to index
	 * @param recursive a flag indicating whether to index recursively
	 */
	void index(ServerIdentifier serverID, int options, String name,
			   EnumObjectType objectType, Collection<Filter> filters, boolean recursive);
	
	/**
	 * Clears the index. The {@link Request} for the operation will be 
	 * returned.
	 */
	Request clear();

	/**
	 * Clears the index for the specified {@link ServerIdentifier} and 
	 * object. The {@link Request} for the operation will be returned.
	 * 
	 * @param serverID the {@link ServerIdentifier} of the server to clear
	 * @param oid the {@link ObjectIdentifier} of the object to clear
	 */
	Request clear(ServerIdentifier serverID, ObjectIdentifier oid);

	/**
	 * Returns an array of {@link IndexedTypesEnum} that represents the 
	 * indexed types.
	 * 
	 * @return the indexed types
	 */
	IndexedTypesEnum[] getIndexedTypes();
	
	/**
	 * Shuts-down the {@link IndexPopulator}. This method is called by
	 * the framework whenever the index is disabled and should not
	 * normally be called directly.  
	 */
	void shutdown();

	/**
	 * Initializes the populator for the specified server using the specified file.
	 * 
	 * @param sid the {@link ServerIdentifier} of the server
	 * @param filePath the path of the file
	 */
	void initialize(ServerIdentifier sid, String filePath);
}
