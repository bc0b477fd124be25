package com.lanronia.objectindex.framework;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.facilities.objectpopulation.framework.filters.Filter;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.IndexPopulator;
import com.lanronia.objectindex.RemoteObjectsCacheUtil;
import com.lanronia.objectindex.SelectionUtil;
import com.lanronia.objectindex.selections.Selection;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Performed tasks for indexing objects.
 * 
 * LazyIndexing is descried as only populating the index if it has not been done already.
 * If a given selection has been populated then it will not be submitted to the index populator 
 * for further processing.  The selection won't go to the populator if it has been partially populated.
 */
public class LazyIndexer
{
	private IndexEngine engine;
	private IndexPopulator populator;
	
	/**
	 * Create a new lazy indexer.
	 * @param engine the engine to lazily index against
	 * @param populator the populator used to populate the indexes.
	 */
	public LazyIndexer(IndexEngine engine, IndexPopulator populator)
	{
		this.engine = engine; 
		this.populator = populator;
	}
	
	/**
	 * Lazily index the given selection.
	 * @param selection the selection to index
	 * @param serverId the id of the server to perform the indexing on
	 * @param bIncludeChildren includes the children of the selection if true
	 */
	public void lazilyIndex(Selection selection, int serverId, boolean bIncludeChildren)
	{
        // The server identifier may be null; the catalog then stays null.
        ServerIdentifier serverIdentifier = SelectionUtil.getServerIdentifier(selection);
        String catalogSchemaOrUser = null;
        if(serverIdentifier != null)
        	catalogSchemaOrUser = SelectionUtil.getCatalogSchema(selection, serverIdentifier.getServerType());
        
        Collection<ObjectIdentifier> identifiers =  SelectionUtil.getObjectIdentifiers(selection);
        boolean isCompleteObjectIdentifiers = SelectionUtil.isFullyNamedObjectIdentifiers(identifiers);

        Collection<EnumObjectType> objectTypes = SelectionUtil.getObjectTypes(selection);

        // If we are only including the root object restrict the selection to the object identifiers
        bIncludeChildren = !bIncludeChildren;
        Map<EnumObjectType, ? extends Collection<Filter>> filters = SelectionUtil.getParentFilters(
				serverIdentifier, catalogSchemaOrUser, objectTypes, identifiers, selection);

        // If a complete set of objects were given do a simple iteration and population
        if(isCompleteObjectIdentifiers)
        {
	        Iterator iterator = identifiers.iterator();
	        for ( ; iterator.hasNext(); ) 
	        {
				ObjectIdentifier identifier = (ObjectIdentifier) iterator.next();
				
				// If we are only going throw the identifiers then restrict indexing to parent types
				// otherwise use the normal drill down approach
				if(	(bIncludeChildren && engine.contains(serverId, catalogSchemaOrUser, identifier.getType_(), bIncludeChildren))
						|| engine.contains(serverIdentifier, serverId, identifier, bIncludeChildren))
				{
					// Known remote types skip to the next identifier; UNKNOWN remote ones are
					// still submitted.
					if(RemoteObjectsCacheUtil.isRemoteObject(identifier))
					{
						// remote objects of a known type are skipped
						if(!identifier.getType_().equals(EnumObjectType.UNKNOWN))
							continue;
						
						// TODO this should be removed.  It should be possible to parse remote objects so this should not occur
						populator.index(serverIdentifier, serverId, identifier, null, filters.get(identifier.getType_()), bIncludeChildren);
					}
					// The first identifier already in the index ends the method, so later
					// identifiers are never examined.
					return;
				}
				else
				{
					// The filter map must be non-null here; a type with no entry passes null
					// filters.
					populator.index(serverIdentifier, serverId, identifier, null, filters.get(identifier.getType_()), bIncludeChildren);        				
				}
			}
        }
        else
        {
        	// Null object types index nothing.
        	if(objectTypes != null)
        	{
        		Selection parentSelection = SelectionUtil.getParentSelection(selection);
            	Iterator iterator = objectTypes.iterator();
    	        for ( ; iterator.hasNext(); ) 
    	        {
    				EnumObjectType objectType = (EnumObjectType) iterator.next();
    				
    				// Index types are checked against the parent selection; other types only need
    				// to be present.
    				boolean isIndexType = SelectionUtil.isIndexTypeObject(objectType);
    				if(	// for index types we make sure that the children have been set
					 	(isIndexType && !engine.contains(serverId, catalogSchemaOrUser, objectType, parentSelection))
					  	// for complete objects we just need the object to be introduced into the index.
					  	|| (!isIndexType && !engine.contains(serverId, catalogSchemaOrUser, objectType, bIncludeChildren)))
    				{
        				populator.index(serverIdentifier, serverId, catalogSchemaOrUser, objectType, filters.get(objectType), bIncludeChildren);        				
    				}
    			}
        	}
        	
      	}		
	}
}
