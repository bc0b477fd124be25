/*
 * Exercises ObjectSelector on a fresh non-persistent index holding every kind, against live sample
 * schemas. The select call taking a boolean populates on demand and then delivers, while the call
 * taking flags reads only what is already stored, so those tests populate first and wait with
 * awaitOrders. Each call site assigns the shared cb field inside the call, so the select helper
 * collects that request's records, sorted by name. The cases cover wildcards and case, composite
 * and id selections, per-type result limits, errors for empty selections, and request status and
 * callbacks.
 */
package com.lanronia.objectindex;

import static com.lanronia.objectindex.TestServers.SAMPLE;
import static com.lanronia.objectindex.TestServers.names;
import static com.lanronia.objectindex.TestServers.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.selections.CompositeSelection;
import com.lanronia.objectindex.selections.IdSetSelection;
import com.lanronia.objectindex.selections.ObjectIdentifierSelection;
import com.lanronia.objectindex.selections.ObjectTypeSetSelection;
import com.lanronia.objectindex.selections.ParentIdSetSelection;
import com.lanronia.objectindex.selections.SelectRequestFactory;
import com.lanronia.objectindex.selections.Selection;
import com.lanronia.objectindex.selections.ServerIdentifierSelection;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Selects through the selector a host gets from ObjectIndex.
 */
public class SelectorTest
{
	private File folder;
	private ObjectSelector selector;
	private final ServerIdentifier pg = TestServers.postgres();

	@Before
	public void start() throws Exception
	{
		folder = TestServers.newFolder();
		ObjectIndex.initialize(folder.getPath(), 10000, 1000, false, IndexedTypesEnum.values());
		selector = ObjectIndex.getObjectSelector();
	}

	@After
	public void stop()
	{
		ObjectIndex.disable();
	}

	@Test
	public void selectIndexesOnceThenDeliversRecords() throws Exception
	{
		Selection tables = inSample(EnumObjectType.TABLE, "*");
		// The first select with columns off populates the tables and delivers identifiers without
		// columns; on PostgreSQL the sample is the schema, the catalog stays null and the server
		// name is upper-case.
		List<ObjectIdentifierRecord> found = select(selector.select(tables, false, cb = new SimpleObjectSelectorRequestCallback()));
		assertEquals(Arrays.asList("customers", "invoices", "orders"), names(found));
		ObjectIdentifier orders = found.get(2).getObjectIdentifier();
		assertEquals(EnumObjectType.TABLE, orders.getType_());
		assertEquals(SAMPLE, orders.getSchema());
		assertNull(orders.getCatalog());
		assertEquals("PG-TEST", found.get(2).getServerName());
		assertNull(found.get(2).getColumns());

		// Asking for columns triggers a second population; awaitOrders waits for it before the
		// columns are read.
		select(selector.select(tables, true, cb = new SimpleObjectSelectorRequestCallback()));
		TestServers.awaitOrders(folder, pg);
		found = select(selector.select(tables, true, cb = new SimpleObjectSelectorRequestCallback()));
		assertEquals(Arrays.asList("customers", "invoices", "orders"), names(found));
		assertEquals(Arrays.asList("id", "customer_id", "amount", "placed"), names(found.get(2).getColumns()));
		select(selector.select(tables, false, cb = new SimpleObjectSelectorRequestCallback()));
		String log = TestServers.log(folder);
		// The last two selects find the data already indexed, so the log holds exactly two table
		// populations for the sample, and a SELECTION line records the columns flag as true.
		assertEquals(2, log.split("POP_TYPE  - pg-test:" + SAMPLE + ":TABLE:", -1).length - 1);
		assertTrue(log, log.contains("SELECTION - pg-test:" + SAMPLE + ":*:true:"));
	}

	@Test
	public void aRoutineNamedWithItsDatabaseComesOnce() throws Exception
	{
		ServerIdentifier maria = TestServers.mariadb();
		Selection function = CompositeSelection.and(Arrays.asList(new ServerIdentifierSelection(maria, false), new ObjectTypeSetSelection(
				EnumObjectType.FUNCTION), new ObjectIdentifierSelection(GenericFactory.eINSTANCE.createObjectIdentifier(null, "order_total", null, SAMPLE))));
		// Name, function type and database together yield a single record, not a duplicate.
		assertEquals(Arrays.asList("order_total"), names(select(selector.select(function, true, cb = new SimpleObjectSelectorRequestCallback()))));
	}

