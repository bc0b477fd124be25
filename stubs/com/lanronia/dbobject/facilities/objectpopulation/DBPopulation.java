// Stand-in for the host's library class of the same name (not served by any registry). It reads
// the server through JDBC DatabaseMetaData.
package com.lanronia.dbobject.facilities.objectpopulation;

import com.lanronia.dbconnection.ConnectionWrapper;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.core.Executable;
import com.lanronia.dbobject.core.ExecutableCollection;
import com.lanronia.dbobject.facilities.objectpopulation.framework.ThunderboltError;
import com.lanronia.dbobject.facilities.objectpopulation.framework.filters.Filter;
import com.lanronia.dbobject.facilities.objectpopulation.framework.filters.FilterFactory;
import com.lanronia.dbobject.generic.Column;
import com.lanronia.dbobject.generic.Datatype;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.EnumParameterType;
import com.lanronia.dbobject.generic.EnumPopulationType;
import com.lanronia.dbobject.generic.FactoryObjectRoot;
import com.lanronia.dbobject.generic.ForeignKey;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.Index;
import com.lanronia.dbobject.generic.IndexColumn;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.ObjectRoot;
import com.lanronia.dbobject.generic.Parameter;
import com.lanronia.dbobject.generic.PrimaryKeyIndex;
import com.lanronia.dbobject.generic.Procedure;
import com.lanronia.dbobject.generic.Table;
import com.lanronia.dbobject.generic.UniqueKeyIndex;
import com.lanronia.dbobject.generic.View;
import com.lanronia.dbobject.translator.Translator;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the objects of one type from a server. Schemas, tables and the other containers are
 * listed by the server; each object is kept when any filter matches it. Reading attributes fills
 * the child properties the translator asks for: columns, keys, indexes, parameters.
 */
public class DBPopulation
{
	private static final List<EnumObjectType> TYPES = Arrays.asList(EnumObjectType.DATABASE, EnumObjectType.SCHEMA,
			EnumObjectType.TABLE, EnumObjectType.VIEW, EnumObjectType.MATERIALIZEDVIEW, EnumObjectType.PROCEDURE,
			EnumObjectType.FUNCTION);

	private final ServerIdentifier server;
	private final ObjectIdentifier identifier;
	private String catalog;
	private Translator translator;

	DBPopulation(ServerIdentifier server, ObjectIdentifier identifier)
	{
		this.server = server;
		this.identifier = identifier;
	}

	static boolean reads(EnumObjectType type)
	{
		return TYPES.contains(type);
	}

	public void setCatalog(String catalog)
	{
		this.catalog = catalog;
	}

	public void setTranslator(Translator translator)
	{
		this.translator = translator;
	}

	/**
	 * The objects of this population's type that any of the filters match; no filter matches all.
	 */
	public ExecutableCollection populate(final Collection<?> filters, final EnumPopulationType type)
	{
		return new ExecutableCollection()
		{
			@Override
			public Collection<?> executeCollection()
			{
				return read(filters, type);
			}
		};
	}

	/**
	 * The one object this population was made for; ObjectNotFoundRuntimeException when the server
	 * no longer has it.
	 */
	public Executable populate(final EnumPopulationType type)
	{
		return new Executable()
		{
			@Override
			public Object execute()
			{
				List<ObjectRoot> found = read(Collections.singletonList(FilterFactory.create(identifier)), type);
				if (found.isEmpty())
					throw new ObjectNotFoundRuntimeException(identifier.toString());
				return found.get(0);
			}
		};
	}

	/**
	 * Fills the requested child properties of objects read before.
	 */
	public void populateExisting(List<?> objects, EnumPopulationType type)
	{
		if (type != EnumPopulationType.ATTRIBUTES)
			return;
		ConnectionWrapper cw = null;
		try
		{
			cw = server.getConnection();
			DatabaseMetaData md = cw.getConnection().getMetaData();
			for (Object o : objects)
				fill(md, (ObjectRoot) o);
		}
		catch (SQLException e)
		{
			throw new ThunderboltError(e);
		}
		finally
		{
			if (cw != null)
				cw.disconnect();
		}
	}

