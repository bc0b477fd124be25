package com.lanronia.objectindex.engines;

import com.borland.javax.sql.DataStoreDataSourceUtil;
import com.borland.javax.sql.JdbcDataSource;
import com.lanronia.objectindex.ObjectIndexException;
import com.lanronia.objectindex.framework.AbstractIndexEngine;
import com.lanronia.objectindex.framework.IndexEngine;
import com.lanronia.objectindex.framework.IndexEngineResourceBundle;
import com.lanronia.objectindex.framework.connections.IndexConnection;
import com.lanronia.objectindex.logging.IndexPerformanceLogger;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * This class extends the AbstractIndexEngine is it specifically implements functionality
 * for based on Sql logic specific for Blackfish.
 */
public class BlackfishIndexEngine extends AbstractIndexEngine implements IndexEngine { 
	
	private static final String DRIVER_CLASS_NAME = "com.borland.datastore.jdbc.DataStoreDriver";
    private static final String CONNECT_URL = "jdbc:borland:dslocal:{0}";
    
    private static final String SQLSTATE_DATABASE_NOT_FOUND = "08006";
    
    private JdbcDataSource datasource;
    
    /**
     * Create an object to talk to the Blackfish index.
     */
    public BlackfishIndexEngine() {}
    
    /**
     * This method returns the name of the Blackfish JDBC URL based 
     * on the current index library and db file. 
     * 
     * @return the JDBC URL to use for Blackfish
     */
    private String getConnectURL() {
        // Example: with indexFolder "/idx", getDBName() "objects" and '/' as the separator, this
        // gives "jdbc:borland:dslocal:/idx/objects".
        return MessageFormat.format(CONNECT_URL, new Object[] {indexFolder + File.separatorChar + getDBName()});
    }
    
    /**
     * This method establishes a connection with the server.
     * 
     * @return a newly created connection to the server.
    */
    @Override
	public Connection connect() throws ObjectIndexException {
        return connect(false);
    }
	
	/**
     * This method establishes a connection with the server.
     * 
     * @param  create
     *                Whether the database should be created. 
     * @return a newly created connection to the server.
     */
	private Connection connect(boolean create) throws ObjectIndexException {
		String url = getConnectURL();
		logInternal("Connect URL: " + url);
		try {
            // Each call replaces the datasource field, so shutdownDatabase shuts down the data
            // source made by the most recent connect.
            datasource = new JdbcDataSource();
            datasource.setDatabaseName(getDBName());
            Properties properties = datasource.getProperties();
            // When the data source has no properties, a new set is attached so that the
            // setProperty call below has an object to write into.
            if (null == properties)
            {
                properties = new Properties();
                datasource.setProperties(properties);
            }
            // Only createDatabase passes true; connect() always opens without the create flag.
            if (create)
                datasource.setCreate(true);

            properties.setProperty("RecordStatus", "false");
            Connection connection = datasource.getConnection("SYSDBA", "masterkey");
            return connection;
		} catch (SQLException e) {
			throw new ObjectIndexException(IndexEngineResourceBundle.ErrorConnecting, e);
		}
	}
    
    /**
     * This method initializes the Blackfish driver.
     * 
     */
	@Override
    protected void initializeDriver() throws ObjectIndexException {
        try {
            /*
             * Load the Blackfish driver
             */
            Class.forName(DRIVER_CLASS_NAME);
        } catch (Exception e) {
            throw new ObjectIndexException(e.getMessage());
        }
        return;
    }

	/**
	 * This method initializes the Blackfish index engine's database.
	 * This consists of testing the connection and creating the database.
	 * 
	 */
	@Override
	protected void initializeDatabase() throws ObjectIndexException {
        IndexConnection testConnection = null;
        try {
            testConnection = connectionPool.acquire();
        } catch (ObjectIndexException ex) {
            // Make sure that the db_not_found error was returned, otherwise rethrow.
            // Create a new db if necessary
            String sqlState = extractSQLState(ex);
            // Only the not-found state leads to creating the database; any other failure to
            // acquire is rethrown. When acquire throws, testConnection is still null when the
            // finally block releases it.
            if (!SQLSTATE_DATABASE_NOT_FOUND.equals(sqlState))
            	throw ex;
            createDatabase();
        } finally {
            connectionPool.release(testConnection);
        }
        // Runs on both paths, after an existing database opened or after a new one was created.
        updateNumObjects();
    }

    /**
     * This method creates the Blackfish index engine's database.
     * 
     */
	@Override
	protected void createDatabase() throws ObjectIndexException {
    	Statement statement = null;
        Connection connection = null;
        try {
            connection = connect(true);

            // Auto-commit is off while the tables are created and is switched back on in the
            // finally block before the connection is closed.
            connection.setAutoCommit(false);
            
            statement = connection.createStatement();
           
            createIndexTables(statement);
        } catch (SQLException e) {
            throw new ObjectIndexException(IndexEngineResourceBundle.ErrorCreatingDatabase, e);
        } finally {
            // If connect(true) threw, both connection and statement are null and nothing is
            // closed.
            if (connection != null) {
                try {
                    connection.setAutoCommit(true);
                } catch (SQLException sqle){
                    sqle.printStackTrace();
                }
                
                IndexUtil.closeStatement(statement);
                IndexUtil.closeConnection(connection);
            }
        }
    }
	
	/**
     * This method returns the last inserted Id for the Blackfish index engine's database.
     * 
     */
	@Override
	protected int getLastInsertId(Statement statement, IndexConnection connection, String tableName) throws ObjectIndexException {
		ResultSet resultSet = null;
        try {
            long start = System.nanoTime();
            resultSet = statement.getGeneratedKeys();
            // Reads the first column of the first generated-key row; the logged time covers only
            // the key retrieval, in nanoseconds.
            resultSet.next();
            int retval = resultSet.getInt(1);
            long elapsedParseTime = System.nanoTime() - start;
            IndexPerformanceLogger.logSelectTime("statement.getGeneratedKeys()", elapsedParseTime);
            return retval;
        } catch (SQLException e) {
            throw new ObjectIndexException(IndexEngineResourceBundle.ErrorGettingInsertId, e);
        } finally {
            IndexUtil.closeResultSet(resultSet);
        }
	}
	
	/**
     * This method shutdown the Blackfish index engine's database.
     * 
     */
	@Override
	protected void shutdownDatabase() {
		DataStoreDataSourceUtil.shutDownDataStore(datasource);
		// Cleared after shutdown; connect assigns a new data source on each call.
		datasource = null;
	}

    /**
     * This method clears the index. It drops the tables, creates the tables,
     * resets the number of objects and clears the schemas.
     * 
     */
	@Override
    public void clear() throws ObjectIndexException {
        // Tables are dropped before they are recreated, and the object count is refreshed only
        // after the new empty tables exist; super.clear runs last.
        dropTables();
        createIndexTables();
        updateNumObjects();
        super.clear();
    }
}