	@Test
	public void flagsPickColumnsAndRecordsWithoutIndexing() throws Exception
	{
		Selection tables = inSample(EnumObjectType.TABLE, "*");
		// The flag-based select does not populate, so before indexing it finds nothing.
		assertTrue(select(selector.select(tables, Request.SELECT_ALL, cb = new SimpleObjectSelectorRequestCallback())).isEmpty());
		ObjectIndex.getIndexPopulator().index(pg, 0, SAMPLE, EnumObjectType.TABLE, null, false);
		TestServers.awaitOrders(folder, pg);
		// INCLUDE_COLUMNS without a select flag returns no records.
		assertTrue(select(selector.select(tables, Request.INCLUDE_COLUMNS, cb = new SimpleObjectSelectorRequestCallback())).isEmpty());
		// Declarations with the uses and used-by flags return the three tables, still with no
		// columns and empty uses and used-by lists.
		List<ObjectIdentifierRecord> found = select(selector.select(tables,
				Request.SELECT_DECLARATIONS | Request.INCLUDE_USES | Request.INCLUDE_USED_BY, cb = new SimpleObjectSelectorRequestCallback()));
		assertEquals(3, found.size());
		assertNull(found.get(0).getColumns());
		assertTrue(found.get(0).getUses().isEmpty());
		assertTrue(found.get(0).getUsedBy().isEmpty());
	}

	@Test
	public void schemasAndCatalogs() throws Exception
	{
		// getSchemas lists the server's schemas; getSchema narrows the result to the one named.
		assertTrue(names(select(selector.getSchemas(pg, null, cb = new SimpleObjectSelectorRequestCallback()))).contains(SAMPLE));
		ObjectIdentifier schema = GenericFactory.eINSTANCE.createObjectIdentifier();
		schema.setName(SAMPLE);
		assertEquals(Arrays.asList(SAMPLE), names(select(selector.getSchema(pg, schema, cb = new SimpleObjectSelectorRequestCallback()))));
		selector.reset();
		ServerIdentifier maria = TestServers.mariadb();
		assertTrue(names(select(selector.getCatalogs(maria, cb = new SimpleObjectSelectorRequestCallback()))).contains(SAMPLE));
		selector.reset();
		// A null server lists catalogs of any server, which includes MariaDB's sample; PostgreSQL
		// has none.
		assertTrue(names(select(selector.getCatalogs(null, cb = new SimpleObjectSelectorRequestCallback()))).contains(SAMPLE));
		assertTrue(select(selector.getCatalogs(pg, cb = new SimpleObjectSelectorRequestCallback())).isEmpty());
	}

	@Test
	public void keysCarryTheirTableColumnsAndReferencedKey() throws Exception
	{
		ObjectIndex.getIndexPopulator().index(pg, 0, SAMPLE, EnumObjectType.TABLE, null, false);
		TestServers.awaitOrders(folder, pg);
		ObjectIdentifierRecord pk = stored(pg, EnumObjectType.PRIMARYKEYINDEX).get(0);
		assertEquals("customers", pk.getObjectIdentifier().getParent().getName());
		ColumnRecord id = pk.getColumns().iterator().next();
		// A primary key's column carries the table column's type name.
		assertEquals("int4", id.getDatatypeName());

		ObjectIdentifierSelection keys = new ObjectIdentifierSelection(GenericFactory.eINSTANCE.createObjectIdentifier(null, "*", null, null));
		// Restricts to keys of the orders table; names-only leaves each key column's type name
		// empty.
		keys.setParentTableName("orders");
		keys.setGetOnlyNamesForIndexColumns(true);
		Selection selection = CompositeSelection.and(new ServerIdentifierSelection(pg, false), CompositeSelection.and(
				new ObjectTypeSetSelection(EnumObjectType.FOREIGNKEY), CompositeSelection.and(sampleSchema(), keys)));
		List<ObjectIdentifierRecord> fks = select(selector.select(selection, Request.SELECT_ALL | Request.INCLUDE_COLUMNS,
				cb = new SimpleObjectSelectorRequestCallback()));
		assertEquals(Arrays.asList("orders_customer_fk"), names(fks));
		assertEquals("", fks.get(0).getColumns().iterator().next().getDatatypeName());
		// The foreign key's uses record is the referenced primary key of customers.
		ObjectIdentifierRecord uses = fks.get(0).getUses().iterator().next();
		assertEquals(EnumObjectType.PRIMARYKEYINDEX, uses.getObjectIdentifier().getType_());
		assertEquals("customers_pk", uses.getObjectIdentifier().getName());
	}

