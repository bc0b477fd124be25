// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.generic;

import com.lanronia.dbconnection.utils.EnumTypeBase;

/**
 * Kinds of database object. The name is what the index stores and the server configuration files
 * name; the class name names the model class and its translator properties.
 */
public final class EnumObjectType extends EnumTypeBase
{
	public static final EnumObjectType UNKNOWN = new EnumObjectType(0, "UNKNOWN", "ObjectRoot");
	public static final EnumObjectType CATALOG = new EnumObjectType(1, "CATALOG", "Catalog");
	public static final EnumObjectType DATABASE = new EnumObjectType(2, "DATABASE", "Database");
	public static final EnumObjectType SCHEMA = new EnumObjectType(3, "SCHEMA", "Schema");
	public static final EnumObjectType USER = new EnumObjectType(4, "USER", "User");
	public static final EnumObjectType ROLE = new EnumObjectType(5, "ROLE", "Role");
	public static final EnumObjectType TABLE = new EnumObjectType(6, "TABLE", "Table");
	public static final EnumObjectType VIEW = new EnumObjectType(7, "VIEW", "View");
	public static final EnumObjectType MATERIALIZEDVIEW = new EnumObjectType(8, "MATERIALIZEDVIEW", "MaterializedView");
	public static final EnumObjectType COLUMN = new EnumObjectType(9, "COLUMN", "Column");
	public static final EnumObjectType INDEX = new EnumObjectType(10, "INDEX", "Index");
	public static final EnumObjectType PRIMARYKEYINDEX = new EnumObjectType(11, "PRIMARYKEYINDEX", "PrimaryKeyIndex");
	public static final EnumObjectType UNIQUEKEYINDEX = new EnumObjectType(12, "UNIQUEKEYINDEX", "UniqueKeyIndex");
	public static final EnumObjectType FOREIGNKEY = new EnumObjectType(13, "FOREIGNKEY", "ForeignKey");
	public static final EnumObjectType PROCEDURE = new EnumObjectType(14, "PROCEDURE", "Procedure");
	public static final EnumObjectType FUNCTION = new EnumObjectType(15, "FUNCTION", "Function");
	public static final EnumObjectType EXTENDEDPROCEDURE = new EnumObjectType(16, "EXTENDEDPROCEDURE", "ExtendedProcedure");
	public static final EnumObjectType PARAMETER = new EnumObjectType(17, "PARAMETER", "Parameter");
	public static final EnumObjectType ALIAS = new EnumObjectType(18, "ALIAS", "Alias");
	public static final EnumObjectType SYNONYM = new EnumObjectType(19, "SYNONYM", "Synonym");
	public static final EnumObjectType PACKAGEPROCEDURE = new EnumObjectType(100, "PACKAGEPROCEDURE", "PackageProcedure");
	public static final EnumObjectType PACKAGEFUNCTION = new EnumObjectType(117, "PACKAGEFUNCTION", "PackageFunction");

	private final String className;

	private EnumObjectType(int value, String name, String className)
	{
		super(value, name);
		this.className = className;
	}

	public String getClassName()
	{
		return className;
	}

	public static EnumObjectType get(String name)
	{
		return (EnumObjectType) EnumTypeBase.get(EnumObjectType.class, name);
	}
}
