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
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

/**
 * This class extends the AbstractIndexEngine. It specifically implements functionality
 * specific to the H2 based logic.
 */
public class H2IndexEngine extends AbstractIndexEngine implements IndexEngine {
	
	private static final String DRIVER_CLASS_NAME = "org.h2.Driver";
	private static final String BASE_CONNECT_URL = "jdbc:h2:{0}";
    /**
     * With ifexists=true H2 does not create a missing database, so connecting fails with the
     * not-found state that initializeDatabase catches. Creation goes only through
     * getNewConnectUrl.
     */
    private static final String CONNECT_URL = "jdbc:h2:{0};ifexists=true";
    private static final String CONNECT_NEW_DATABASE_URL = "jdbc:h2:{0};ifexists=false";

    // SQL state checked in initializeDatabase
    private static final String SQLSTATE_DATABASE_NOT_FOUND = "90013";    
        
    // Lock File Suffix
    private static final String LOCK_SUFFIX = ".lock.db";
  
    protected Driver driver;
    
    /**
     * Create an object to talk to the H2 engine.
     */
	public H2IndexEngine() {
			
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
		// The objectindex.dbname system property, when set, replaces indexFolder plus DB name and
		// is used as given, here and in createDatabase.
		if (System.getProperty(TEST_DBNAME) != null) {
			return MessageFormat.format(getConnectUrl(), new Object[] {System.getProperty(TEST_DBNAME)});
		}
        return MessageFormat.format(getConnectUrl(), new Object[] {indexFolder + File.separatorChar + getDBName()});
    }
	
	/**
	 * Overridden by H2TCPIndexEngine; getConnectURL formats whichever template this returns.
	 */
	protected String getConnectUrl() {
		return CONNECT_URL;
	}
    
	/**
     * H2 needs to load the driver class.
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
     * This method initializes the H2 index engine's database.
     * This consists of testing the connection and creating the database.
     * 
     */
	@Override
	public void initializeDatabase() throws ObjectIndexException {    	
    	IndexConnection testConnection = null;

        try {
			testConnection = connectionPool.acquire();            
        } catch (ObjectIndexException ex) {
            // Create the db if it was not found; tolerate the known H2 storage errors, otherwise rethrow.
            String sqlState = extractSQLState(ex);
            if (!SQLSTATE_DATABASE_NOT_FOUND.equals(sqlState)) {
            	// Two storage error messages from the cause are tolerated: initialization then
            	// continues to updateNumObjects without creating the database.
            	if (ex.getCause().getMessage().contains("double allocation in file") ||
            		ex.getCause().getMessage().contains("Unexpected code path")) {
            		// ignored
            	} else 
            		throw ex;
            } else {
            	// Only the not-found state leads to creation.
            	createDatabase();
            }
        } finally {
        	connectionPool.release(testConnection);
        }
        updateNumObjects();
	}
	
    /**
     * This method creates the H2 index engine's database.
     * 
     */
	@Override
	protected void createDatabase() throws ObjectIndexException {
		// Uses getNewConnectUrl so a subclass can add its own URL options. Example: "/idx" and
		// "objects" give "jdbc:h2:/idx/objects;ifexists=false".
		String createURL = MessageFormat.format(getNewConnectUrl(), new Object[] { System.getProperty(TEST_DBNAME) != null
				? System.getProperty(TEST_DBNAME) : indexFolder + File.separatorChar + getDBName() });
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
	
	protected String getNewConnectUrl() {
		return CONNECT_NEW_DATABASE_URL;
	}
	
	// Gets the H2 lock file suffix.
	@Override
	protected String getLockFileSuffix() {
		// Returns ".lock.db", the suffix used for this engine's lock file.
		return LOCK_SUFFIX;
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
        dropTables();
        createIndexTables();
        updateNumObjects();
        super.clear();
    }
}
