/*
 * Drives the ObjectIndex lifecycle through its static entry points: initialize starts an index in
 * a folder with size and result limits, disable stops it, and the tests check the reported limits
 * and the files and log lines the engine leaves. A persistent index is reopened to show its
 * records survive a stop, and an engine is also run on its own to show a select on an empty index
 * finishes with no records.
 */
package com.lanronia.objectindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.objectindex.engines.HSQLIndexEngine;
import com.lanronia.objectindex.framework.AbstractIndexEngine;
import com.lanronia.objectindex.selections.ObjectTypeSetSelection;
import com.lanronia.objectindex.selections.SelectRequest;
import com.lanronia.objectindex.selections.SelectRequestFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * The index starts, reports its limits, stops, and keeps its content only when persistent.
 */
public class ObjectIndexTest
{
	/**
	 * Stops the index after every test so the next one can initialize its own.
	 */
	@After
	public void stop()
	{
		ObjectIndex.disable();
	}

	@Test
	public void nonPersistentIndexIsRemovedWhenDisabled() throws Exception
	{
		File folder = TestServers.newFolder();
		// A file already in the folder does not prevent start-up; the engine works in its own
		// IndexDB subfolder.
		new File(folder, "cache-notes").createNewFile();
		ObjectIndex.initialize(folder.getPath(), 500, 50, false, IndexedTypesEnum.TABLE);
		File db = new File(folder, "IndexDB");
		assertTrue(ObjectIndex.isEnabled());
		assertEquals(500, ObjectIndex.getIndexSize());
		assertEquals(50, ObjectIndex.getResultSize());
		// One log file and one script file are expected in IndexDB, and the log records the start.
		File[] logs = db.listFiles((d, n) -> n.endsWith("_log.log"));
		assertEquals(1, logs.length);
		assertTrue(read(logs[0]).contains("INDEX INITIALIZED"));
		assertTrue(db.list((d, n) -> n.endsWith(".script")).length == 1);

		// For a non-persistent index, disabling resets the reported size to 0 and empties the
		// IndexDB folder.
		ObjectIndex.disable();
		assertFalse(ObjectIndex.isEnabled());
		assertEquals(0, ObjectIndex.getIndexSize());
		assertEquals(0, db.list().length);
	}

	@Test
	public void persistentIndexKeepsItsContent() throws Exception
	{
		File folder = TestServers.newFolder();
		ServerIdentifier pg = TestServers.postgres();
		ObjectIndex.initialize(folder.getPath(), 5000, 100, true, IndexedTypesEnum.TABLE);
		ObjectIndex.getIndexPopulator().index(pg, 0, TestServers.SAMPLE, EnumObjectType.TABLE, null, true);
		ObjectIndex.disable();
		File db = new File(folder, "IndexDB");
		// The persistent database files are named cache, and its log records the shutdown.
		assertTrue(new File(db, "cache.script").exists());
		assertTrue(read(new File(db, "cache_log.log")).contains("INDEX ENGINE SHUTDOWN"));

		// Reopening from the IndexDB folder itself still finds the three sample tables.
		ObjectIndex.initialize(db.getPath(), 5000, 100, true, IndexedTypesEnum.TABLE);
		assertEquals(3, TestServers.stored(pg, EnumObjectType.TABLE).size());
	}

	@Test
	public void theTestDatabaseNameIsTheIndexPath() throws Exception
	{
		File folder = TestServers.newFolder();
		// Setting this property names the database files after the path it holds, so the script
		// appears as db.script in the folder.
		System.setProperty(AbstractIndexEngine.TEST_DBNAME, new File(folder, "db").getPath());
		try
		{
			ServerIdentifier pg = TestServers.postgres();
			ObjectIndex.initialize(folder.getPath(), 5000, 100, true, IndexedTypesEnum.TABLE);
			ObjectIndex.getIndexPopulator().index(pg, 0, TestServers.SAMPLE, EnumObjectType.TABLE, null, true);
			assertEquals(3, TestServers.stored(pg, EnumObjectType.TABLE).size());
			assertTrue(new File(folder, "db.script").exists());
		}
		finally
		{
			// Cleared in finally so later tests get the default naming even when an assertion
			// fails.
			System.clearProperty(AbstractIndexEngine.TEST_DBNAME);
		}
	}

	@Test
	public void aSelectOnADisabledIndexDeliversNothing() throws Exception
	{
		// An engine built directly rather than through ObjectIndex, given nothing to index.
		HSQLIndexEngine engine = new HSQLIndexEngine();
		engine.initialize(TestServers.newFolder().getPath(), 500, 50, false, IndexedTypesEnum.TABLE);
		SimpleObjectSelectorRequestCallback cb = new SimpleObjectSelectorRequestCallback();
		SelectRequest r = SelectRequestFactory.create(engine, new ObjectTypeSetSelection(EnumObjectType.TABLE), Request.SELECT_ALL, cb);
		// The request is run by the test itself rather than queued, before its status and records
		// are checked.
		r.run();
		engine.shutdown();
		assertEquals(Request.EnumRequestStatus.FINISHED, r.getStatus());
		assertTrue(cb.getSearchRecords().isEmpty());
	}

	/**
	 * Reads a whole log or script file as UTF-8 text.
	 */
	static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
