package com.lanronia.objectindex;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.objectindex.selections.CompositeSelection;
import com.lanronia.objectindex.selections.ObjectTypeSetSelection;
import com.lanronia.objectindex.selections.ServerIdentifierSelection;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.nio.file.Files;
import java.util.Collection;

/**
 * The test servers that scripts/test-servers.sh starts, on the host that the property
 * objectindex.host or the variable OBJECTINDEX_HOST names (127.0.0.1 by default), and
 * helpers the tests share.
 */
public final class TestServers
{
	public static final String SAMPLE = "objidx_sample";

	private TestServers()
	{
	}

	public static String host()
	{
		String env = System.getenv("OBJECTINDEX_HOST");
		return System.getProperty("objectindex.host", env != null ? env : "127.0.0.1");
	}

	public static ServerIdentifier postgres()
	{
		return new ServerIdentifier("pg-test", EnumServerType.POSTGRESQL, "jdbc:postgresql://" + host() + ":5432/objidx",
				"objidx", "objidx");
	}

	public static ServerIdentifier mariadb()
	{
		return new ServerIdentifier("maria-test", EnumServerType.MYSQL, "jdbc:mariadb://" + host() + ":3306/" + SAMPLE,
				"objidx", "objidx");
	}

	public static File newFolder() throws Exception
	{
		return Files.createTempDirectory("objidx").toFile();
	}

	/**
	 * The stored objects of a type on a server, with their columns, read without indexing.
	 */
	public static List<ObjectIdentifierRecord> stored(ServerIdentifier server, EnumObjectType type) throws InterruptedException
	{
		SimpleObjectSelectorRequestCallback cb = new SimpleObjectSelectorRequestCallback();
		Request r = ObjectIndex.getObjectSelector().select(CompositeSelection.and(new ServerIdentifierSelection(server, false),
				new ObjectTypeSetSelection(type)), Request.SELECT_ALL | Request.INCLUDE_COLUMNS, cb);
		List<ObjectIdentifierRecord> list = new ArrayList<ObjectIdentifierRecord>(select(r, cb));
		Collections.sort(list, (a, b) -> (a.getObjectIdentifier().getName() + a.getId()).compareTo(b.getObjectIdentifier().getName() + b.getId()));
		return list;
	}

	/**
	 * Indexing the sample's tables with their children queues a load of orders, which the foreign
	 * key of invoices refers to; this waits until the index log in the folder shows that it ended.
	 */
	public static void awaitOrders(File folder, ServerIdentifier server) throws Exception
	{
		String line = "POP_OID   - " + server.getAlias() + ":" + SAMPLE + ":orders(TABLE)";
		for (int i = 0; !log(folder).contains(line); i++)
		{
			if (i == 100)
				throw new AssertionError("no " + line);
			Thread.sleep(100);
		}
	}

	public static String log(File folder) throws Exception
	{
		return ObjectIndexTest.read(new File(folder, "IndexDB").listFiles((d, n) -> n.endsWith("_log.log"))[0]);
	}

	public static List<String> names(Collection<?> items)
	{
		List<String> names = new ArrayList<String>();
		for (Object o : items)
			names.add(o instanceof ColumnRecord ? ((ColumnRecord) o).getName() : ((ObjectIdentifierRecord) o).getObjectIdentifier().getName());
		return names;
	}

	/**
	 * Waits for a select to end and gives what it delivered.
	 */
	public static Collection<ObjectIdentifierRecord> select(Request request, SimpleObjectSelectorRequestCallback cb)
			throws InterruptedException
	{
		request.waitForTerminate();
		return cb.getSearchRecords();
	}
}
