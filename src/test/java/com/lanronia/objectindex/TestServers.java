package com.lanronia.objectindex;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;

/**
 * The test servers that scripts/test-servers.sh starts, on the host that the property
 * objectindex.test.host or the variable OBJECTINDEX_TEST_HOST names (127.0.0.1 by default), and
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
		String env = System.getenv("OBJECTINDEX_TEST_HOST");
		return System.getProperty("objectindex.test.host", env != null ? env : "127.0.0.1");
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
	 * Runs a select and waits for what it delivers; errors handed to onThrow come back too.
	 */
	public static Collection<ObjectIdentifierRecord> select(Request request, SimpleObjectSelectorRequestCallback cb)
			throws InterruptedException
	{
		request.waitForTerminate();
		return cb.getSearchRecords(true, 10000);
	}
}
