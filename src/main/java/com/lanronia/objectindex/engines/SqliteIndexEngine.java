package com.lanronia.objectindex.engines;

import com.lanronia.objectindex.ObjectIndexException;
import com.lanronia.objectindex.framework.AbstractIndexEngine;
import com.lanronia.objectindex.framework.IndexEngine;
import com.lanronia.objectindex.framework.IndexEngineResourceBundle;
import com.lanronia.objectindex.framework.connections.IndexConnection;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

public class SqliteIndexEngine extends AbstractIndexEngine implements IndexEngine {
	
	private static final String DRIVER_CLASS_NAME = "org.sqlite.JDBC";
	private static final String BASE_CONNECT_URL = "jdbc:sqlite:{0}";
    /**
     * The URL has no existence flag, so initializeDatabase decides on creation by querying the
     * servers table rather than by the SQL state of a failed connect.
     */
    private static final String CONNECT_URL = "jdbc:sqlite:{0}";
        
    private Driver driver;
    
    /**
     * Create an object to talk to the Sqlite engine.
     */
	public SqliteIndexEngine() {
			
	}
	
	/**
     * This method establishes a connection with the server.
     * 
     * @return a newly created connection to the server.
     * 
     * @throws com.lanronia.objectindex.ObjectIndexException
     *             If an error occurs when attempting to establish a connection with the server.
     */
	@Override
	public Connection connect() throws ObjectIndexException {
        String url = getConnectURL();
        logInternal("Connnect URL: " + url);
        try {
        	Driver drv = getDriver();
        	if (drv == null) return null;
        	return DriverManager.getConnection(url);
        } catch (SQLException e) {
            throw new ObjectIndexException(IndexEngineResourceBundle.ErrorConnecting, e);
        }
    }  
    
	private Driver getDriver() {
		return driver;
	}
	
	private String getConnectURL() {
        return MessageFormat.format(CONNECT_URL, new Object[] {indexFolder + File.separatorChar + getDBName()});
    }
    
	/**
     * Sqlite needs to load the driver class.
     * If there is an error we throw an exception.
     */
	@Override
	public void initializeDriver() throws ObjectIndexException {
		try {
			driver = (Driver) Class.forName(DRIVER_CLASS_NAME).newInstance();
        } catch (Exception e) {
        	throw new ObjectIndexException(e.getMessage());
        }
	}
	
	/** 
     * This method initializes the Sqlite index engine's database.
     * This consists of testing the connection and creating the database.
     * 
     */
	@Override
	public void initializeDatabase() throws ObjectIndexException {    	
    	IndexConnection testConnection = null;

        try {
			testConnection = connectionPool.acquire();
			// The database is created when the servers table is missing or empty, even though
			// acquiring a connection succeeded.
			if (!initializedDatabase())
				createDatabase();          
        } catch (ObjectIndexException ex) {
            // Rethrown as is; the finally block still releases testConnection, which is null if
            // acquire failed.
            throw ex;
        } finally {
        	connectionPool.release(testConnection);
        }
        updateNumObjects();
	}
	
	// Returns true if the servers table exists and holds at least one row.
	protected boolean initializedDatabase() throws ObjectIndexException {		
		String createURL = MessageFormat.format(CONNECT_URL, new Object[] { indexFolder + File.separatorChar + getDBName() });
    	Connection connection = null;
    	Statement statement = null;
    	ResultSet rs = null;
        try {
            connection = DriverManager.getConnection(createURL);
            statement = connection.createStatement();
            // Any SQLException, including a missing servers table, is treated as an uninitialized
            // database.
            rs = statement.executeQuery("select * from servers");
            // True only when servers holds at least one row.
            return rs.next();            
        } catch (SQLException e) {
            return false;
        } finally {
        	// A close failure throws from the finally block and replaces the boolean being
        	// returned.
        	if (rs != null) {
        		try {
					rs.close();
				} catch (SQLException e) {
					throw new ObjectIndexException(IndexEngineResourceBundle.ErrorExecutingQuery, e);
				}
        	}
        	if (statement != null) {
        		try {
        			statement.close();
        		} catch (SQLException e) {
        			throw new ObjectIndexException(IndexEngineResourceBundle.ErrorExecutingQuery, e);
        		}
        	}
        	if (connection != null) {
        		try {
        			connection.close();
        		} catch (SQLException e) {
        			throw new ObjectIndexException(IndexEngineResourceBundle.ErrorExecutingQuery, e);
        		}
        	}
        }
	}

    /**
     * This method creates the Sqlite index engine's database.
     * 
     */
	@Override
	protected void createDatabase() throws ObjectIndexException {
		// Example: with indexFolder "/idx" and DB name "objects", this gives
		// "jdbc:sqlite:/idx/objects", the same URL that connect uses.
		String createURL = MessageFormat.format(CONNECT_URL, new Object[] { indexFolder + File.separatorChar + getDBName() });
		logInternal("Create URL: " + createURL);

    	Statement statement = null;
        Connection connection = null;
        try {
            connection = DriverManager.getConnection(createURL);
            statement = connection.createStatement();
            createIndexTables(statement);
        } catch (SQLException e) {
            throw new ObjectIndexException(IndexEngineResourceBundle.ErrorCreatingDatabase, e);
        } finally {
            if (connection != null) {                
                IndexUtil.closeStatement(statement);
                IndexUtil.closeConnection(connection);
            }
        }         
    }
	
	@Override
	protected void shutdownDatabase() {
    	logInternal("Shutting down the H2 database: ");
    	try {
    		// Errors during shutdown are ignored
    		doUpdate("SHUTDOWN");
		} catch (ObjectIndexException e) {			
		}
	}
	
    /**
     * This method clears the index. It drops the tables, creates the tables,
     * resets the number of objects and clears the schemas.
     * 
     */
	@Override
    public void clear() throws ObjectIndexException {
        // Tables are dropped before they are recreated, the object count is refreshed on the new
        // empty tables, and super.clear runs last.
        dropTables();
        createIndexTables();
        updateNumObjects();
        super.clear();
    }
}