	private List<ObjectRoot> read(Collection<?> filters, EnumPopulationType type)
	{
		ConnectionWrapper cw = null;
		try
		{
			cw = server.getConnection();
			DatabaseMetaData md = cw.getConnection().getMetaData();
			Collection<?> all = (filters == null || filters.isEmpty())
					? Collections.singletonList(FilterFactory.create(new ObjectIdentifier())) : filters;
			Map<String, ObjectRoot> found = new LinkedHashMap<String, ObjectRoot>();
			for (Object o : all)
			{
				Filter f = (Filter) o;
				ObjectIdentifier t = f.getTemplate();
				String name = f.isCaseSensitive() ? t.getName() : null;
				for (String c : containers(md, f, t.getCatalog() != null ? t.getCatalog() : catalog, true))
					for (String s : containers(md, f, t.getSchema(), false))
						for (ObjectIdentifier oid : list(md, c, s, name))
							if (f.matches(oid) && !found.containsKey(oid + "/" + oid.getSpecific()))
								found.put(oid + "/" + oid.getSpecific(), FactoryObjectRoot.create(oid));
			}
			if (type == EnumPopulationType.ATTRIBUTES)
				for (ObjectRoot r : found.values())
					fill(md, r);
			return new ArrayList<ObjectRoot>(found.values());
		}
		catch (SQLException e)
		{
			throw new ThunderboltError(e);
		}
		finally
		{
			if (cw != null)
				cw.disconnect();
		}
	}

	/**
	 * The catalogs or schemas to look in: any (null) when none is wanted, the name itself when the
	 * filter is case-sensitive, else the server's containers whose names match.
	 */
	private List<String> containers(DatabaseMetaData md, Filter f, String wanted, boolean catalogs) throws SQLException
	{
		List<String> names = new ArrayList<String>();
		if (wanted == null || f.isCaseSensitive())
		{
			names.add(wanted);
			return names;
		}
		ResultSet rs = catalogs ? md.getCatalogs() : md.getSchemas();
		try
		{
			while (rs.next())
				if (f.same(wanted, rs.getString(1)))
					names.add(rs.getString(1));
		}
		finally
		{
			rs.close();
		}
		return names;
	}

	private List<ObjectIdentifier> list(DatabaseMetaData md, String c, String s, String name) throws SQLException
	{
		EnumObjectType type = identifier.getType_();
		List<ObjectIdentifier> oids = new ArrayList<ObjectIdentifier>();
		ResultSet rs;
		if (type == EnumObjectType.DATABASE)
			rs = md.getCatalogs();
		else if (type == EnumObjectType.SCHEMA)
			rs = md.getSchemas(c, pattern(md, s));
		else if (type == EnumObjectType.PROCEDURE)
			rs = md.getProcedures(c, pattern(md, s), pattern(md, name));
		else if (type == EnumObjectType.FUNCTION)
			rs = md.getFunctions(c, pattern(md, s), pattern(md, name));
		else
			rs = md.getTables(c, pattern(md, s), pattern(md, name), new String[] {
					type == EnumObjectType.TABLE ? "TABLE" : type == EnumObjectType.VIEW ? "VIEW" : "MATERIALIZED VIEW" });
		// some servers list functions among the procedures too
		List<String> functions = type == EnumObjectType.PROCEDURE
				? specifics(md.getFunctions(c, pattern(md, s), pattern(md, name))) : Collections.<String>emptyList();
		try
		{
			while (rs.next())
			{
				if (type == EnumObjectType.DATABASE)
					oids.add(create(type, rs.getString(1), null, null, null));
				else if (type == EnumObjectType.SCHEMA)
					oids.add(create(type, rs.getString(1), null, rs.getString(2), null));
				else
				{
					ObjectIdentifier oid = object(type, rs);
					if (!functions.contains(oid.getSpecific()))
						oids.add(oid);
				}
			}
		}
		finally
		{
			rs.close();
		}
		return oids;
	}

	private static List<String> specifics(ResultSet rs) throws SQLException
	{
		List<String> names = new ArrayList<String>();
		try
		{
			while (rs.next())
				names.add(rs.getString("SPECIFIC_NAME"));
		}
		finally
		{
			rs.close();
		}
		return names;
	}

	/**
	 * A table, view or routine row. Where the server has no schemas, its catalog (the database) is
	 * named as the schema too, and the database is the parent.
	 */
	private static ObjectIdentifier object(EnumObjectType type, ResultSet rs) throws SQLException
	{
		String catalog = rs.getString(1);
		String schema = rs.getString(2);
		ObjectIdentifier oid = create(type, rs.getString(3), schema != null ? schema : catalog, catalog, null);
		if (type == EnumObjectType.PROCEDURE || type == EnumObjectType.FUNCTION)
			oid.setSpecific(rs.getString("SPECIFIC_NAME"));
		oid.setParent(schema != null ? create(EnumObjectType.SCHEMA, schema, null, catalog, null)
				: create(EnumObjectType.DATABASE, catalog, null, null, null));
		return oid;
	}

