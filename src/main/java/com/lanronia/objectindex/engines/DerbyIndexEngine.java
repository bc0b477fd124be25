package com.lanronia.objectindex.engines;

import com.lanronia.objectindex.ObjectIndexException;
import com.lanronia.objectindex.framework.AbstractIndexEngine;
import com.lanronia.objectindex.framework.IndexEngine;
import com.lanronia.objectindex.framework.IndexEngineResourceBundle;
import com.lanronia.objectindex.framework.connections.IndexConnection;
import com.lanronia.objectindex.logging.IndexPerformanceLogger;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

/**
 * This class extends the AbstractIndexEngine is it specifically implements functionality
 * for based on Sql logic specific to Derby.
 */
public class DerbyIndexEngine extends AbstractIndexEngine implements IndexEngine {
	private static final String DRIVER_CLASS_NAME = "org.apache.derby.jdbc.EmbeddedDriver";
    private static final String CONNECT_URL = "jdbc:derby:{0}";
    /**
     * The create=true attribute lets Derby create a missing database; only createDatabase uses
     * this URL.
     */
    private static final String CONNECT_NEW_DATABASE_URL = "jdbc:derby:{0};create=true";
    /**
     * The shutdown=true attribute closes the database when the connection is requested.
     */
    private static final String SHUTDOWN_URL = "jdbc:derby:{0};shutdown=true";
    
    // SQL states checked in initializeDatabase
    private static final String SQLSTATE_CONNECTION_REFUSED = "08004";
    
    /**
     * Either this state or the connection-refused state makes initializeDatabase create the
     * database instead of failing.
     */
    private static final String SQLSTATE_DATABASE_NOT_FOUND = "XJ004";    
    
    private Driver driver;
    
