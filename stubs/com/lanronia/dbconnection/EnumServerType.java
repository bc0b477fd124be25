// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbconnection;

import com.lanronia.dbconnection.utils.EnumTypeBase;

/**
 * Kinds of database server, with the codes the project's switches read. The class name names the
 * server configuration file, com/lanronia/objectindex/config/[ClassName]Config.xml.
 */
public final class EnumServerType extends EnumTypeBase
{
	public static final EnumServerType DB2 = new EnumServerType(1, "DB2", "DB2");
	public static final EnumServerType SQLSERVER = new EnumServerType(2, "SQLSERVER", "SQLServer");
	public static final EnumServerType ORACLE = new EnumServerType(3, "ORACLE", "Oracle");
	public static final EnumServerType SYBASE = new EnumServerType(4, "SYBASE", "Sybase");
	public static final EnumServerType OS390 = new EnumServerType(5, "OS390", "OS390");
	public static final EnumServerType INTERBASE = new EnumServerType(6, "INTERBASE", "Interbase");
	public static final EnumServerType FIREBIRD = new EnumServerType(7, "FIREBIRD", "Firebird");
	public static final EnumServerType MYSQL = new EnumServerType(8, "MYSQL", "MySQL");
	public static final EnumServerType POSTGRESQL = new EnumServerType(16, "POSTGRESQL", "PostgreSQL");
	public static final EnumServerType GREENPLUM = new EnumServerType(19, "GREENPLUM", "Greenplum");

	private final String className;

	private EnumServerType(int value, String name, String className)
	{
		super(value, name);
		this.className = className;
	}

	public int getType()
	{
		return getValue();
	}

	public String getClassName()
	{
		return className;
	}
}
