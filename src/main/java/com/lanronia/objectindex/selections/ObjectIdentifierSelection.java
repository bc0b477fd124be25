package com.lanronia.objectindex.selections;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ObjectIdentifier;

import java.text.MessageFormat;

/**
 * The ObjectIdentifierSelection class is used to create selection criteria
 * for objects.
 * 
 * When creating a new ObjectIdentifierSelection, all fields are initialized.  
 * Meaning, if an identifier has a non-null field, the
 * "use" field will be set to true.  To "disable" (i.e., not include in the query)
 * a particular field, simply set "use" to false.  
 */
public class ObjectIdentifierSelection extends Selection
{
	/**
	 * Each criterion has a value and a use flag; the constructor sets a flag true only when its
	 * value is non-null.
	 */
	private boolean			useName;
	private String			name;
	
	private boolean			useSchema;
	private String			schema;
	
	private boolean			useCatalog;
	private String			catalog;
	
	private boolean			useSpecific;
	private String			specific;
	
	private boolean			useVersion;
	private String			version;
	
	private boolean			useType;
	private EnumObjectType	type;
	
	/**
	 * Not filled from the identifier; stays null and unused until the setters are called.
	 */
	private boolean			useParentTableName;
	private String			parentTableName;
	
	/**
	 * When getting index metadata, whether only the names of the index
	 * columns are needed.
	 */
	private boolean			getOnlyNamesForIndexColumns;
	
	/**
	 * Unlike the use flags, defaults to false unless the setter is called.
	 */
	private boolean			matchAll;
	private boolean			caseSensitive;
	
	public ObjectIdentifierSelection(ObjectIdentifier identifier)
	{
		// Defaults: all criteria must match, and matching is case-sensitive.
		this(identifier, true, true/*match all, matchCase*/);
	}

	public ObjectIdentifierSelection(ObjectIdentifier identifier, boolean matchAll, boolean caseSensitive)
	{
		// The identifier must be non-null; null throws NullPointerException here.
		this.name = identifier.getName();
		// Flags are derived only here. A later setName("X") on a selection built with a null name
		// leaves useName false until setUseName(true).
		this.useName = this.name != null;
		this.schema = identifier.getSchema();
		this.useSchema = this.schema != null;
		this.catalog = identifier.getCatalog();
		this.useCatalog = this.catalog != null;
		this.specific = identifier.getSpecific();
		this.useSpecific = this.specific != null;
		this.version = identifier.getVersion();
		this.useVersion = this.version != null;
		this.type = identifier.getType();
		this.useType = this.type != null;
		
		this.matchAll = matchAll;
		this.caseSensitive = caseSensitive;
	}

	/**
	 * Returns the value used as a catalog search constraint.
	 * 
	 * @return String - The catalog name.
	 */
	public String getCatalog()
	{
		return catalog;
	}

	/**
	 * Sets the value to be used as a catalog search constraint.
	 * 
	 * @param catalog the catalog name to set.
	 */
	public void setCatalog(String catalog)
	{
		// Does not change useCatalog; the flag must be set separately.
		this.catalog = catalog;
	}

	/**
	 * Returns the value used as a name search constraint.
	 * 
	 * @return String - The name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the name to be used as a name search constraint.
	 * 
	 * @param name the name to set.
	 */
	public void setName(String name)
	{
		// Does not change useName; the flag must be set separately.
		this.name = name;
	}

	/**
	 * Returns the value used as a schema search constraint.
	 * 
	 * @return String - The schema name.
	 */
	public String getSchema()
	{
		return this.schema;
	}

	/**
	 * Sets the value to be used as a schema search constraint.
	 * 
	 * @param schema
	 *            schema name to set.
	 */
	public void setSchema(String schema)
	{
		this.schema = schema;
	}

	/**
	 * @return the specific
	 */
	public String getSpecific()
	{
		return specific;
	}

	/**
	 * @param specific the specific to set
	 */
	public void setSpecific(String specific)
	{
		this.specific = specific;
	}

	public boolean getUseCatalog()
	{
		return useCatalog;
	}

	public void setUseCatalog(boolean useCatalog)
	{
		this.useCatalog = useCatalog;
	}

	public boolean getUseName()
	{
		return useName;
	}

	public void setUseName(boolean useName)
	{
		this.useName = useName;
	}

	public boolean getUseSchema()
	{
		return useSchema;
	}

	public void setUseSchema(boolean useSchema)
	{
		this.useSchema = useSchema;
	}

	/**
	 * @return the useSpecific
	 */
	public boolean getUseSpecific()
	{
		return useSpecific;
	}
	

	/**
	 * @param useSpecific the useSpecific to set
	 */
	public void setUseSpecific(boolean useSpecific)
	{
		this.useSpecific = useSpecific;
	}

	/**
	 * @return the useVersion
	 */
	public boolean getUseVersion()
	{
		return useVersion;
	}

	/**
	 * @param useVersion the useVersion to set
	 */
	public void setUseVersion(boolean useVersion)
	{
		this.useVersion = useVersion;
	}

	/**
	 * @return the Version
	 */
	public String getVersion()
	{
		return version;
	}

	/**
	 * @param version the Version to set
	 */
	public void setVersion(String version)
	{
		this.version = version;
	}

	/**
	 * @return the type
	 */
	public EnumObjectType getType()
	{
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(EnumObjectType type)
	{
		this.type = type;
	}

	/**
	 * @return the useType
	 */
	public boolean getUseType()
	{
		return useType;
	}

	/**
	 * @param useType the useType to set
	 */
	public void setUseType(boolean useType)
	{
		this.useType = useType;
	}

	/**
	 * @return the matchAll
	 */
	public boolean getMatchAll()
	{
		return matchAll;
	}

	/**
	 * If true - all criteria must match (AND). If false - any criterion may match (OR).<br>
	 * This option only matters if the user has defined
	 * more than one search criteria.
	 * @param matchAll the matchAll to set
	 */
	public void setMatchAll(boolean matchAll)
	{
		this.matchAll = matchAll;
	}

	/**
	 * @return the caseSensitive
	 */
	public boolean getCaseSensitive()
	{
		return caseSensitive;
	}

	/**
	 * @param caseSensitive the caseSensitive to set
	 */
	public void setCaseSensitive(boolean caseSensitive)
	{
		this.caseSensitive = caseSensitive;
	}

	@Override
	public String toString()
	{
		// Specific, version and parent table are not shown; MessageFormat prints null values as
		// "null".
		return MessageFormat.format("Name: {0} Schema: {1} Catalog: {2} Type: {3} matchAll: {4} caseSensitive: {5}", name, schema, catalog, type, matchAll, caseSensitive); ////$NON-NLS-1$
	}

	public void setUseParentTableName(boolean useParentTableName)
	{
		this.useParentTableName = useParentTableName;
	}

	public boolean isUseParentTableName()
	{
		return useParentTableName;
	}

	public void setParentTableName(String tableName)
	{
		this.parentTableName = tableName;
	}

	/**
	 * @return parentTableName
	 */
	public String getParentTableName()
	{
		return parentTableName;
	}

	public void setGetOnlyNamesForIndexColumns(boolean getOnlyNamesForIndexColumns)
	{
		this.getOnlyNamesForIndexColumns = getOnlyNamesForIndexColumns;
	}

	public boolean isGetOnlyNamesForIndexColumns()
	{
		return getOnlyNamesForIndexColumns;
	}

}