	/**
	 * The schema to ask the server for: none where it has no schemas.
	 */
	private static String schema(DatabaseMetaData md, ObjectIdentifier oid) throws SQLException
	{
		return md.supportsSchemasInTableDefinitions() ? oid.getSchema() : null;
	}

	private boolean requested(String property)
	{
		return translator == null || translator.isRequested(property);
	}

	private void fill(DatabaseMetaData md, ObjectRoot root) throws SQLException
	{
		if (root instanceof Table || root instanceof View)
		{
			List<Column> columns = root instanceof Table ? ((Table) root).getColumns() : ((View) root).getColumns();
			if (requested("Columns") && columns.isEmpty())
				readColumns(md, root.getObjectIdentifier(), columns);
		}
		if (root instanceof Table)
		{
			Table table = (Table) root;
			if ((requested("PrimaryKey") || requested("Indexes") || requested("UniqueKeys")) && table.getPrimaryKey() == null)
				table.setPrimaryKey(readPrimaryKey(md, table.getObjectIdentifier()));
			if ((requested("Indexes") || requested("UniqueKeys")) && table.getIndexes().isEmpty() && table.getUniqueKeys().isEmpty())
				readIndexes(md, table);
			if (requested("ForeignKeys") && table.getForeignKeys().isEmpty())
				readForeignKeys(md, table);
		}
		if (root instanceof Procedure && requested("Parameters") && ((Procedure) root).getParameters().isEmpty())
			readParameters(md, (Procedure) root);
	}

	private void readColumns(DatabaseMetaData md, ObjectIdentifier owner, List<Column> columns) throws SQLException
	{
		ResultSet rs = md.getColumns(owner.getCatalog(), pattern(md, schema(md, owner)), pattern(md, owner.getName()), null);
		try
		{
			while (rs.next())
			{
				Column col = new Column(child(EnumObjectType.COLUMN, rs.getString("COLUMN_NAME"), owner));
				col.setColumnNumber(Integer.valueOf(rs.getInt("ORDINAL_POSITION")));
				col.setDatatype(new Datatype(rs.getString("TYPE_NAME")));
				col.setSize(rs.getLong("COLUMN_SIZE"));
				col.setPrecision(rs.getInt("COLUMN_SIZE"));
				col.setScale(rs.getInt("DECIMAL_DIGITS"));
				col.setNullable(rs.getInt("NULLABLE") == DatabaseMetaData.columnNullable);
				columns.add(col);
			}
		}
		finally
		{
			rs.close();
		}
	}

	private PrimaryKeyIndex readPrimaryKey(DatabaseMetaData md, ObjectIdentifier table) throws SQLException
	{
		Map<Integer, String> columns = new java.util.TreeMap<Integer, String>();
		String name = null;
		ResultSet rs = md.getPrimaryKeys(table.getCatalog(), schema(md, table), table.getName());
		try
		{
			while (rs.next())
			{
				name = rs.getString("PK_NAME");
				columns.put(Integer.valueOf(rs.getInt("KEY_SEQ")), rs.getString("COLUMN_NAME"));
			}
		}
		finally
		{
			rs.close();
		}
		if (columns.isEmpty())
			return null;
		PrimaryKeyIndex pk = new PrimaryKeyIndex(child(EnumObjectType.PRIMARYKEYINDEX, name, table));
		for (String c : columns.values())
			pk.getColumns().add(new IndexColumn(c));
		return pk;
	}

	/**
	 * Unique indexes other than the primary key's are unique keys; the others plain indexes.
	 */
	private void readIndexes(DatabaseMetaData md, Table table) throws SQLException
	{
		ObjectIdentifier oid = table.getObjectIdentifier();
		String pkName = table.getPrimaryKey() != null ? table.getPrimaryKey().getObjectIdentifier().getName() : null;
		Map<String, Index> indexes = new LinkedHashMap<String, Index>();
		ResultSet rs = md.getIndexInfo(oid.getCatalog(), schema(md, oid), oid.getName(), false, false);
		try
		{
			while (rs.next())
			{
				String name = rs.getString("INDEX_NAME");
				if (name == null || rs.getShort("TYPE") == DatabaseMetaData.tableIndexStatistic || name.equals(pkName))
					continue;
				Index index = indexes.get(name);
				if (index == null)
				{
					index = rs.getBoolean("NON_UNIQUE") ? new Index(child(EnumObjectType.INDEX, name, oid))
							: new UniqueKeyIndex(child(EnumObjectType.UNIQUEKEYINDEX, name, oid));
					indexes.put(name, index);
					if (index instanceof UniqueKeyIndex)
						table.getUniqueKeys().add((UniqueKeyIndex) index);
					else
						table.getIndexes().add(index);
				}
				index.getColumns().add(new IndexColumn(rs.getString("COLUMN_NAME")));
			}
		}
		finally
		{
			rs.close();
		}
	}