	@Test
	public void selectionsBecomeConditions() throws Exception
	{
		ObjectIndex.getIndexPopulator().index(pg, 0, SAMPLE, EnumObjectType.TABLE, null, false);
		TestServers.awaitOrders(folder, pg);
		// * and ? act as wildcards, an escaped * matches only a literal star, and matching is
		// case-sensitive by default, so CUST* finds nothing.
		assertEquals(Arrays.asList("customers"), found(inSample(EnumObjectType.TABLE, "cust*")));
		assertEquals(Arrays.asList("orders"), found(inSample(EnumObjectType.TABLE, "?rders")));
		assertEquals(Collections.emptyList(), found(inSample(EnumObjectType.TABLE, "cust\\*")));
		assertEquals(Collections.emptyList(), found(inSample(EnumObjectType.TABLE, "CUST*")));

		// With case folding on and matchAll false, the name match is enough although the schema
		// nowhere does not match.
		ObjectIdentifierSelection upper = named(null, "CUSTOMERS", "nowhere");
		upper.setCaseSensitive(false);
		upper.setMatchAll(false);
		assertEquals(Arrays.asList("customers"), found(onPg(EnumObjectType.TABLE, upper)));
		assertEquals(Arrays.asList("customers", "orders"), found(onPg(EnumObjectType.TABLE,
				CompositeSelection.or(named(null, "customers", SAMPLE), named(null, "orders", SAMPLE)))));
		// not keeps every table but the one named.
		assertEquals(Arrays.asList("invoices", "orders"), found(onPg(EnumObjectType.TABLE, CompositeSelection.not(named(null, "customers", SAMPLE)))));

		ObjectIdentifierRecord customers = stored(pg, EnumObjectType.TABLE).get(0);
		// Selects by stored id, then the keys whose parent is that same record.
		assertEquals(Arrays.asList("customers"), found(onPg(EnumObjectType.TABLE, new IdSetSelection(customers.getId()))));
		assertEquals(Arrays.asList("customers_pk"), found(onPg(EnumObjectType.PRIMARYKEYINDEX,
				new ParentIdSetSelection(Collections.singletonList(customers)))));
	}

	@Test
	public void aResultLimitAppliesToEachType() throws Exception
	{
		ObjectIndex.getIndexPopulator().index(pg, 0, SAMPLE, EnumObjectType.TABLE, null, false);
		TestServers.awaitOrders(folder, pg);
		ObjectIdentifierSelection keys = new ObjectIdentifierSelection(GenericFactory.eINSTANCE.createObjectIdentifier(null, "*", null, null));
		keys.setParentTableName("invoices");
		// With result size 1000, all four key kinds of invoices come back.
		assertEquals(Arrays.asList("invoices_issued_idx", "invoices_number_key", "invoices_order_fk", "invoices_pk"),
				found(CompositeSelection.and(new ServerIdentifierSelection(pg, false), CompositeSelection.and(new ObjectTypeSetSelection(
						Arrays.asList(EnumObjectType.FOREIGNKEY, EnumObjectType.PRIMARYKEYINDEX, EnumObjectType.UNIQUEKEYINDEX,
								EnumObjectType.INDEX)), CompositeSelection.and(sampleSchema(), keys)))));

		ObjectIndex.disable();
		// Restarts with result size 1; the limit holds per type, so one table and one view come
		// back, also when a name pattern is added.
		ObjectIndex.initialize(folder.getPath(), 10000, 1, false, IndexedTypesEnum.values());
		selector = ObjectIndex.getObjectSelector();
		ObjectIndex.getIndexPopulator().index(pg, 0, SAMPLE, EnumObjectType.TABLE, null, true);
		ObjectIndex.getIndexPopulator().index(pg, 0, SAMPLE, EnumObjectType.VIEW, null, true);
		assertEquals(Arrays.asList("customers"), found(CompositeSelection.and(new ServerIdentifierSelection(pg, false),
				new ObjectTypeSetSelection(EnumObjectType.TABLE))));
		assertEquals(Arrays.asList("big_orders", "customers"), found(CompositeSelection.and(new ServerIdentifierSelection(pg, false),
				new ObjectTypeSetSelection(Arrays.asList(EnumObjectType.TABLE, EnumObjectType.VIEW)))));
		assertEquals(Arrays.asList("big_orders", "customers"), found(CompositeSelection.and(Arrays.asList(new ServerIdentifierSelection(pg, false),
				new ObjectTypeSetSelection(Arrays.asList(EnumObjectType.TABLE, EnumObjectType.VIEW)), named(null, "*o*", SAMPLE)))));
	}

