package com.lanronia.objectindex.engines;

import com.lanronia.objectindex.ObjectIndexException;
import com.lanronia.objectindex.framework.AbstractIndexEngine;
import com.lanronia.objectindex.framework.IndexEngine;
import com.lanronia.objectindex.framework.connections.IndexConnection;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;

/**
 * This class represents the HSQL implementation of the abstract class AbstractIndexEngine and of Interface
 * IndexEngine. It stores the index in an HSQL file database.
 * 
 */
public class HSQLIndexEngine extends AbstractIndexEngine implements IndexEngine
{
	private static final String DRIVER_CLASS_NAME = "org.hsqldb.jdbcDriver";
	/**
	 * With ifexists=true the connection fails when the database files are absent, and
	 * initializeDatabase treats that failure as the signal to create the database.
	 */
	private static final String CONNECT_URL = "jdbc:hsqldb:file:{0};ifexists=true"; // If set to true, then the database must already exist
	private static final String CONNECT_NEW_DATABASE_URL = "jdbc:hsqldb:file:{0};ifexists=false";
	/**
	 * Any other SQL state from a failed acquire is rethrown unchanged.
	 */
	private static final String SQLSTATE_DATABASE_NOT_FOUND = "S1000"; // this is a HSQLDB sqlstate code
	
	private Driver driver;
	
	/**
	 * Connect to the Index Engine
	 * 
	 * @return the HSQL Connection
	 * @throws ObjectIndexException
	 */
	@Override
	public Connection connect() throws ObjectIndexException
	{
		String connectURL = getConnectURL();
		logInternal("Connnect URL: " + connectURL);
		try
		{
			Driver d = getDriver();
			// Without a prior initializeDriver() this returns null and does not try to connect.
			if (d == null)
				return null;
			
			return DriverManager.getConnection(connectURL);
		}
		catch (SQLException e)
		{
			throw new ObjectIndexException(HSQLResources.ErrorConnecting, e);
		}
	}

	/**
	 * Gets the HSQL driver.
	 * 
	 * @return Driver
	 */
	Driver getDriver()
	{
		return driver;
	}
	
	

	/**
	 * Generates the Index Database Connection URL.
	 * 
	 * @return Connection URL.
	 */
	private String getConnectURL()
	{
		// An empty folder uses the bare database name. Example: folder "idx" and name "db" on Unix
		// give "jdbc:hsqldb:file:idx/db;ifexists=true".
		return MessageFormat.format(CONNECT_URL,
				StringUtils.isEmpty(indexFolder) ? getDBName() : indexFolder + File.separatorChar + getDBName());
	}

	/**
	 * Initializes the HSQL driver.
	 * 
	 * @throws ObjectIndexException
	 */
	@Override
	public void initializeDriver() throws ObjectIndexException
	{
		try
		{
			// DriverManager.getConnection is what opens connections here; in connect() this
			// instance is only checked for null.
			driver = (Driver) Class.forName(DRIVER_CLASS_NAME).newInstance();
		}
		catch (Exception ex)
		{
			// Only the message is carried over, not the original exception.
			throw new ObjectIndexException(ex.getMessage());
		}
	}

	@Override
	public void initializeDatabase() throws ObjectIndexException
	{
		// acquiring a connection fails if the database does not exist yet; in that case it is created here
		IndexConnection conn = null;
		try
		{
			conn = connectionPool.acquire();
		}
		catch (ObjectIndexException oie)
		{
			// check to see if the SQLState indicates that the database has not yet
			// been created
			String sqlState = extractSQLState(oie);
			if (SQLSTATE_DATABASE_NOT_FOUND.equals(sqlState))
			{
				// Old index files are removed first, so the new database starts with empty tables.
				deleteOldIndexes();
				createDatabase();
			}
			else
				throw oie;
		}
		finally
		{
			// This runs on both paths; conn is still null when acquire threw.
			connectionPool.release(conn);
		}

		// Runs whether the database already existed or was just created.
		updateNumObjects();
	}

	@Override
	protected void createDatabase() throws ObjectIndexException
	{
		String createURL = MessageFormat.format(CONNECT_NEW_DATABASE_URL, indexFolder + File.separatorChar + getDBName());
		logInternal("Create URL: " + createURL);
		Statement stmt = null;
		Connection conn = null;
		try
		{
			conn = DriverManager.getConnection(createURL);
			stmt = conn.createStatement();
			createIndexTables(stmt);
		}
		catch (SQLException e)
		{
			throw new ObjectIndexException(HSQLResources.ErrorCreatingDatabase, e);
		}
		finally
		{
			// stmt can only be non-null once conn was obtained, so both are closed together.
			if (conn != null)
			{
				IndexUtil.closeStatement(stmt);
				IndexUtil.closeConnection(conn);
			}
		}
	}

	@Override
	protected void shutdownDatabase()
	{
		logInternal("Shutting down HSQL database: ");
		String shutdownCommand = "SHUTDOWN COMPACT";
		
		// when running in non-persisted mode, use the shutdown IMMEDIATELY command
		if (persist == false)
		{
			shutdownCommand = "SHUTDOWN IMMEDIATELY";
		}

		try
		{
			doUpdate(shutdownCommand);
			
			// try to gc here and delete the temp db files
			// non-persist mode.  Don't restore to the last state
			if (persist == false)
			{
				System.gc();

				// This runs only after the shutdown command succeeded; a failed shutdown skips the
				// deletion.
				deleteOldIndexes();
			}
		}
		catch (ObjectIndexException e)
		{
			// ignore errors during shutdown
		}
	}

	
	
	/**
	 * Clears contents of the database.
	 */
	@Override
	public void clear() throws ObjectIndexException
	{
		dropTables();
		createIndexTables();
		updateNumObjects();
		
		// The superclass clear runs only after the tables have been recreated and the count
		// updated.
		super.clear();
	}


}
