/*
 * Static helpers that pick apart a Selection tree, where leaves hold object identifiers, object
 * types, parent ids or servers and CompositeSelection nests them, and turn it into what a query
 * needs. Most getters walk the tree depth first and stop at the first match; getServerIdentifiers
 * and the identifier walk collect from every leaf. getObjectIdentifiers expands untyped
 * identifiers into one copy per requested type, and getParentFilters turns parent records into
 * per-type filters. The catalog-or-schema choice follows one rule throughout: MySQL, SQL Server
 * and Sybase use the catalog, other servers the schema.
 */
package com.lanronia.objectindex;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.facilities.objectpopulation.framework.filters.Filter;
import com.lanronia.dbobject.facilities.objectpopulation.framework.filters.FilterFactory;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.selections.CompositeSelection;
import com.lanronia.objectindex.selections.ObjectIdentifierSelection;
import com.lanronia.objectindex.selections.ObjectTypeSetSelection;
import com.lanronia.objectindex.selections.ParentIdSetSelection;
import com.lanronia.objectindex.selections.Selection;
import com.lanronia.objectindex.selections.ServerIdentifierSelection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public final class SelectionUtil 
{
    /**
     * A name ending in this wildcard counts as a pattern, not a full name.
     */
    private static final String STAR = "*"; //$NON-NLS-1$
    
    private SelectionUtil()
    { }
    
    /**
     * Ten server types are accepted; any other value, including null, gives false.
     */
    public static boolean isServerTypeSupported(EnumServerType serverType) {
		return serverType == EnumServerType.ORACLE || 
			   serverType == EnumServerType.DB2 || 
			   serverType == EnumServerType.SYBASE || 
			   serverType == EnumServerType.SQLSERVER || 
			   serverType == EnumServerType.OS390 ||
			   serverType == EnumServerType.INTERBASE ||
			   serverType == EnumServerType.FIREBIRD ||
			   serverType == EnumServerType.MYSQL ||
			   serverType == EnumServerType.POSTGRESQL ||
			   serverType == EnumServerType.GREENPLUM;
	}

	/**
	 * False for null or empty input, and as soon as one name is null, empty or ends in '*', e.g.
	 * "EMP*"; true only when every name is concrete.
	 */
	public static boolean isFullyNamedObjectIdentifiers(Collection<ObjectIdentifier> ids) 
    {
        if( ids == null || ids.isEmpty() )
            return false;
        
        for (ObjectIdentifier id : ids)
        {
            if ( StringUtils.isEmpty( id.getName() ) || id.getName().endsWith( STAR ) )
                return false;
        }
        
        return true;
    }

    /**
     * Returns an empty map when the selection holds no parent records. Otherwise it adds one
     * filter per parent and per target type: with 2 parents and types TABLE and VIEW the map has 2
     * keys with 2 filters each.
     */
    public static Map<EnumObjectType, List<Filter>> getParentFilters( ServerIdentifier server, String catalogOrSchema, Collection<EnumObjectType> requestedObjectTypes,
            Collection<ObjectIdentifier> requestedObjectIdentifiers, Selection selection )
    {
        Map<EnumObjectType, List<Filter>> filtersMap = new HashMap<EnumObjectType, List<Filter>>();
        
        List<ObjectIdentifierRecord> parentOIDRecords = getParentOidRecords( selection );
        
        if ( parentOIDRecords != null && parentOIDRecords.size() > 0 ) 
        {
            Collection<EnumObjectType> targetedTypes = new ArrayList<EnumObjectType>();

            // Types come from the identifiers only when all are fully named; the list keeps
            // repeats, so two TABLE identifiers give two TABLE filters per parent.
            if (isFullyNamedObjectIdentifiers(requestedObjectIdentifiers))
            {
                for (ObjectIdentifier qualifier : requestedObjectIdentifiers) 
                {
                    targetedTypes.add( qualifier.getType_() );
                }
            }
            else
            {
                targetedTypes.addAll( requestedObjectTypes );
            }

            for (ObjectIdentifierRecord parentOid : parentOIDRecords)
            {
                for (EnumObjectType type : targetedTypes)
                {
                    ObjectIdentifier requestedOId = GenericFactory.eINSTANCE.createObjectIdentifier(type);

                    // catalogOrSchema fills the catalog on these three servers and the schema
                    // elsewhere, matching getCatalogSchema.
                    if (server.getServerType() == EnumServerType.MYSQL ||
                        server.getServerType() == EnumServerType.SQLSERVER ||
                        server.getServerType() == EnumServerType.SYBASE) {
                        requestedOId.setCatalog(catalogOrSchema);
                    }
                    else {
                        requestedOId.setSchema(catalogOrSchema);
                    }

                    // Setting the parent limits the filter to children of that parent record.
                    requestedOId.setParent(parentOid.getObjectIdentifier());
                    List<Filter> filters = filtersMap.get(type);
                    if (filters == null)
                        filters = new ArrayList<Filter>();
                    
                    filters.add(FilterFactory.create(requestedOId));
                    
                    // Needed for a newly created list; putting an existing list back changes
                    // nothing.
                    filtersMap.put(type, filters);
                }
            }
        }
        return filtersMap;
    }
    
    /**
     * Returns the records of the first ParentIdSetSelection met depth first, or null if there is
     * none; a child that yields null lets the search go on to its next sibling.
     */
    public static List<ObjectIdentifierRecord> getParentOidRecords( Selection selection )
    {
        List<ObjectIdentifierRecord> props = null;
        if ( selection != null )
        {
            if (selection instanceof ParentIdSetSelection)
            {
                props = ((ParentIdSetSelection)selection).getOidRecords();
            }
            else if ( selection instanceof CompositeSelection )
            {
                Iterator<Selection> iter = ((CompositeSelection)selection).iterator();
                while ( props == null && iter.hasNext() )
                {
                    Selection childSelection = iter.next();
                    props = getParentOidRecords( childSelection );
                }
            }
        }
        
        return props;
    }
    
    /**
     * Same depth-first search as getParentOidRecords, but returns the selection itself instead of
     * its records.
     */
    public static Selection getParentSelection( Selection selection )
    {
        Selection parentSelection = null;
        if ( selection != null )
        {
            if (selection instanceof ParentIdSetSelection)
            {
                parentSelection = selection;
            }
            else if ( selection instanceof CompositeSelection )
            {
                Iterator<Selection> iter = ((CompositeSelection)selection).iterator();
                while ( parentSelection == null && iter.hasNext())
                {
                    Selection childSelection = iter.next();
                    parentSelection = getParentSelection( childSelection );
                }
            }
        }
        
        return parentSelection;
    }
    
    /**
     * Example: an untyped identifier EMP with requested types VIEW and TABLE gives two copies of
     * EMP, typed TABLE then VIEW; typed identifiers pass through unchanged. Without an
     * ObjectTypeSetSelection, untyped identifiers are kept as they are.
     */
    public static Collection<ObjectIdentifier> getObjectIdentifiers( Selection selection )
    {
        Collection<ObjectIdentifier> oids = new ArrayList<ObjectIdentifier>();
        Collection<ObjectIdentifier> targetedOids = new ArrayList<ObjectIdentifier>();
        
        List<EnumObjectType> objTypes = getObjectTypes(selection);
        
        if ( objTypes != null )
        {
            // Puts TABLE first, VIEW second and the rest by name, so [PROCEDURE, VIEW, TABLE,
            // FUNCTION] becomes [TABLE, VIEW, FUNCTION, PROCEDURE], the order in which expanded
            // copies are added.
            Collections.sort( objTypes, new Comparator<EnumObjectType>(){
                @Override
                public int compare( EnumObjectType o1, EnumObjectType o2 )
                {
                    if ( o1 == EnumObjectType.TABLE )
                        return -1;
                    if ( o2 == EnumObjectType.TABLE )
                        return 1;
                    if ( o1 == EnumObjectType.VIEW )
                        return -1;
                    if ( o2 == EnumObjectType.VIEW )
                        return 1;
                    
                    return o1.getName().compareTo( o2.getName() );
                }} );
        }
        
        // The walk fills oids and returns that same collection, so targetedOids starts with every
        // collected identifier; typed ones stay as they are.
        targetedOids.addAll( recursivelyGetObjectIdentifiers( selection, oids ) );
        
        // Loops over oids while changing only targetedOids, so removing and adding here does not
        // disturb the iteration.
        for (ObjectIdentifier oid : oids)
        {
            if ( (oid.getType_() == null || oid.getType_() == EnumObjectType.UNKNOWN) &&
                 (objTypes != null && !objTypes.isEmpty() ) )
            {
                // The untyped original is removed before its typed copies are added, so it never
                // appears both untyped and typed.
                targetedOids.remove( oid );
                for (EnumObjectType objType : objTypes)
                {
                    // A separate clone is made for each type because each copy carries a different
                    // type.
                    ObjectIdentifier copy = (ObjectIdentifier) oid.clone();
                    copy.setType_( objType );
                    targetedOids.add( copy );
                }
            }
        }
        
        return targetedOids;
    }
    
    /**
     * Adds a new ObjectIdentifier for every ObjectIdentifierSelection leaf, in depth-first order,
     * and returns the same props collection it was given; other leaf kinds add nothing.
     */
    private static Collection<ObjectIdentifier> recursivelyGetObjectIdentifiers( Selection selection,
            Collection<ObjectIdentifier> props )
    {
        if ( selection != null )
        {
            if (selection instanceof ObjectIdentifierSelection)
            {
                ObjectIdentifierSelection oid = (ObjectIdentifierSelection)selection;
                ObjectIdentifier oIdentifier = GenericFactory.eINSTANCE.createObjectIdentifier();
                oIdentifier.setCatalog( oid.getCatalog() );
                oIdentifier.setSchema( oid.getSchema() );
                oIdentifier.setName( oid.getName() );
                oIdentifier.setType_( oid.getType() );
                oIdentifier.setSpecific( oid.getSpecific() );
                oIdentifier.setVersion( oid.getVersion() );
                props.add( oIdentifier );
            }
            else if ( selection instanceof CompositeSelection )
            {
                Iterator<Selection> iter = ((CompositeSelection)selection).iterator();
                while (iter.hasNext())
                {
                    Selection childSelection = iter.next();
                    recursivelyGetObjectIdentifiers( childSelection, props );
                }
            }
        }
        
        return props;
    }
    
    /**
     * Returns the server of the first ServerIdentifierSelection met depth first, or null if there
     * is none.
     */
    @SuppressWarnings("rawtypes")
	public static ServerIdentifier getServerIdentifier( Selection selection )
    {
        ServerIdentifier server = null;
        if ( selection != null )
        {
            if (selection instanceof ServerIdentifierSelection)
            {
                server = ((ServerIdentifierSelection)selection).getServerIdentifier();
            }
            else if ( selection instanceof CompositeSelection )
            {
                Iterator iter = ((CompositeSelection)selection).iterator();
                while ( server == null && iter.hasNext() )
                {
                    Selection childSelection = (Selection) iter.next();
                    server = getServerIdentifier( childSelection );
                }
            }
        }
        
        return server;
    }
    
    /**
     * Gathers every server in the tree, keyed by alias in upper case; when two aliases match
     * ignoring case, the one met later replaces the earlier.
     */
    public static Map<String, ServerIdentifier> getServerIdentifiers( Selection selection )
    {
        Map<String, ServerIdentifier> servers = new HashMap<String, ServerIdentifier>();
        if ( selection != null )
        {
            if (selection instanceof ServerIdentifierSelection)
            {
                ServerIdentifier server = ((ServerIdentifierSelection)selection).getServerIdentifier();
                servers.put( server.getAlias().toUpperCase(), server );
            }
            else if ( selection instanceof CompositeSelection )
            {
                Iterator<Selection> iter = ((CompositeSelection)selection).iterator();
                while ( iter.hasNext() )
                {
                    Selection childSelection = iter.next();
                    servers.putAll( getServerIdentifiers( childSelection ) );
                }
            }
        }
        
        return servers;
    }

    /**
     * Returns the container the object lives in, or null when either argument is null or the
     * object is itself that container. On Oracle, a TABLE gives its schema and a SCHEMA identifier
     * gives null.
     */
    public static String getCatalogSchema(ServerIdentifier server, ObjectIdentifier oIdentifier) 
    {
        String result = null;
        if ( server != null && oIdentifier != null )
        {
            EnumObjectType type = oIdentifier.getType_();
    
            // True for SQL Server and Sybase as well as MySQL.
            boolean isMySQL = server.getServerType() == EnumServerType.MYSQL ||
                              server.getServerType() == EnumServerType.SQLSERVER ||
                              server.getServerType() == EnumServerType.SYBASE; 
            
            if ( isMySQL )
            {
                if ( type == EnumObjectType.DATABASE || type == EnumObjectType.CATALOG )
                    result = null; 
                else
                    result = oIdentifier.getCatalog();
            }
            else 
            {
                if ( type == EnumObjectType.SCHEMA || type == EnumObjectType.USER )
                    result = null; 
                else
                    result = oIdentifier.getSchema();
            }
        }
            
        return result;
    }

    /**
     * Reads the first non-null catalog or schema from ObjectIdentifierSelection leaves, depth
     * first; unlike the identifier overload it does not return null for container types.
     */
    public static String getCatalogSchema(Selection selection, EnumServerType serverType) 
    {
        String result = null;
        if ( selection != null )
        {
            if (selection instanceof ObjectIdentifierSelection)
            {
                if ( serverType == EnumServerType.MYSQL || 
                     serverType == EnumServerType.SQLSERVER || 
                     serverType == EnumServerType.SYBASE )
                {
                    result = ((ObjectIdentifierSelection)selection).getCatalog();
                }
                else
                {
                    result = ((ObjectIdentifierSelection)selection).getSchema();
                }
            }
            else if ( selection instanceof CompositeSelection )
            {
                Iterator<Selection> iter = ((CompositeSelection)selection).iterator();
                while ( result == null && iter.hasNext() )
                {
                    Selection childSelection = iter.next();
                    result = getCatalogSchema( childSelection, serverType );
                }
            }
        }
        
        return result;
    }

    /**
     * Returns the types of the first ObjectTypeSetSelection met depth first as a new mutable list,
     * which getObjectIdentifiers then sorts, or null when there is none.
     */
    public static List<EnumObjectType> getObjectTypes( Selection selection )
    {
        List<EnumObjectType> props = null;
        if ( selection != null )
        {
            if (selection instanceof ObjectTypeSetSelection)
            {
                props = new ArrayList<EnumObjectType>();
                for (Object p : (ObjectTypeSetSelection)selection)
                {
                    props.add( (EnumObjectType)p );
                }
            }
            else if ( selection instanceof CompositeSelection )
            {
                Iterator<Selection> iter = ((CompositeSelection)selection).iterator();
                while ( props == null && iter.hasNext() )
                {
                    Selection childSelection = iter.next();
                    props = getObjectTypes( childSelection );
                }
            }
        }
        
        return props;
    }
    
	/**
	 * Matches the same four index and key types that INDEX_KEY lists in IndexedTypesEnum.
	 */
	public static boolean isIndexTypeObject(EnumObjectType type) {
		return type.equals(EnumObjectType.INDEX) || 
			   type.equals(EnumObjectType.FOREIGNKEY) ||
			   type.equals(EnumObjectType.UNIQUEKEYINDEX) ||
			   type.equals(EnumObjectType.PRIMARYKEYINDEX);
	}
}