	private void readForeignKeys(DatabaseMetaData md, Table table) throws SQLException
	{
		ObjectIdentifier oid = table.getObjectIdentifier();
		Map<String, ForeignKey> keys = new LinkedHashMap<String, ForeignKey>();
		ResultSet rs = md.getImportedKeys(oid.getCatalog(), schema(md, oid), oid.getName());
		try
		{
			while (rs.next())
			{
				String name = rs.getString("FK_NAME");
				ForeignKey fk = keys.get(name);
				if (fk == null)
				{
					fk = new ForeignKey(child(EnumObjectType.FOREIGNKEY, name, oid));
					String refCatalog = rs.getString("PKTABLE_CAT");
					String refSchema = rs.getString("PKTABLE_SCHEM");
					ObjectIdentifier refTable = create(EnumObjectType.TABLE, rs.getString("PKTABLE_NAME"),
							refSchema != null ? refSchema : refCatalog, refCatalog, null);
					fk.setPrimaryUniqueKey(child(EnumObjectType.PRIMARYKEYINDEX, rs.getString("PK_NAME"), refTable));
					keys.put(name, fk);
				}
				fk.getForeignKeyColumns().add(rs.getString("FKCOLUMN_NAME"));
				fk.getPrimaryKeyColumns().add(new IndexColumn(rs.getString("PKCOLUMN_NAME")));
			}
		}
		finally
		{
			rs.close();
		}
		table.getForeignKeys().addAll(keys.values());
	}

	private void readParameters(DatabaseMetaData md, Procedure routine) throws SQLException
	{
		ObjectIdentifier oid = routine.getObjectIdentifier();
		boolean function = oid.getType_() == EnumObjectType.FUNCTION;
		ResultSet rs = function ? md.getFunctionColumns(oid.getCatalog(), pattern(md, schema(md, oid)), pattern(md, oid.getName()), null)
				: md.getProcedureColumns(oid.getCatalog(), pattern(md, schema(md, oid)), pattern(md, oid.getName()), null);
		try
		{
			while (rs.next())
			{
				String specific = rs.getString("SPECIFIC_NAME");
				if (oid.getSpecific() != null && specific != null && !oid.getSpecific().equals(specific))
					continue;
				Parameter p = new Parameter(child(EnumObjectType.PARAMETER, rs.getString("COLUMN_NAME"), oid));
				p.setParameterPosition(Integer.valueOf(rs.getInt("ORDINAL_POSITION")));
				p.setParameterType(direction(rs.getShort("COLUMN_TYPE"), function));
				p.setDatatype(new Datatype(rs.getString("TYPE_NAME")));
				p.setSize(rs.getLong("LENGTH"));
				p.setPrecision(rs.getInt("PRECISION"));
				p.setScale(rs.getInt("SCALE"));
				p.setNullable(rs.getShort("NULLABLE") == DatabaseMetaData.procedureNullable);
				routine.getParameters().add(p);
			}
		}
		finally
		{
			rs.close();
		}
	}

	/**
	 * Procedure and function columns number their directions differently.
	 */
	private static EnumParameterType direction(short code, boolean function)
	{
		switch (code)
		{
			case 1: return EnumParameterType.IN;
			case 2: return EnumParameterType.INOUT;
			case 3: return function ? EnumParameterType.OUT : EnumParameterType.RESULT;
			case 4: return function ? EnumParameterType.RETURN : EnumParameterType.OUT;
			case 5: return function ? EnumParameterType.RESULT : EnumParameterType.RETURN;
			default: return EnumParameterType.UNKNOWN;
		}
	}

	/**
	 * A metadata search pattern that matches the name only.
	 */
	private static String pattern(DatabaseMetaData md, String name) throws SQLException
	{
		if (name == null)
			return null;
		String esc = md.getSearchStringEscape();
		return name.replace(esc, esc + esc).replace("_", esc + "_").replace("%", esc + "%");
	}

	private static ObjectIdentifier child(EnumObjectType type, String name, ObjectIdentifier parent)
	{
		ObjectIdentifier oid = create(type, name, parent.getSchema(), parent.getCatalog(), null);
		oid.setParent(parent);
		return oid;
	}

	private static ObjectIdentifier create(EnumObjectType type, String name, String schema, String catalog, String specific)
	{
		return GenericFactory.eINSTANCE.createObjectIdentifier(type, name, schema, catalog, specific);
	}
}
