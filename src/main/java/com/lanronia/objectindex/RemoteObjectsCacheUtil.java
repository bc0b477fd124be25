package com.lanronia.objectindex;

import com.lanronia.dbobject.generic.FactoryObjectRoot;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.ObjectRoot;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;

/**
 * A collection of utility functions for remote object id management. 
 *
 */
public final class RemoteObjectsCacheUtil {
	/** pattern used to identify dblinks */
    private static final String DBLINK           = "#@.+#"; //$NON-NLS-1$
    /** pattern used to generate schema names for dblinks */
    private static final String SCHEMA_PATTERN   = "#@{0}#"; //$NON-NLS-1$

    private RemoteObjectsCacheUtil() {
		// utility class
	}

    /**
     * Get the Schema name for given dblink
     *
     * @param dblink the dblink
     * @return the Schema name
     */
    public static String getSchemaNameForDBLink( String dblink )
    {
        // Wraps a dblink name in the schema pattern, e.g. "LNK" becomes "#@LNK#".
        return MessageFormat.format(SCHEMA_PATTERN, dblink);
    }

    /**
     * Checks whether given object id is a remote object.
     *
     * @param o the ObjectIdentifier to test
     * @return true if the object is remote, false otherwise
     */
    public static boolean isRemoteObject( ObjectIdentifier o )
    {
        // String.matches tests the whole schema, so it must be "#@", at least one character, then
        // "#". A null schema gives false.
        return o.getSchema() != null && o.getSchema().matches( DBLINK ); 
    }

    /**
     * Checks whether given string is a dblink schema name.
     *
     * @param s the string to test
     * @return true if the string is a dblink schema name, false otherwise
     */
    public static boolean isDBLinkSchema( String s ) 
    {
        return s != null && s.matches( DBLINK );
    }

    /**
     * Build a new root object for ObjectIdentifier oid.
     *
     * @param oid the ObjectIdentifier
     * @return the RootObject
     */
    public static ObjectRoot createObjectRoot( ObjectIdentifier oid ) 
    {
        return FactoryObjectRoot.create( oid );
    }

    /**
     * Extract the object name from its remote counterpart.
     *
     * @param remote the remote object name
     * @return the object name
     */
    public static String getObjectNameFromDBLink( String remote )
    {
        String result = remote;
        // Names without '@' are returned unchanged. "SCOTT.EMP@LNK" gives "EMP", and "EMP@LNK"
        // also gives "EMP" since lastDot is -1. A null name throws NullPointerException.
        if ( remote.lastIndexOf('@') > -1 )
        {
            // last dot before the '@', so a dotted dblink name does not matter
            int lastDot = remote.lastIndexOf( '.', remote.lastIndexOf( '@' ) );
            result = remote.substring(lastDot + 1, remote.lastIndexOf( '@' ));
        }
        return result; 
    }

    /**
     * Extract dblink name from schema name 
     *
     * @param schema  the schema name
     * @return the dblink name
     */
    public static String getDBLinkFromSchema( String schema )
    {
        // Strips every leading and trailing '#' but keeps the '@', so "#@LNK#" yields "@LNK".
        return StringUtils.strip(schema, "#"); //$NON-NLS-1$
    }

    /**
     * Get remote fully qualified name from object id.
     *
     * @param oid the object id
     * @return the fully qualified name
     */
    public static String getFullNameFromIdentifier( ObjectIdentifier oid ) 
    {
        // Joins the name directly to "@link", e.g. name "EMP" with schema "#@LNK#" gives
        // "EMP@LNK".
        return oid.getName().concat(RemoteObjectsCacheUtil.getDBLinkFromSchema(oid.getSchema()));
    }
}