    /**
     * Create an object to talk to the Derby index.
     */
    public DerbyIndexEngine() {    	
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
        	// While initializeDriver has not set the driver, this returns null instead of a
        	// connection, and callers must handle that.
        	if (drv == null) return null;
        	return DriverManager.getConnection(url);
        } catch (SQLException e) {
            throw new ObjectIndexException(IndexEngineResourceBundle.ErrorConnecting, e);
        }
    }
	
	/**
	 * Package-private accessor; the driver object is used only as a check that loading succeeded,
	 * while connections come from DriverManager.
	 */
	Driver getDriver() {
		return driver;
	}

	// Gets the Derby connection URL for embedded mode.
    private String getConnectURL() {
        return MessageFormat.format(CONNECT_URL, new Object[] {indexFolder + File.separatorChar + getDBName()});
    }
    
    /**
     * Derby needs to load the driver class.
     * 
     * If there is an error we throw an exception.
     */
	@Override
    public void initializeDriver() throws ObjectIndexException{
        try {
            // Loading the driver class registers it with DriverManager, which connect and
            // createDatabase rely on.
            driver = (Driver) Class.forName(DRIVER_CLASS_NAME).newInstance();
        } catch (Exception e) {
	    throw new ObjectIndexException(e.getMessage());
        }
    }
        
	/** 
     * This method initializes the Derby index engine's database.
     * This consists of testing the connection and creating the database.
     * 
     */
	@Override
    public void initializeDatabase() throws ObjectIndexException {    	
    	IndexConnection testConnection = null;

        try {
			testConnection = connectionPool.acquire();            
        } catch (ObjectIndexException ex) {
            // Make sure that the db_not_found / connection_refused error was returned, otherwise rethrow. 
            String sqlState = extractSQLState(ex);
            // Both states are treated as a missing database; any other state is rethrown
            // unchanged.
            if (!SQLSTATE_DATABASE_NOT_FOUND.equals(sqlState) && !SQLSTATE_CONNECTION_REFUSED.equals(sqlState))
            	throw ex;
            
            // Create new db
            createDatabase();
        } finally {
        	connectionPool.release(testConnection);
        }
        updateNumObjects();
    }
	
    /**
     * This method creates the Derby index engine's database.
     * 
     */
	@Override
	protected void createDatabase() throws ObjectIndexException {
		// Example: with indexFolder "/idx" and DB name "objects", this gives
		// "jdbc:derby:/idx/objects;create=true".
		String createURL = MessageFormat.format(CONNECT_NEW_DATABASE_URL, new Object[] { indexFolder + File.separatorChar + getDBName() });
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
    
	/**
	 * This method will shutdown the Derby index engine properly to leave the database in a consistent state.
	 * 
	 */
	@Override
    public void shutdown() {
        // The pool is shut down before the database, so the embedded database is shut down after
        // the pool's shutdown call.
        connectionPool.shutdown();    
        IndexPerformanceLogger.stopPerformanceLogging();
        shutdownDatabase();
    }

    /**
     * This method shuts down the Derby index engine's database.
     * 
     */
	@Override
    protected void shutdownDatabase() {
    	String url = MessageFormat.format(SHUTDOWN_URL, new Object[] { indexFolder + File.separatorChar + getDBName() });
    	logInternal("Shutdown URL: " + url);
    	try {
    		// Errors from the shutdown request are ignored
			DriverManager.getConnection(url);
		} catch (SQLException e) {			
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
        // Compression runs after the tables are recreated and before the object count is
        // refreshed.
        compressTables();
        updateNumObjects();
        super.clear();
    }
	
	/**
	 * Runs SQL_COMPRESS_TABLE on seven index tables in the default schema, then commits once after
	 * all of them.
	 */
	private void compressTables() throws ObjectIndexException {
        
        doUpdate(MessageFormat.format(IndexEngineResourceBundle.SQL_COMPRESS_TABLE, new Object[] {IndexUtil.toSQLString(IndexEngineResourceBundle.DEFAULT_SCHEMA), IndexUtil.toSQLString(IndexEngineResourceBundle.TABLE_COLUMNS)}));
        doUpdate(MessageFormat.format(IndexEngineResourceBundle.SQL_COMPRESS_TABLE, new Object[] {IndexUtil.toSQLString(IndexEngineResourceBundle.DEFAULT_SCHEMA), IndexUtil.toSQLString(IndexEngineResourceBundle.TABLE_INDEXES)}));
        doUpdate(MessageFormat.format(IndexEngineResourceBundle.SQL_COMPRESS_TABLE, new Object[] {IndexUtil.toSQLString(IndexEngineResourceBundle.DEFAULT_SCHEMA), IndexUtil.toSQLString(IndexEngineResourceBundle.TABLE_FOREIGNKEYS)}));
        doUpdate(MessageFormat.format(IndexEngineResourceBundle.SQL_COMPRESS_TABLE, new Object[] {IndexUtil.toSQLString(IndexEngineResourceBundle.DEFAULT_SCHEMA), IndexUtil.toSQLString(IndexEngineResourceBundle.TABLE_FK_IDX_COLUMNS)}));
        doUpdate(MessageFormat.format(IndexEngineResourceBundle.SQL_COMPRESS_TABLE, new Object[] {IndexUtil.toSQLString(IndexEngineResourceBundle.DEFAULT_SCHEMA), IndexUtil.toSQLString(IndexEngineResourceBundle.TABLE_DB_OBJECTS)}));
        doUpdate(MessageFormat.format(IndexEngineResourceBundle.SQL_COMPRESS_TABLE, new Object[] {IndexUtil.toSQLString(IndexEngineResourceBundle.DEFAULT_SCHEMA), IndexUtil.toSQLString(IndexEngineResourceBundle.TABLE_POPULATIONS)}));
        doUpdate(MessageFormat.format(IndexEngineResourceBundle.SQL_COMPRESS_TABLE, new Object[] {IndexUtil.toSQLString(IndexEngineResourceBundle.DEFAULT_SCHEMA), IndexUtil.toSQLString(IndexEngineResourceBundle.TABLE_SERVERS)}));
	    // A single commit covers all seven compress statements.
	    doUpdate(IndexEngineResourceBundle.COMMIT);
	 }
}
