/*
 * Exercises IndexPopulator against live PostgreSQL and MariaDB sample schemas, reading results
 * back through TestServers helpers that select without populating. Each test starts a fresh
 * non-persistent index holding five kinds and disables it afterwards. Population runs in the
 * background, so tests poll with waitFor, wait with awaitOrders, or call index with its last
 * argument true, after which tables are read at once but carry no children. Log lines marked
 * POP_TYPE and POP_OID show which population requests ran.
 */
package com.lanronia.objectindex;

import static com.lanronia.objectindex.TestServers.SAMPLE;
import static com.lanronia.objectindex.TestServers.names;
import static com.lanronia.objectindex.TestServers.stored;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Populating through the populator a host gets from ObjectIndex, read back with selects that do
 * no indexing of their own.
 */
public class PopulatorTest
{
	/**
	 * Fresh folder per test, also where the log is read from.
	 */
	private File folder;
	private IndexPopulator populator;
	private final ServerIdentifier pg = TestServers.postgres();
	private final ServerIdentifier maria = TestServers.mariadb();

	@Before
	public void start() throws Exception
	{
		folder = TestServers.newFolder();
		// Index size 10000 and result size 1000 leave room for every sample object.
		ObjectIndex.initialize(folder.getPath(), 10000, 1000, false, IndexedTypesEnum.TABLE, IndexedTypesEnum.VIEW,
				IndexedTypesEnum.INDEX_KEY, IndexedTypesEnum.PROCEDURE, IndexedTypesEnum.FUNCTION);
		populator = ObjectIndex.getIndexPopulator();
	}

	@After
	public void stop()
	{
		ObjectIndex.disable();
	}

	@Test
	public void initializeQueuesTheSchemaLevelOnce() throws Exception
	{
		// Queues the schema-level population of the server; waitFor polls until its records
		// appear.
		populator.initialize(pg, null);
		List<ObjectIdentifierRecord> schemas = waitFor(pg, EnumObjectType.SCHEMA);
		assertTrue(names(schemas).contains(SAMPLE));
		// A second call for the same server adds nothing: after a second's grace the schema count
		// is unchanged and the log holds one schema-level POP_TYPE line.
		populator.initialize(pg, null);
		Thread.sleep(1000);
		assertEquals(schemas.size(), stored(pg, EnumObjectType.SCHEMA).size());
		assertEquals(1, count(log(), "POP_TYPE  - pg-test:null:SCHEMA:true"));
		// Tables indexed afterwards hang under the stored SCHEMA identifier of the sample.
		populator.index(pg, 0, SAMPLE, EnumObjectType.TABLE, null, true);
		ObjectIdentifier parent = stored(pg, EnumObjectType.TABLE).get(0).getObjectIdentifier().getParent();
		assertEquals(EnumObjectType.SCHEMA, parent.getType_());
		assertEquals(SAMPLE, parent.getName());
	}

	@Test
	public void initializeOnMariaDbIndexesTheDatabases() throws Exception
	{
		// On MariaDB the top level is databases, so initialize stores DATABASE records.
		populator.initialize(maria, "objidx");
		assertTrue(names(waitFor(maria, EnumObjectType.DATABASE)).contains(SAMPLE));
	}

	@Test
	public void indexStoresTablesWithTheirChildrenOnPostgres() throws Exception
	{
		indexSample(pg);
		assertSample(pg);
		// Record 2 in name order is orders, and its column 2 is amount, stored with type name
		// numeric, scale 2 and nullability.
		ColumnRecord amount = (ColumnRecord) stored(pg, EnumObjectType.TABLE).get(2).getColumns().toArray()[2];
		assertEquals("numeric", amount.getDatatypeName());
		assertEquals(Integer.valueOf(2), amount.getScale());
		assertTrue(amount.isNullable());
		// The trailing false in the log line matches the last argument index was given.
		assertTrue(log().contains("POP_TYPE  - pg-test:" + SAMPLE + ":TABLE:false"));
	}

	@Test
	public void indexStoresCatalogObjectsOnMariaDb() throws Exception
	{
		indexSample(maria);
		assertSample(maria);
		// MariaDB objects carry the sample as catalog, and nothing lands under the PostgreSQL
		// server.
		assertEquals(SAMPLE, stored(maria, EnumObjectType.TABLE).get(0).getObjectIdentifier().getCatalog());
		assertTrue(stored(pg, EnumObjectType.TABLE).isEmpty());
		assertTrue(log().contains("POP_TYPE  - maria-test:" + SAMPLE + ":TABLE:false"));
	}

	@Test
	public void indexingAgainReplacesWhatWasStored() throws Exception
	{
		indexSample(pg);
		// A second population of the same objects does not duplicate them: assertSample still
		// finds three tables and three primary keys.
		indexSample(pg);
		assertSample(pg);
	}