	@Test
	public void emptySelectionsEndInErrors() throws Exception
	{
		// An empty or, id set, type set and identifier each end the request in ERROR with one
		// error and no records.
		Selection[] empty = { new CompositeSelection.Or(), new IdSetSelection(), new ObjectTypeSetSelection(),
				new ObjectIdentifierSelection(GenericFactory.eINSTANCE.createObjectIdentifier()) };
		for (Selection s : empty)
		{
			Request r = selector.select(CompositeSelection.and(new ServerIdentifierSelection(pg, false), s), Request.SELECT_ALL,
					cb = new SimpleObjectSelectorRequestCallback());
			assertTrue(select(r).isEmpty());
			assertEquals(Request.EnumRequestStatus.ERROR, r.getStatus());
			assertEquals(1, cb.getErrors().size());
		}
	}

	@Test
	public void requestStatusAndCallbacks() throws Exception
	{
		final List<Object> seen = Collections.synchronizedList(new ArrayList<Object>());
		// An array so the waiter lambdas can read the request once it exists.
		final Request[] r = new Request[1];
		final List<Thread> waiters = new ArrayList<Thread>();
		for (int i = 0; i < 2; i++)
			waiters.add(new Thread(() -> {
				try
				{
					r[0].waitForTerminate();
				}
				catch (InterruptedException e)
				{
				}
			}));
		SimpleObjectSelectorRequestCallback recording = new SimpleObjectSelectorRequestCallback()
		{
			@Override
			public void onSelect(Request request, Collection<ObjectIdentifierRecord> records)
			{
				// the select ends only when both waiters wait for it
				for (Thread t : waiters)
					while (t.getState() != Thread.State.WAITING)
						Thread.onSpinWait();
				super.onSelect(request, records);
			}

			// onBegin and onEnd record the status they see, expected to be EXECUTING and then
			// FINISHED.
			@Override
			public void onBegin(Request request)
			{
				seen.add(request.getStatus());
			}

			@Override
			public void onEnd(Request request)
			{
				seen.add(request.getStatus());
				super.onEnd(request);
			}
		};
		Selection tables = CompositeSelection.and(new ServerIdentifierSelection(pg, false), new ObjectTypeSetSelection(EnumObjectType.TABLE));
		// A freshly created request reports QUEUED, here even with no engine.
		assertEquals(Request.EnumRequestStatus.QUEUED, SelectRequestFactory.create(null, tables, 0, recording).getStatus());
		r[0] = selector.select(tables, Request.SELECT_ALL, recording);
		for (Thread t : waiters)
			t.start();
		for (Thread t : waiters)
		{
			// Both waiters must wake within five seconds, showing the end releases every waiter.
			t.join(5000);
			assertFalse(t.isAlive());
		}
		assertEquals(Request.EnumRequestStatus.FINISHED, r[0].getStatus());
		assertEquals(Arrays.asList(Request.EnumRequestStatus.EXECUTING, Request.EnumRequestStatus.FINISHED), seen);
		// After the select finishes the callback hands out records, and reset leaves a non-null
		// record collection.
		assertNotNull(recording.getSearchRecords(true, 1000));
		assertTrue(recording.getErrors().isEmpty());
		recording.reset();
		assertFalse(recording.getSearchRecords() == null);
	}

	/**
	 * Assigned by each call site inside the select argument, before the request starts, so the
	 * helpers read that request's callback.
	 */
	private SimpleObjectSelectorRequestCallback cb;

	private List<ObjectIdentifierRecord> select(Request r) throws InterruptedException
	{
		// Collects through TestServers and sorts by object name, so results compare in
		// alphabetical order.
		List<ObjectIdentifierRecord> list = new ArrayList<ObjectIdentifierRecord>(TestServers.select(r, cb));
		Collections.sort(list, (a, b) -> a.getObjectIdentifier().getName().compareTo(b.getObjectIdentifier().getName()));
		return list;
	}

	private List<String> found(Selection selection) throws InterruptedException
	{
		return names(select(selector.select(selection, Request.SELECT_ALL, cb = new SimpleObjectSelectorRequestCallback())));
	}

	/**
	 * Limits a selection to the PostgreSQL server and one type.
	 */
	private Selection onPg(EnumObjectType type, Selection selection)
	{
		return CompositeSelection.and(Arrays.asList(new ServerIdentifierSelection(pg, false), new ObjectTypeSetSelection(type), selection));
	}

	private Selection inSample(EnumObjectType type, String name)
	{
		return onPg(type, named(type, name, SAMPLE));
	}

	private static ObjectIdentifierSelection named(EnumObjectType type, String name, String schema)
	{
		return new ObjectIdentifierSelection(GenericFactory.eINSTANCE.createObjectIdentifier(type, name, schema, null));
	}

	private static ObjectIdentifierSelection sampleSchema()
	{
		// No name, only the sample schema, used to scope key selections.
		return named(null, null, SAMPLE);
	}
}
