/*
 * main builds the PostgreSQL server identifier, opens the index in the folder from args[0], and
 * indexes the server through the populator. It then runs two selections through select, which
 * waits for each request to end, throws on the first error and sorts the records by name. names
 * formats the column lists of the foreign keys and of the keys they use. ObjectIndex.disable sits
 * in finally, so the index is shut down even when indexing or a select throws.
 */
package com.lanronia.objectindex.example;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.objectindex.ColumnRecord;
import com.lanronia.objectindex.IndexedTypesEnum;
import com.lanronia.objectindex.ObjectIdentifierRecord;
import com.lanronia.objectindex.ObjectIndex;
import com.lanronia.objectindex.ObjectSelector;
import com.lanronia.objectindex.Request;
import com.lanronia.objectindex.SimpleObjectSelectorRequestCallback;
import com.lanronia.objectindex.selections.CompositeSelection;
import com.lanronia.objectindex.selections.ObjectIdentifierSelection;
import com.lanronia.objectindex.selections.ObjectTypeSetSelection;
import com.lanronia.objectindex.selections.Selection;
import com.lanronia.objectindex.selections.ServerIdentifierSelection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Indexes the sample schema of the PostgreSQL test server as a host would, and prints its tables
 * with their columns and the foreign keys of invoices with the key each uses.
 * Arguments: the index folder. The server's host comes from -Dobjectindex.host or OBJECTINDEX_HOST.
 */
public final class Example
{
	public static void main(String[] args) throws Exception
	{
		String env = System.getenv("OBJECTINDEX_HOST");
		String host = System.getProperty("objectindex.host", env != null ? env : "127.0.0.1");
		ServerIdentifier pg = new ServerIdentifier("sample-pg", EnumServerType.POSTGRESQL,
				"jdbc:postgresql://" + host + ":5432/objidx", "objidx", "objidx");

		// With no argument, args[0] throws ArrayIndexOutOfBoundsException before the index is
		// opened. Passing IndexedTypesEnum.values() asks the index to cover every indexed type.
		ObjectIndex.initialize(args[0], 10000, 1000, false, IndexedTypesEnum.values());
		try
		{
			// The index must be initialized before the populator and the selector are fetched, and
			// population runs before selecting so that the selects find indexed objects.
			ObjectIndex.getIndexPopulator().initialize(pg, "objidx");
			ObjectSelector selector = ObjectIndex.getObjectSelector();

			// This template is combined into both queries, so the foreign keys below are limited
			// to the same sample schema as the tables.
			ObjectIdentifierSelection tables = new ObjectIdentifierSelection(
					GenericFactory.eINSTANCE.createObjectIdentifier(null, "*", "objidx_sample", null));
			// This is the lazy form of select; the columns are still printed through getColumns
			// for each table.
			for (ObjectIdentifierRecord table : select(selector, CompositeSelection.and(Arrays.<Selection>asList(
					new ServerIdentifierSelection(pg, false), new ObjectTypeSetSelection(EnumObjectType.TABLE), tables)), true))
			{
				System.out.println(table.getObjectIdentifier());
				for (ColumnRecord c : table.getColumns())
					System.out.println("  " + c.getPosition() + " " + c.getName() + " " + c.getDatatypeName() + "(" + c.getSize() + ")"
							+ (c.isNullable() ? "" : " not null"));
			}

			// The name "*" with parent table invoices, ANDed with the schema template, narrows the
			// foreign keys to those of invoices in the sample schema.
			ObjectIdentifierSelection keys = new ObjectIdentifierSelection(GenericFactory.eINSTANCE.createObjectIdentifier(null, "*", null, null));
			keys.setParentTableName("invoices");
			Selection fks = CompositeSelection.and(new ServerIdentifierSelection(pg, false), CompositeSelection.and(
					new ObjectTypeSetSelection(EnumObjectType.FOREIGNKEY), CompositeSelection.and(tables, keys)));
			// This one asks for SELECT_ALL with INCLUDE_COLUMNS, and each key's columns and the
			// keys it uses are printed from the returned records.
			for (ObjectIdentifierRecord fk : select(selector, fks, false))
			{
				System.out.println(fk.getObjectIdentifier() + " of " + fk.getObjectIdentifier().getParent().getName() + " " + names(fk.getColumns()));
				for (ObjectIdentifierRecord key : fk.getUses())
					System.out.println("  uses " + key.getObjectIdentifier() + " of " + key.getObjectIdentifier().getParent().getName()
							+ " " + names(key.getColumns()));
			}
		}
		finally
		{
			ObjectIndex.disable();
		}
	}

	private static Collection<ObjectIdentifierRecord> select(ObjectSelector selector, Selection selection, boolean lazily)
			throws InterruptedException
	{
		SimpleObjectSelectorRequestCallback callback = new SimpleObjectSelectorRequestCallback();
		Request request = lazily ? selector.select(selection, true, callback)
				: selector.select(selection, Request.SELECT_ALL | Request.INCLUDE_COLUMNS, callback);
		request.waitForTerminate();
		// Only the first error reported to the callback is raised; any others are dropped.
		if (!callback.getErrors().isEmpty())
			throw new IllegalStateException(callback.getErrors().iterator().next());
		List<ObjectIdentifierRecord> records = new ArrayList<ObjectIdentifierRecord>(callback.getSearchRecords());
		// List.sort is stable, so records with the same name keep the order in which the callback
		// received them.
		records.sort((a, b) -> a.getObjectIdentifier().getName().compareTo(b.getObjectIdentifier().getName()));
		return records;
	}

	/**
	 * Two columns a and b give "(a, b)"; an empty collection gives "()", because the append of ')'
	 * adds the closing bracket alone.
	 */
	private static String names(Collection<ColumnRecord> columns)
	{
		StringBuilder b = new StringBuilder();
		for (ColumnRecord c : columns)
			b.append(b.length() == 0 ? "(" : ", ").append(c.getName());
		return b.append(')').toString();
	}
}
