/*
 * Maps each indexing category to the set of object types it covers, so callers can tell which
 * types an index of that category holds. The constructor always adds the container types (catalog,
 * database, schema, user) and UNKNOWN to the types a constant names. getTypes merges the sets of
 * several categories into one new set; types that two categories share, such as PARAMETER or
 * COLUMN, appear once.
 */
package com.lanronia.objectindex;

import com.lanronia.dbobject.generic.EnumObjectType;

import java.util.HashSet;
import java.util.Set;

/**
 * The possible types of indexing supported
 * 
 */
public enum IndexedTypesEnum 
{ 
    /**
     * Alias or Synonym index
     */
    ALIAS_SYNONYM( EnumObjectType.ALIAS, EnumObjectType.SYNONYM ),
    /**
     * Function index
     */
    FUNCTION( EnumObjectType.FUNCTION, EnumObjectType.PARAMETER ),
    /**
     * Index or Key index
     */
    INDEX_KEY( EnumObjectType.INDEX, EnumObjectType.FOREIGNKEY, EnumObjectType.UNIQUEKEYINDEX, EnumObjectType.PRIMARYKEYINDEX ),
    /**
     * Procedure index
     */
    PROCEDURE( EnumObjectType.PROCEDURE, EnumObjectType.EXTENDEDPROCEDURE, EnumObjectType.PARAMETER ),
    /**
     * Package Procedure index
     */
    PACKAGE( EnumObjectType.PACKAGEPROCEDURE, EnumObjectType.PACKAGEFUNCTION, EnumObjectType.PARAMETER ),
    /**
     * Table index
     */
    TABLE( EnumObjectType.TABLE, EnumObjectType.COLUMN ), 
    /**
     * View index
     */
    VIEW( EnumObjectType.VIEW, EnumObjectType.MATERIALIZEDVIEW, EnumObjectType.COLUMN );
    
    /**
     * Set per constant; a type passed twice, or also added by the constructor, is kept once.
     */
    private Set<EnumObjectType> types = new HashSet<EnumObjectType>();
    
    IndexedTypesEnum( EnumObjectType ... types )
    {
        // Every constant gets these four container types and UNKNOWN, so any non-empty call to
        // getTypes returns them too.
        this.types.add( EnumObjectType.CATALOG );
        this.types.add( EnumObjectType.DATABASE );
        this.types.add( EnumObjectType.SCHEMA );
        this.types.add( EnumObjectType.USER );
        for (EnumObjectType type : types )
            this.types.add( type );
        this.types.add( EnumObjectType.UNKNOWN );
    }

    /**
     * Returns a new set each call, empty when no constant is passed. Example: getTypes(TABLE,
     * VIEW) gives the five shared types plus TABLE, COLUMN, VIEW and MATERIALIZEDVIEW, nine in
     * all, with COLUMN once.
     */
    public static Set<EnumObjectType> getTypes( IndexedTypesEnum ... ites )
    {
        HashSet<EnumObjectType> set = new HashSet<EnumObjectType>();
        for (IndexedTypesEnum typesEnum : ites)
        {
            for (EnumObjectType type : typesEnum.types)
                set.add( type );
        }
        
        return set;
    }

}