	@Test
	public void identifierRequestStoresNoChildren() throws Exception
	{
		populator.index(pg, 0, SAMPLE, EnumObjectType.TABLE, null, true);
		List<ObjectIdentifierRecord> tables = stored(pg, EnumObjectType.TABLE);
		// With the last argument true only the tables are stored: no columns and no keys.
		assertEquals(Arrays.asList("customers", "invoices", "orders"), names(tables));
		assertTrue(tables.get(0).getColumns().isEmpty());
		assertTrue(stored(pg, EnumObjectType.PRIMARYKEYINDEX).isEmpty());
	}

	@Test
	public void reindexingOneTableFollowsTheServer() throws Exception
	{
		// Connects to the sample database directly to change it behind the index.
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + TestServers.host() + ":5432/objidx", "objidx", "objidx");
				Statement s = c.createStatement())
		{
			s.execute("CREATE TABLE " + SAMPLE + ".scratch (a INTEGER)");
			try
			{
				// Indexes every table, the new one included, then waits for the background work.
				populator.index(pg, 0, SAMPLE, EnumObjectType.TABLE, null, false);
				TestServers.awaitOrders(folder, pg);
				ObjectIdentifier scratch = GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.TABLE, "scratch", SAMPLE, null);
				s.execute("ALTER TABLE " + SAMPLE + ".scratch ADD COLUMN b VARCHAR(5)");
				// Repopulating one identifier picks up column b; scratch sorts after the three
				// sample tables, at index 3.
				populator.index(pg, scratch, null, false);
				assertEquals(Arrays.asList("a", "b"), names(stored(pg, EnumObjectType.TABLE).get(3).getColumns()));
				assertTrue(log().contains("POP_OID   - pg-test:" + SAMPLE + ":scratch(TABLE):false"));

				s.execute("DROP TABLE " + SAMPLE + ".scratch");
				// Repopulating a table that is gone from the server removes it from the index.
				populator.index(pg, scratch, null, false);
				assertEquals(Arrays.asList("customers", "invoices", "orders"), names(stored(pg, EnumObjectType.TABLE)));
			}
			finally
			{
				// Drops the table even when an assertion fails, so other tests see only the sample
				// tables.
				s.execute("DROP TABLE IF EXISTS " + SAMPLE + ".scratch");
			}
		}
	}

	@Test
	public void clearDropsOneObjectOrEverything() throws Exception
	{
		for (ServerIdentifier server : Arrays.asList(pg, maria))
		{
			indexSample(server);
			// Index 2 is orders in the name-sorted list.
			ObjectIdentifier orders = stored(server, EnumObjectType.TABLE).get(2).getObjectIdentifier();
			// waitForTerminate blocks until the clear has ended, so the reads below see its
			// effect.
			populator.clear(server, orders).waitForTerminate();
			assertEquals(Arrays.asList("customers", "invoices"), names(stored(server, EnumObjectType.TABLE)));
			// Clearing the table also removes its primary key and its index, leaving the other two
			// keys.
			assertEquals(2, stored(server, EnumObjectType.PRIMARYKEYINDEX).size());
			assertFalse(names(stored(server, EnumObjectType.INDEX)).contains("orders_placed_idx"));
		}
		// Clear without arguments empties the index for both servers.
		populator.clear().waitForTerminate();
		assertTrue(stored(pg, EnumObjectType.TABLE).isEmpty());
		assertTrue(stored(maria, EnumObjectType.VIEW).isEmpty());
	}

	@Test
	public void indexedTypesAreTheKindsGiven()
	{
		// The kinds come back in this order, not in the order start passed them.
		assertArrayEquals(new IndexedTypesEnum[] { IndexedTypesEnum.FUNCTION, IndexedTypesEnum.INDEX_KEY,
				IndexedTypesEnum.PROCEDURE, IndexedTypesEnum.TABLE, IndexedTypesEnum.VIEW }, populator.getIndexedTypes());
	}

	@Test
	public void aFullIndexEvictsTheOldestPopulation() throws Exception
	{
		ObjectIndex.disable();
		// Restarts with room for only 3 records, so populating views after the schemas overflows
		// it.
		ObjectIndex.initialize(folder.getPath(), 3, 100, false, IndexedTypesEnum.TABLE, IndexedTypesEnum.VIEW);
		populator = ObjectIndex.getIndexPopulator();
		populator.initialize(pg, null);
		waitFor(pg, EnumObjectType.SCHEMA);
		populator.index(pg, 0, SAMPLE, EnumObjectType.VIEW, null, true);
		// Eviction happens in the background, so this polls up to 50 times, 100 ms apart, for the
		// schema records to go.
		for (int i = 0; i < 50 && !stored(pg, EnumObjectType.SCHEMA).isEmpty(); i++)
			Thread.sleep(100);
		assertTrue(stored(pg, EnumObjectType.SCHEMA).isEmpty());
	}

	private void indexSample(ServerIdentifier server) throws Exception
	{
		// Queues the four kinds with children, then waits until their populations finish.
		for (EnumObjectType t : new EnumObjectType[] { EnumObjectType.TABLE, EnumObjectType.VIEW, EnumObjectType.PROCEDURE,
				EnumObjectType.FUNCTION })
			populator.index(server, 0, SAMPLE, t, null, false);
		TestServers.awaitOrders(folder, server);
	}

	private void assertSample(ServerIdentifier server) throws Exception
	{
		List<ObjectIdentifierRecord> tables = stored(server, EnumObjectType.TABLE);
		assertEquals(Arrays.asList("customers", "invoices", "orders"), names(tables));
		assertEquals(Arrays.asList("id", "customer_id", "amount", "placed"), names(tables.get(2).getColumns()));
		ColumnRecord email = (ColumnRecord) tables.get(0).getColumns().toArray()[1];
		// email is the second column, so its position is 2; it also has size 100 and is not
		// nullable.
		assertEquals(2, email.getPosition());
		assertEquals(Long.valueOf(100), email.getSize());
		assertTrue(!email.isNullable());

		List<ObjectIdentifierRecord> pks = stored(server, EnumObjectType.PRIMARYKEYINDEX);
		assertEquals(3, pks.size());
		assertEquals(Arrays.asList("id"), names(pks.get(0).getColumns()));
		assertEquals("customers", pks.get(0).getObjectIdentifier().getParent().getName());
		ObjectIdentifierRecord unique = stored(server, EnumObjectType.UNIQUEKEYINDEX).get(0);
		assertEquals("customers_email_key", unique.getObjectIdentifier().getName());
		assertEquals(Arrays.asList("email"), names(unique.getColumns()));
		ObjectIdentifierRecord index = stored(server, EnumObjectType.INDEX).stream()
				.filter(r -> r.getObjectIdentifier().getName().equals("orders_placed_idx")).findFirst().get();
		assertEquals(Arrays.asList("placed"), names(index.getColumns()));
		ObjectIdentifierRecord fk = stored(server, EnumObjectType.FOREIGNKEY).stream()
				.filter(r -> r.getObjectIdentifier().getName().equals("orders_customer_fk")).findFirst().get();
		assertEquals(Arrays.asList("customer_id"), names(fk.getColumns()));
		// A foreign key's uses record is the key it references; that key's parent and columns give
		// the referenced table and column.
		ObjectIdentifierRecord uses = fk.getUses().iterator().next();
		assertEquals("customers", uses.getObjectIdentifier().getParent().getName());
		assertEquals(Arrays.asList("id"), names(uses.getColumns()));
		uses = stored(server, EnumObjectType.FOREIGNKEY).stream().filter(r -> r.getObjectIdentifier().getName().equals("invoices_order_fk"))
				.findFirst().get().getUses().iterator().next();
		assertEquals("orders", uses.getObjectIdentifier().getParent().getName());
		assertEquals(Arrays.asList("id"), names(uses.getColumns()));

		assertEquals(Arrays.asList("id", "customer_id", "amount"), names(stored(server, EnumObjectType.VIEW).get(0).getColumns()));
		ObjectIdentifierRecord procedure = stored(server, EnumObjectType.PROCEDURE).get(0);
		assertEquals("add_order", procedure.getObjectIdentifier().getName());
		// Routine parameters are stored as columns, each with its parameter type.
		assertTrue(names(procedure.getColumns()).containsAll(Arrays.asList("p_id", "p_customer", "p_amount")));
		assertTrue(procedure.getColumns().stream().anyMatch(c -> c.getName().equals("p_amount")
				&& c.getParameterType().getName().equals("IN")));
		ObjectIdentifierRecord function = stored(server, EnumObjectType.FUNCTION).get(0);
		assertTrue(names(function.getColumns()).contains("p_customer"));
	}

	private List<ObjectIdentifierRecord> waitFor(ServerIdentifier server, EnumObjectType type) throws Exception
	{
		// Polls up to 100 times, 100 ms apart, so about ten seconds, before failing.
		for (int i = 0; i < 100; i++)
		{
			List<ObjectIdentifierRecord> found = stored(server, type);
			if (!found.isEmpty())
				return found;
			Thread.sleep(100);
		}
		throw new AssertionError("nothing of type " + type);
	}

	private String log() throws Exception
	{
		return TestServers.log(folder);
	}

	private static int count(String text, String part)
	{
		// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the count:
		// xAxA split on A gives x, x and an empty piece, count 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}
}
