package com.lanronia.objectindex.framework;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.Column;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.EnumParameterType;
import com.lanronia.dbobject.generic.ForeignKey;
import com.lanronia.dbobject.generic.Index;
import com.lanronia.dbobject.generic.IndexColumn;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.Parameter;
import com.lanronia.dbobject.generic.PrimaryKeyIndex;
import com.lanronia.dbobject.generic.UniqueKeyIndex;
import com.lanronia.objectindex.IndexedTypesEnum;
import com.lanronia.objectindex.ObjectIndexException;
import com.lanronia.objectindex.SelectionUtil;
import com.lanronia.objectindex.engines.HSQLResources;
import com.lanronia.objectindex.engines.IndexUtil;
import com.lanronia.objectindex.engines.WhereClauseGenerator;
import com.lanronia.objectindex.engines.requests.SelectRequestImpl;
import com.lanronia.objectindex.framework.connections.IndexConnection;
import com.lanronia.objectindex.framework.connections.IndexConnection.StatementType;
import com.lanronia.objectindex.framework.connections.IndexConnectionPool;
import com.lanronia.objectindex.framework.requests.MainPopulationLoader;
import com.lanronia.objectindex.logging.IndexLog;
import com.lanronia.objectindex.logging.IndexPerformanceLogger;
import com.lanronia.objectindex.selections.Selection;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DurationFormatUtils;

/**
 * Basic semantics implemented for an IndexEngine
 */
public abstract class AbstractIndexEngine implements IndexEngine {

	/**
	 * Maps the current row of a result set to one value; getList calls it once per row.
	 */
	private abstract static class ResultTranslator<T> {
		public static final ResultTranslator<Integer> INTEGER_TRANSLATOR = new ResultTranslator<Integer>() {

			@Override
			@SuppressWarnings("boxing")
			Integer translate(ResultSet rs) throws SQLException {
				// Reads the first column as an int.
				return rs.getInt(1);
			}

		};

		abstract T translate(ResultSet rs) throws SQLException;
	}

	private static final String INDEXDB_FOLDER = "IndexDB"; //$NON-NLS-1$

	private static final String DBNAME = "cache"; //$NON-NLS-1$

	/**
	 * Extension for the index log file
	 */
	private static final String LOG_EXT = "_log.log"; //$NON-NLS-1$

	/**
	 * Message written to the index log
	 */
	private static final String CLEAR = "INDEX CLEARED";  //$NON-NLS-1$

	/**
	 * Message written to the index log
	 */
	private static final String INITIALIZE = "INDEX INITIALIZED: {0}, {1}, {2}, {3}"; //$NON-NLS-1$

	/**
	 * Message written to the index log
	 */
	private static final String SHUTDOWN = "INDEX ENGINE SHUTDOWN"; //$NON-NLS-1$

	public static final String TEST_DBNAME = "objectindex.dbname"; //$NON-NLS-1$

	private static final String LOCK_SUFFIX = ".lck"; //$NON-NLS-1$

	private static final char LINUX_SEPARATOR = '/';

	private static final char WINDOWS_SEPARATOR = '\\';
	
	/**
	 * Extracts the last part of a directory path (everything after the last directory separator)
	 * @param location
	 * @return
	 */
	private static String getNameFromPath(String location) {
		if (location == null) return null;
		// An empty path is returned unchanged. If neither separator is found, max(-1, -1) + 1 = 0
		// and the whole string is returned. "C:\data/IndexDB" gives "IndexDB"; a trailing
		// separator gives "".
		if (location.length() ==0) return location;
		
		int idx = location.lastIndexOf(LINUX_SEPARATOR);
		int idxw = location.lastIndexOf(WINDOWS_SEPARATOR);
		// Both separator styles are checked, so mixed paths work on any platform.
		return location.substring(Math.max(idx, idxw) + 1);
	}

	/**
	 * Name of the index database to attach
	 */
	private String dbName;

	/**
	 * Log to use
	 */
	private IndexLog log;

	/**
	 * One pooled connection per loader while it is batching. The key is present only between
	 * startBatch/getBatchStatement and endBatch.
	 */
	private Map<MainPopulationLoader, IndexConnection> batchMap = Collections
	.synchronizedMap(new HashMap<MainPopulationLoader, IndexConnection>());

	/**
	 * Path of the index database
	 */
	protected String indexFolder;

	/**
	 * True if index should be persisted for subsequent use
	 */
	protected boolean persist;

	/**
	 * true if we created indexFolder and it belongs to us
	 */
	protected boolean ownFolder;

	/**
	 * Number of objects to index
	 */
	protected int indexSize;

	/**
	 *  Number of objects to return in a query
	 */
	protected int resultSize;

	/**
	 *  Number of objects in the index
	 */
	protected int numObjects;

	/**
	 * Indexed types.
	 */
	protected Set<EnumObjectType> indexedTypes;

	/**
	 * Pool of connections
	 */
	protected IndexConnectionPool connectionPool;

	@Override
	public void initialize(String indexFolder, int indexSize, int resultSize, boolean persist, IndexedTypesEnum... types)
	throws ObjectIndexException {

		// indexFolder must not be null.
		this.indexFolder = indexFolder.trim();
		this.persist = persist;
		this.indexSize = indexSize;
		this.resultSize = resultSize;
		this.indexedTypes = IndexedTypesEnum.getTypes(types);
		this.connectionPool = new IndexConnectionPool(this);
		ownFolder = false;

		String testDbName = System.getProperty(TEST_DBNAME);
		// With the test property set, dbName is used as given and indexFolder is emptied. No
		// pruning is done and the folder is not owned.
		if (!StringUtils.isEmpty(testDbName)) {
			dbName = testDbName;
			// Test only. If we have a different dbName, we assume that the full path has been specified.
			this.indexFolder = ""; //$NON-NLS-1$
		} else {
			if (!persist) {
				// Runs while ownFolder is still false and before "IndexDB" is appended, so stale
				// "cache*" file sets are pruned one by one in the folder as passed in. The folder
				// is not emptied wholesale here.
				deleteOldIndexes();
				// Each non-persistent run gets its own file set, e.g. "cache123456789", so it can
				// coexist with older sets until they are pruned.
				dbName = DBNAME + System.currentTimeMillis();
			} else {
				dbName = DBNAME;
			}

			// Set only after the pruning above. From here on, deleteOldIndexes (called at
			// shutdown) empties this whole folder instead of pruning by file set.
			ownFolder = true; // we created indexFolder so it belongs to us
			// If we have been editing and persisting an index, we'll have a specified directory for that index that already
			// contains the "IndexDB" folder. If not, we ensure the indexFolder location contains an "IndexDB" sub-folder 
			// and append it as necessary. In this way we keep the index we're working on and any others the user may keep 
			// permanently in a consistent location
			if (!getNameFromPath(this.indexFolder).equalsIgnoreCase(INDEXDB_FOLDER)) {
				if(!this.indexFolder.endsWith(File.separator)) {
					this.indexFolder += File.separator;
				}
				this.indexFolder += INDEXDB_FOLDER;
			}
		}

		// The driver must be loaded before the database can be opened.
		initializeDriver();
		initializeDatabase();

		// indexFolder here is the parameter, not the field, so the log records the folder as
		// passed in. It does not show the resolved IndexDB path. The numbers go through
		// MessageFormat's default number format (10000 is written "10,000"); persist is converted
		// to a string first.
		getLog().log(MessageFormat.format(INITIALIZE, indexFolder, indexSize, resultSize, String.valueOf(persist)));
	}

	@Override
	public IndexLog getLog() {
		if(log == null) {
			// Created once and cached, so the log file's path is fixed by indexFolder and dbName
			// at the first call.
			log = IndexLog.getLog(new File(indexFolder + File.separatorChar + getDBName() + LOG_EXT));
		}
		return log;
	}

	/**
	 * @return the indexDBName
	 */
	protected final String getDBName() {
		return dbName;
	}

	public abstract Connection connect() throws ObjectIndexException;

	@Override
	public int getMaxResults() {
		return resultSize;
	}

	@Override
	public int getMaxObjects() {
		return indexSize;
	}

	/**
	 * @return the indexedTypes
	 */
	@Override
	public Set<EnumObjectType> getIndexedTypes() {
		return indexedTypes;
	}

	/**
	 * Returns {@code true} if the index has reached its limit
	 * @return full (True/False)
	 */
	@Override
	public boolean isFull() {
		// True once the count reaches the limit, so an index with a limit of 0 is full from the
		// start.
		return numObjects >= getMaxObjects();
	}

	/**
	 * Initializes the driver associated with this engine
	 * @throws ObjectIndexException
	 */
	protected abstract void initializeDriver() throws ObjectIndexException;

	protected abstract void initializeDatabase() throws ObjectIndexException;

	protected abstract void createDatabase() throws ObjectIndexException;

	protected abstract void shutdownDatabase();

	/**
	 * Lock file suffix used by deleteOldIndexes to decide whether a file set is still in use.
	 */
	protected String getLockFileSuffix() {
		return LOCK_SUFFIX;
	}

	/**
	 * Deletes the specified folder 
	 * @param folder folder to delete
	 * @param rootEmpty if true, only the contents are deleted and the folder itself is kept
	 * @return true if deleted successfully
	 */
	private static boolean deleteFolder(File folder, boolean rootEmpty) {
		// Safety check
		if (folder == null) {
			return false;
		}

		if(!folder.exists()) {
			// Nothing to do..
			return !rootEmpty;
		}

		if (!folder.isDirectory()) {
			return false;
		}

		// When keeping the root, the result is true only if every child was removed. When deleting
		// the root, only folder.delete() decides, and it fails if any child remains.
		boolean ret = rootEmpty;

		File[] files = folder.listFiles();
		// listFiles returns null on an I/O error; the contents are then left alone.
		if(null != files) {
			for (int i = 0; i < files.length; i++) {
				try {
					File file = files[i];
					if (file.isDirectory()) {
						if (!deleteFolder(file, false)) {
							ret = false;
						}
					} else {
						if (!file.delete()) {
							ret = false;
						}
					}
				} catch (Exception e) {
					ret = false;
				}

			}
		}
		if(!rootEmpty) {
			return folder.delete();
		}
		return ret;
	}

	/**
	* Removes old indexes that haven't been removed properly.
	*/
	protected void deleteOldIndexes() throws ObjectIndexException {
		try {
			if (indexFolder == null || indexFolder.isEmpty()) {
				return;
			}
			File propertiesFile = new File(indexFolder);
			if (!propertiesFile.exists() || !propertiesFile.isDirectory()) {
				return;
			}
			if(ownFolder) {
				// The folder is emptied but kept.
				deleteFolder(propertiesFile, true);
			} else {
				String dirId = indexFolder;
				if(!dirId.endsWith(File.separator)) {
					dirId += File.separator;
				}
	
				String[] files = propertiesFile.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.startsWith(DBNAME);
					}
				});
	
				if(null == files) {
					return;
				}
	
				Map<String, Collection<String>> sets = new HashMap<String, Collection<String>>();
				for (String toDel: files) {
					// Matched files are grouped by the part of the name before the first '.', so
					// "cache123.lck" and "cache123.data" form the set "cache123", and each set is
					// kept or deleted as a whole. A name without a '.' is a set of its own.
					String normalized = toDel.indexOf('.') < 0 ? toDel : toDel.substring(0, toDel.indexOf('.'));
					if (sets.get(normalized) == null) {
						sets.put(normalized, new ArrayList<String>());
					}
					sets.get(normalized).add(toDel);
				}
	
				for (Entry<String, Collection<String>> entry : sets.entrySet()) {
					boolean delete = true;
					long now = System.currentTimeMillis();
					//each job has a set of files
					//if it's still alive then it has at least one lock file in place
					if (entry.getValue().contains(entry.getKey() + getLockFileSuffix())) {
						//keep the set if any of its files was modified less than a month ago
						for (String toLoad : entry.getValue()) {
							File f = new File(dirId + toLoad);
							// formatPeriod with "MM" gives whole elapsed months, zero-padded: a
							// file changed 20 days ago yields "00" (kept), one changed 40 days ago
							// yields "01". A file with no readable timestamp reports 0, which
							// gives a large month count.
							String diff = DurationFormatUtils.formatPeriod(f.lastModified(), now, "MM");
							try {
								if(Integer.parseInt(diff) <= 0) {
									delete = false;
									break;
								}
							} catch (NumberFormatException e) {
								// If the period can't be parsed as a number, the set is kept.
								delete = false;
								break;
							}
						}
					}
					if (delete) {
						for (String s: entry.getValue()) {
							try { 
								File f = new File(dirId + s);
								// Delete failures and exceptions are ignored, so one locked or
								// vanished file doesn't stop the rest of the set.
								f.delete();
							} catch (Exception e) {

							}
						}
					}
				}
			}
		} catch (SecurityException e) {
			//we don't have permission, continue
			getLog().logThrowable(e);
		}
	}

	/**
	 * Extract, if possible, a SQLState string
	 * 
	 * @param e
	 * @return the SQState string
	 */
	protected String extractSQLState(ObjectIndexException e) {
		Throwable cause = e.getCause();
		// Returns null when the cause is missing or is not an SQLException.
		return cause instanceof SQLException ? ((SQLException)cause).getSQLState() : null;
	}


	/**
	 * Create the index tables
	 * @throws ObjectIndexException 
	 */
	protected void createIndexTables() throws ObjectIndexException{
		IndexConnection conn = null;
		try {
			conn = connectionPool.acquire();
			Statement s = conn.getStatement(1);
			createIndexTables(s);
		} finally {
			// Reached even when acquire failed, with conn still null.
			connectionPool.release(conn);
		}

	}

	/**
	 * Creation order; dropTables drops the same tables in exactly the reverse order, so keep both
	 * lists in step.
	 */
	protected void createIndexTables(Statement s) throws ObjectIndexException{
		doUpdate(s, HSQLResources.SQL_CREATE_SERVERS);
		doUpdate(s, HSQLResources.SQL_CREATE_POPULATIONS);
		doUpdate(s, HSQLResources.SQL_CREATE_DB_OBJECTS);
		doUpdate(s, HSQLResources.SQL_CREATE_COLUMNS);
		doUpdate(s, HSQLResources.SQL_CREATE_INDEXES);
		doUpdate(s, HSQLResources.SQL_CREATE_FOREIGNKEYS);
		doUpdate(s, HSQLResources.SQL_CREATE_FK_IDX_COLUMNS);

	}

	/**
	 * @return the connectionPool
	 */
	public IndexConnectionPool getConnectionPool() {
		return connectionPool;
	}

	/**
	 * Log a message (currently does nothing)
	 * @param message
	 */
	public void logInternal(String message) {
		// Intentionally a no-op hook; queries are passed here before they run.
		return;
	}

	/**
	 * Log a message (currently does nothing)
	 * @param message to log
	 */
	public void log(String message) {
		return;
	}

	/**
	 * Shutdown the HSQLServer
	 */
	@Override
	public void shutdown() {
		// Pending batches are flushed while the database is still running. The pool is shut down
		// after the database, and index files are removed only after both.
		endAllBatches();
		shutdownDatabase();

		connectionPool.shutdown();

		if (!persist) {
			System.gc();
			try {
				// ownFolder is normally true by now, so this empties the whole IndexDB folder.
				// Persistent indexes are never removed. Failures are ignored so shutdown still
				// logs and closes the log.
				deleteOldIndexes();
			} catch (ObjectIndexException e) {
			}
		}

		IndexPerformanceLogger.stopPerformanceLogging();
		// cached selects answer for this index only
		SelectRequestImpl.clearMemCache();

		getLog().log(SHUTDOWN);
		// Closed last; the cached log is not recreated by later getLog calls.
		getLog().close();
	}

	protected void dropTables() throws ObjectIndexException {
		// Reverse of the creation order in createIndexTables(Statement).
		doUpdate("DROP TABLE "+HSQLResources.TABLE_FK_IDX_COLUMNS); //$NON-NLS-1$
		doUpdate("DROP TABLE "+HSQLResources.TABLE_FOREIGNKEYS); //$NON-NLS-1$
		doUpdate("DROP TABLE "+HSQLResources.TABLE_INDEXES); //$NON-NLS-1$
		doUpdate("DROP TABLE "+HSQLResources.TABLE_COLUMNS); //$NON-NLS-1$
		doUpdate("DROP TABLE "+HSQLResources.TABLE_DB_OBJECTS); //$NON-NLS-1$
		doUpdate("DROP TABLE "+HSQLResources.TABLE_POPULATIONS); //$NON-NLS-1$
		doUpdate("DROP TABLE "+HSQLResources.TABLE_SERVERS); //$NON-NLS-1$
	}

	/**
	 * 
	 * Method that gets the id of the server, returns -1 if not found
	 * 
	 * @param serverUUID
	 * @return The servers ID
	 * @throws ObjectIndexException
	 */
	@Override
	public int getServerId(String serverUUID) throws ObjectIndexException {
		String query = HSQLResources.SQL_SELECT_SERVER_ID;

		// Server names are stored upper-cased. insertServer and getServerId must normalise the
		// same way or lookups will miss.
		String serverName = IndexUtil.toSQLString(serverUUID).toUpperCase();

		query = MessageFormat.format(query, serverName);

		return getSingleInt(query);

	}

	/**
	 * Inserts a new server and creates servers id from the newly
	 * inserted row.
	 * @param serverUUID The UUID of the server
	 * @return serverId SERVER ID
	 * @throws ObjectIndexException
	 */
	@Override
	public int insertServer(String serverUUID) throws ObjectIndexException {
		String query = HSQLResources.SQL_INSERT_SERVER;

		// Same upper-casing as getServerId, so the stored name matches later lookups.
		String serverName = IndexUtil.toSQLString(serverUUID).toUpperCase();

		query = MessageFormat.format(query, serverName);

		return doInsert(HSQLResources.TABLE_SERVERS, query);
	}

	@Override
	public void clear() throws ObjectIndexException {
		getLog().log(CLEAR);
	}

	@Override
	public void clearObject(int serverId, ServerIdentifier ownerId,
			int populationId, ObjectIdentifier object) throws ObjectIndexException {

		if (!indexedTypes.contains(object.getType_())) {
			return;
		}

		String sql;
		boolean deleted = false;
		int res = 0;

		if (object.getType_() == EnumObjectType.INDEX && (object.getParent() != null)) {
			// Every index row matching the name, schema and parent table is deleted individually,
			// not by population.
			for (Integer indexId : getIndexesIds(serverId, object.getName(), object.getSchema(), 
					(object.getParent() != null) ?  object.getParent().getName() : null)) {

				//we're not deleting by population. there are not many indexes.
				sql = MessageFormat.format(HSQLResources.SQL_DELETE_OBJECT_BY_ID, String.valueOf(indexId));
				res = doUpdateWithResult(sql);
				deleted = deleted || (res > 0);
			}
		} else {

			//If we're clearing 1 object, we only need to identify it in the calling loop.
			//If we're clearing the roots folders, the new population is by default the root population
			//(no scopeobject previously to suplant it)
			populationId = (populationId < 0) ? getPopulationId(serverId, SelectionUtil.getCatalogSchema(ownerId, object), null, 
					object.getType_().getName(), null) : populationId;

					sql = HSQLResources.SQL_DELETE_OBJECT;
					sql = MessageFormat.format(sql, String.valueOf(populationId),
							IndexUtil.getSQLOp(object.getName()), IndexUtil.toSQLString(object.getName()),
							IndexUtil.getSQLOp(object.getSchema()), IndexUtil.toSQLString(object.getSchema()));
					res = doUpdateWithResult(sql);
					deleted = deleted || (res > 0);
		}

		// The object count is only re-read from the database when a row was actually deleted.
		if (deleted) {
			updateNumObjects();
		}
	}

	@Override
	public void clearObject(int serverId, ServerIdentifier ownerId, ObjectIdentifier object)
	throws ObjectIndexException {
		// -1 makes clearObject look up the root population itself.
		clearObject(serverId, ownerId, -1, object);
	}

	@Override
	public void clearOldestPopulation() throws ObjectIndexException {
		doUpdate(HSQLResources.SQL_DELETE_OLDEST_POPULATION);
		updateNumObjects();
	}

	/****************************************************************************************************************************/


	protected int getLastInsertId(Statement s, IndexConnection conn, String tableName)
	throws ObjectIndexException {
		ResultSet rs = null;
		String query = MessageFormat.format(HSQLResources.SQL_IDENTITY_VAL_LOCAL, tableName);
		try {
			// Execute query
			long start = System.nanoTime();
			logInternal(query);
			// The statement passed in is replaced by the plain statement of the same connection.
			// The id query must run on the connection that did the insert, before that connection
			// is released.
			s = conn.getStatement(1);
			rs = s.executeQuery(query);

			// Process the results
			rs.next();

			long end = System.nanoTime();
			IndexPerformanceLogger.logSelectTime(query, end - start);
			return rs.getInt(1);
		} catch (SQLException e) {
			throw new ObjectIndexException(HSQLResources.ErrorGettingInsertId, e);
		} finally {
			IndexUtil.closeResultSet(rs);
		}

	}


	/****************************************************************************************************************************/


	/**
	 * Looks up a population and returns its populationId.
	 * @param serverId
	 * @param catalogSchema
	 * @param parentId
	 * @param type
	 * @param specific
	 * @return The population id, -1 if not found.
	 * @throws ObjectIndexException
	 */
	@Override
	public int getPopulationId (int serverId, String catalogSchema, Integer parentId, String type, String specific)
	throws ObjectIndexException {
		String query = HSQLResources.SQL_SELECT_POPULATION_ID;

		// Argument order must match SQL_SELECT_POPULATION_ID: {0} server id, then an
		// operator/value pair for catalog-schema ({1},{2}) and parent ({3},{4}), {5} type, and an
		// operator/value pair for specific ({6},{7}).
		query = MessageFormat.format(query, String.valueOf(serverId), IndexUtil.getSQLOp(catalogSchema), 
				IndexUtil.toSQLString(catalogSchema),IndexUtil.getSQLOp(parentId), IndexUtil.toSQLString(parentId), 
				IndexUtil.toSQLString(type), IndexUtil.getSQLOp(specific), IndexUtil.toSQLString(specific)); 

		return getSingleInt(query);
	}

	/**
	 * 
	 * @param serverId
	 * @param catalogSchema
	 * @param type
	 * @param isDefault
	 * @param isComplete
	 * @param rebuiltVersion
	 * @return The population id of the created population.
	 * @throws ObjectIndexException
	 */
	@Override
	public int insertPopulation(Integer serverId, String catalogSchema, String type, boolean isDefault,
			boolean isComplete, int rebuiltVersion, String specific) throws ObjectIndexException {
		String query = HSQLResources.SQL_INSERT_POPULATION;

		query =	MessageFormat.format(	query, IndexUtil.toSQLString(serverId), IndexUtil.toSQLString(catalogSchema), IndexUtil.toSQLString(type), 
				IndexUtil.toSQLString(isDefault), String.valueOf(isComplete), String.valueOf(rebuiltVersion), IndexUtil.toSQLString(specific), 
				IndexUtil.now());

		return doInsert(HSQLResources.TABLE_POPULATIONS, query);
	}

	@Override
	public void updatePopulation(int populationId, boolean completed) throws ObjectIndexException {
		IndexConnection conn = null;
		try {
			conn = connectionPool.acquire();
			PreparedStatement s = conn.getPreparedStatement(StatementType.POP);
			s.setBoolean(1, completed);
			s.setInt(2, populationId);
			logInternal(HSQLResources.SQL_UPDATE_POPULATION);
			s.executeUpdate();
		} catch (SQLException e) {
			throw new ObjectIndexException(HSQLResources.ErrorUpdating, e);
		} finally {
			connectionPool.release(conn);
		}
	}

	/****************************************************************************************************************************/
	/**
	 * Method that retrieves the ID of an object in the index
	 * 
	 * @param serverId Server ID
	 * @param ownerId
	 * @param io
	 * @return ID of the DB Object identified by ObjectIdentifier, -1 if not found
	 * @throws ObjectIndexException
	 */
	@Override
	public int getObjectId (int serverId, ServerIdentifier ownerId, ObjectIdentifier io)
	throws ObjectIndexException {

		String query = HSQLResources.SQL_SELECT_OBJECT_ID;

		String catalogSchema = SelectionUtil.getCatalogSchema(ownerId, io);

		// Argument order must match SQL_SELECT_OBJECT_ID: {0} server, {1}/{2} catalog-schema, {3}
		// type, {4} name, then operator/value pairs for schema, specific and version.
		query = MessageFormat.format(query, String.valueOf(serverId),
				IndexUtil.getSQLOp(catalogSchema), IndexUtil.toSQLString(catalogSchema),
				IndexUtil.toSQLString(io.getType_().getName()),
				IndexUtil.toSQLString(io.getName()),
				IndexUtil.getSQLOp(io.getSchema()), IndexUtil.toSQLString(io.getSchema()),
				IndexUtil.getSQLOp(io.getSpecific()), IndexUtil.toSQLString(io.getSpecific()),
				IndexUtil.getSQLOp(io.getVersion()), IndexUtil.toSQLString(io.getVersion()));

		return getSingleInt(query);
	}

	/****************************************************************************************************************************/


	/**
	 * Method that inserts into DB Objects
	 * 
	 * @param loader
	 * @param populationId
	 * @param parentObjectId
	 * @param io
	 * @param abruptEndDetected
	 * @param useBatch
	 * @return The id of the inserted object, -1 when batched.
	 * @throws ObjectIndexException
	 */
	@Override
	public int insertObject(MainPopulationLoader loader, int populationId, Integer parentObjectId, ObjectIdentifier io, 
			boolean abruptEndDetected, boolean useBatch)
	throws ObjectIndexException {

		IndexConnection conn = null;
		PreparedStatement s = null;
		// Batching is used only if the loader has an open batch. Otherwise the row is inserted at
		// once and its real id returned, even when the caller asked for batching.
		useBatch = useBatch && inBatch(loader);

		try {       
			if (useBatch) {
				s = getBatchStatement(loader, StatementType.OBJ);
			} else {
				conn = connectionPool.acquire();
				s = conn.getPreparedStatement(StatementType.OBJ);    
			}      

			s.setInt(1, populationId);            
			if (parentObjectId == null) {
				s.setNull(2, Types.INTEGER);
			} else {
				s.setInt(2, parentObjectId);
			}
			s.setString(3, io.getName());

			String objType = null;
			if(shouldSetSchema(io.getType_())) objType = io.getSchema();

			s.setString(4, objType);
			s.setString(5, io.getSpecific());
			s.setString(6, io.getVersion());           
			s.setBoolean(7, abruptEndDetected);


			// Counted before the row is executed. A batched row counts towards isFull before it
			// reaches the database, and a row whose update throws has already been counted.
			// updateNumObjects resets the count from the database.
			synchronized (this) {
				numObjects++;
			}
			if (useBatch) {
				s.addBatch();
				// A batched row has no id yet; -1 means the caller cannot use it as a parent id
				// until endBatch has run.
				return -1;
			} else {
				logInternal("(prepared insert object statement)"); //$NON-NLS-1$
				long start = System.nanoTime();
				s.executeUpdate();
				long elapsedTime = System.nanoTime() - start;
				IndexPerformanceLogger.logInsertTime(Messages.AbstractIndexEngine_0, elapsedTime);
				return getLastInsertId(s, conn, HSQLResources.TABLE_DB_OBJECTS); 
			}


		} catch (SQLException e) {
			throw new ObjectIndexException(HSQLResources.ErrorInsertingObject, e);
		} finally {
			// A batch connection stays owned by batchMap until endBatch. Only a connection
			// acquired here is released.
			if (!useBatch) {
				connectionPool.release(conn);
			}
		}
	}



	/**
	 * Sometimes the schema field exists but is not set since it's not needed to further identify the object. 
	 * @param type Object type being indexed
	 * @return True if the schema is to be set.
	 */
	private boolean shouldSetSchema(EnumObjectType type) {
		return (type == EnumObjectType.ROLE) ? false : true;
	}

	/**
	 * Method that inserts into Columns.
	 * @param loader
	 * @param parentId
	 * @param columnNumber
	 * @param name
	 * @param type
	 * @param size
	 * @param precision
	 * @param scale
	 * @param direction
	 * @param nullable
	 * @param useBatch
	 * @throws ObjectIndexException
	 */
	private void insertColumn(MainPopulationLoader loader, int parentId, Integer columnNumber, String name,
			String type, Long size, Integer precision, Integer scale, String direction, 
			Boolean nullable, boolean useBatch) throws ObjectIndexException {

		// Arguments
		if (null == columnNumber) {
			// Checked before any connection is taken, so nothing needs releasing.
			throw new NullPointerException();			
		}

		IndexConnection conn = null;
		PreparedStatement s = null;
		useBatch = useBatch && inBatch(loader);

		try {                              
			if (useBatch) {
				s = getBatchStatement(loader, StatementType.COLUMN);
			} else {
				conn = connectionPool.acquire();
				s = conn.getPreparedStatement(StatementType.COLUMN);        
			}    
			s.setInt(1, parentId);            
			s.setInt(2, columnNumber);            
			s.setString(3, name);            
			s.setString(4, type);
			s.setObject(5, size, Types.BIGINT);            
			s.setObject(6, precision, Types.INTEGER);            
			s.setObject(7, scale, Types.INTEGER);            
			s.setString(8, direction);            
			// A null nullable flag is stored as 0, the same as false.
			s.setShort(9, (short) (Boolean.TRUE.equals(nullable) ? 1 : 0));

			if (useBatch) {
				s.addBatch();
			} else {
				logInternal("(prepared insert column statement)"); //$NON-NLS-1$
				long start = System.nanoTime();
				s.executeUpdate();
				long elapsedTime = System.nanoTime() - start;
				IndexPerformanceLogger.logInsertTime(Messages.AbstractIndexEngine_1, elapsedTime);
			}       
		} catch (SQLException e) {
			throw new ObjectIndexException(HSQLResources.ErrorInsertingColumn, e);
		} finally {
			if (!useBatch) {
				connectionPool.release(conn);
			}
		}
	}

	/****************************************************************************************************************************/

	/**
	 * Queries the database and updates the number of objects reported by the index.
	 * 
	 * @throws ObjectIndexException
	 */
	protected synchronized void updateNumObjects() throws ObjectIndexException {
		// getSingleInt returns -1 if the count query yields no row.
		numObjects = getSingleInt(HSQLResources.SQL_SELECT_OBJECT_COUNT);
	}

	/**
	 * Retrieves a single integer. 
	 * @param query
	 * @return integer retrieved. -1 if not found.
	 * @throws ObjectIndexException 
	 */
	private int getSingleInt(String query) throws ObjectIndexException {
		IndexConnection conn = null;
		ResultSet resultSet = null;

		try {
			conn = connectionPool.acquire();
			Statement s = conn.getStatement(1);

			// Execute query
			logInternal(query);
			long start = System.nanoTime();
			resultSet = s.executeQuery(query);
			long diff = System.nanoTime() - start;
			IndexPerformanceLogger.logSelectTime(query, diff);

			// Process the results
			if (resultSet.next()) {
				// Only the first column of the first row is read. -1 cannot be told apart from a
				// stored -1.
				return resultSet.getInt(1);
			}
			return -1;
		} catch (SQLException e) {
			throw new ObjectIndexException(HSQLResources.ErrorExecutingQuery, e);
		} finally {
			IndexUtil.closeResultSet(resultSet);
			connectionPool.release(conn);
		}
	}

	/**
	 * Executes a select query and returns a list of values converted by the given translator
	 * @param query
	 * @param translator
	 * @return list of translated values
	 * @throws ObjectIndexException 
	 */
	private <T> List<T> getList(String query, ResultTranslator<T> translator)
	throws ObjectIndexException {
		IndexConnection conn = null;
		ResultSet resultSet = null;
		List<T> list = new ArrayList<T>();
		try {
			conn = connectionPool.acquire();
			Statement s = conn.getStatement(1);

			// Execute query
			logInternal(query);
			long start = System.nanoTime();
			resultSet = s.executeQuery(query);
			long diff = System.nanoTime() - start;
			IndexPerformanceLogger.logSelectTime(query, diff);

			// Process the results
			while (resultSet.next()) {
				// An empty result gives an empty list, never null.
				list.add(translator.translate(resultSet));
			}
			return list;
		} catch (SQLException e) {
			throw new ObjectIndexException(HSQLResources.ErrorExecutingQuery, e);
		} finally {
			IndexUtil.closeResultSet(resultSet);
			connectionPool.release(conn);
		}
	}

	@Override
	public boolean contains(ServerIdentifier ownerId, int serverId, ObjectIdentifier io, boolean identifying) {
		// Types that are not indexed always report as contained. Any query failure reports as not
		// contained.
		if (!indexedTypes.contains(io.getType_())) return true;

		try {
			String query;
			if (identifying) {
				query = HSQLResources.SQL_CONTAINS_DB_OBJECT_IDENT;
			} else {
				query = HSQLResources.SQL_CONTAINS_DB_OBJECT_ATTR;
			}

			String catalogSchema = SelectionUtil.getCatalogSchema(ownerId, io);

			query = MessageFormat.format(query, IndexUtil.toSQLString(Integer.valueOf(serverId)),
					IndexUtil.getSQLOp(catalogSchema), IndexUtil.toSQLString(catalogSchema),
					IndexUtil.toSQLString(io.getType_().getName()), 
					IndexUtil.toSQLString(io.getName()),
					IndexUtil.getSQLOp(io.getSchema()),IndexUtil.toSQLString(io.getSchema()),
					IndexUtil.getSQLOp(io.getSpecific()), IndexUtil.toSQLString(io.getSpecific()),
					IndexUtil.getSQLOp(io.getVersion()), IndexUtil.toSQLString(io.getVersion()));

			return checkExistanceValue(query);
		} catch (ObjectIndexException e) {
			return false;
		}
	}

	@Override
	public boolean contains(int serverId, String name,
			EnumObjectType type, boolean identifying) {
		if (!indexedTypes.contains(type)) return true;

		try {
			String query;
			if (identifying) {
				query = HSQLResources.SQL_CONTAINS_OBJECT_TYPE_IDENT;
			} else {
				query = HSQLResources.SQL_CONTAINS_OBJECT_TYPE_ATTR;
			}
			query = MessageFormat.format(query, IndexUtil.toSQLString(Integer.valueOf(serverId)), IndexUtil.getSQLOp(name), 
					IndexUtil.toSQLString(name), IndexUtil.toSQLString(type.getName()));

			return checkExistanceValue(query);
		} catch (ObjectIndexException e) {
			return false;
		}
	}

	@Override
	public boolean contains(int serverId, String name, EnumObjectType type, Selection parentSel) {
		if (!indexedTypes.contains(type)) return true;

		try {
			String query = HSQLResources.SQL_CONTAINS_OBJECT_TYPE_WITH_PARENT;
			query = MessageFormat.format(query, IndexUtil.toSQLString(Integer.valueOf(serverId)), IndexUtil.getSQLOp(name), 
					IndexUtil.toSQLString(name), IndexUtil.toSQLString(type.getName()), 
					WhereClauseGenerator.generate(parentSel));
			return checkExistanceValue(query);
		} catch (ObjectIndexException e) {
			return false;
		}
	}

	private boolean checkExistanceValue(String query) throws ObjectIndexException {
		IndexConnection conn = null;
		boolean yes = false;
		try {
			conn = connectionPool.acquire();
			long start = System.nanoTime();
			logInternal(query);
			ResultSet rs = conn.getStatement(1).executeQuery(query);
			if (rs.next()) {			
				yes = true;
			}
			rs.close();
			long end = System.nanoTime();
			IndexPerformanceLogger.logSelectTime(query, (end - start));
			return yes;
		} catch (SQLException e) {
			throw new ObjectIndexException(HSQLResources.ErrorExecutingQuery);
		} finally {
			connectionPool.release(conn);
		}

	}

	private int doInsert(String tableName, String query) throws ObjectIndexException {
		IndexConnection conn = null;
		try {                
			conn = connectionPool.acquire();
			Statement s = conn.getStatement(1);
			logInternal(query);
			long start = System.nanoTime();
			s.executeUpdate(query);
			long end = System.nanoTime();
			IndexPerformanceLogger.logInsertTime(query, (end - start));
			// The id is read on the same connection, before it is released.
			return getLastInsertId(s, conn, tableName);
		} catch (SQLException e) {
			throw new ObjectIndexException(MessageFormat.format(HSQLResources.ErrorInsertingObject, tableName), e);
		} finally {
			connectionPool.release(conn);
		}
	}

	protected void doUpdate(String update) throws ObjectIndexException {
		IndexConnection conn = null;
		try {                
			conn = connectionPool.acquire();
			Statement s = conn.getStatement(1);
			doUpdate(s, update);
		} finally {
			connectionPool.release(conn);
		}
	}

	/**
	 * Does not release anything; the caller owns the statement's connection.
	 */
	private void doUpdate(Statement s, String update) throws ObjectIndexException {
		try {
			logInternal(update);
			long start = System.nanoTime();
			s.executeUpdate(update);
			long end = System.nanoTime();
			IndexPerformanceLogger.logUpdateTime(update, (end - start));
		} catch (SQLException e) {
			throw new ObjectIndexException(HSQLResources.ErrorUpdating, e);
		}
	}

	@SuppressWarnings("boxing") private int doUpdateWithResult(String query) throws ObjectIndexException {
		IndexConnection conn=null;
		try {                
			conn= connectionPool.acquire();
			Statement s= conn.getStatement(1);
			logInternal(query);
			long start= System.nanoTime();
			int res= s.executeUpdate(query);
			long end= System.nanoTime();
			IndexPerformanceLogger.logUpdateTime(query, (end-start));
			// Number of rows affected; clearObject treats anything above 0 as a deletion.
			return res;     
		} catch (SQLException e) {  
			throw new ObjectIndexException(HSQLResources.ErrorUpdating, e);
		} finally {
			connectionPool.release(conn);
		}
	}

	/***************************************************************************************/

	@Override
	public void insertColumn(MainPopulationLoader loader, int parentId, Parameter param, Integer columnNumber, boolean useBatch)
	throws ObjectIndexException {

		if (null == columnNumber) {
			// When no number is given, the parameter's declared position is used.
			columnNumber = param.getParameterPosition_();
		}
		
		EnumParameterType paramType = param.getParameterType_();
		insertColumn(loader, parentId, columnNumber, param.getName(), param.getDatatype().getName(), Long.valueOf(param.getSize_()), Integer.valueOf(param.getPrecision_()),
				Integer.valueOf(param.getScale_()), (paramType != null ? paramType.toString() : null),
				Boolean.valueOf(param.isNullable()), useBatch);
	}

	@Override
	public void insertColumn(MainPopulationLoader loader, int parentId, Column col, Integer columnNumber, boolean useBatch)
	throws ObjectIndexException {

		if (null == columnNumber) {
			columnNumber = col.getColumnNumber_();
		}

		String datatypeName = null;
		if (col.getDatatype() == null) {
			if (col.getComputedDefinition()!= null) {
				// No datatype but a computed definition is stored as "computed". With neither, the
				// type stays null.
				datatypeName = "computed"; //$NON-NLS-1$
			}
		} else {
			datatypeName = col.getDatatype().getName();
		}
		
		insertColumn(loader, parentId, columnNumber, col.getName(), datatypeName, Long.valueOf(col.getSize_()), Integer.valueOf(col.getPrecision_()),
				Integer.valueOf(col.getScale_()), null, Boolean.valueOf(col.isNullable()), useBatch);
	}

	/**
	 * Invokes insert columns query for a Foreign Key
	 */
	@Override
	public void insertForeignkeys(MainPopulationLoader loader, int parentObjectId, int populationId, ForeignKey fk, int idxId, boolean useBatch) 
	throws ObjectIndexException {
		IndexConnection conn = null;
		PreparedStatement fkStatement = null;
		PreparedStatement idxStatement = null ;
		useBatch = useBatch && inBatch(loader);

		try {
			if(useBatch) {
				fkStatement =  getBatchStatement(loader, StatementType.FK);
				idxStatement = getBatchStatement(loader, StatementType.FK_IDX_COL);
			} else {
				conn = connectionPool.acquire();
				fkStatement = conn.getPreparedStatement(StatementType.FK);
				idxStatement = conn.getPreparedStatement(StatementType.FK_IDX_COL);
			}    

			ObjectIdentifier fkId = fk.getObjectIdentifier();

			fkStatement.setInt(1, parentObjectId);
			fkStatement.setString(2, fkId.getName());
			fkStatement.setString(3, fkId.getParent().getName());
			fkStatement.setString(4, fkId.getParent().getSchema());
			fkStatement.setInt(5, idxId);
			fkStatement.setInt(6, populationId);

			if(useBatch) {
				fkStatement.addBatch();
			} else {
				logInternal("(prepared insert foreignkey statement)"); //$NON-NLS-1$
				long start = System.nanoTime();
				fkStatement.executeUpdate();
				long elapsedTime = System.nanoTime() - start;
				IndexPerformanceLogger.logForeignKeyInsertTime(Messages.AbstractIndexEngine_2, elapsedTime);
			}

			//foreign key columns may contain nulls or non-string entries; skip those and duplicates
			List<String> fkCols = new ArrayList<String>();                  
			for(Object o: fk.getForeignKeyColumns()){
				// Only exact String instances are kept. Duplicates are dropped using equals,
				// keeping the first occurrence's order.
				if(o != null && o.getClass().equals(String.class) && !fkCols.contains(o)){
					fkCols.add((String) o);
				}
			}

			for(String c : fkCols){
				idxStatement.setString(1, c);
				idxStatement.setInt(2, parentObjectId);

				if(useBatch) {
					idxStatement.addBatch();
				} else {
					logInternal("(prepared insert foreignkey columns statement)"); //$NON-NLS-1$
					long start = System.nanoTime();
					idxStatement.executeUpdate();		
					long elapsedTime = System.nanoTime() - start;
					IndexPerformanceLogger.logForeignKeyColInsertTime(Messages.AbstractIndexEngine_3, elapsedTime);
				}
			}

			for (Object o : fk.getPrimaryKeyColumns()) {
				// Every primary-key column entry must be an IndexColumn. A ClassCastException,
				// like any other failure here, is wrapped as ErrorInsertingColumn.
				IndexColumn col = (IndexColumn) o;
				idxStatement.setString(1, col.getName());
				// Foreign-key columns are recorded under parentObjectId and the referenced
				// primary-key columns under idxId, both through the same FK_IDX_COL statement.
				idxStatement.setInt(2, idxId);

				if(useBatch) {
					idxStatement.addBatch();
				} else {
					logInternal("(prepared insert foreignkey columns statement)"); //$NON-NLS-1$
					long start = System.nanoTime();
					idxStatement.executeUpdate();
					long elapsedTime = System.nanoTime() - start;
					IndexPerformanceLogger.logForeignKeyColInsertTime(Messages.AbstractIndexEngine_3, elapsedTime);
				}
			}	
		} catch (Exception e) {
			throw new ObjectIndexException(HSQLResources.ErrorInsertingColumn, e);
		} finally {
			if(!useBatch) {
				connectionPool.release(conn);
			}
		}
	}



	/**
	 * Invokes insert columns query for a primary key.
	 */
	@Override
	public void insertPrimarykeys(MainPopulationLoader loader, int parentObjectId, int populationId, PrimaryKeyIndex pkIndex, boolean useBatch) 
	throws ObjectIndexException {
		IndexConnection conn = null;
		PreparedStatement idxStatement = null ;
		PreparedStatement pkStatement = null;
		useBatch = useBatch && inBatch(loader);
		try { 
			ObjectIdentifier pkId = pkIndex.getObjectIdentifier();
			String pkName = pkId.getName();
			String tableName = pkId.getParent().getName();
			String tableSchema = pkId.getParent().getSchema();

			if(useBatch) {
				pkStatement = getBatchStatement(loader, StatementType.IDX);
				idxStatement = getBatchStatement(loader, StatementType.FK_IDX_COL);
			} else {
				conn = connectionPool.acquire();
				pkStatement = conn.getPreparedStatement(StatementType.IDX);  
				idxStatement = conn.getPreparedStatement(StatementType.FK_IDX_COL);
			}
			pkStatement.setInt(1, parentObjectId);
			pkStatement.setString(2, pkName);
			pkStatement.setString(3, tableName);
			pkStatement.setString(4, tableSchema);
			pkStatement.setInt(5, populationId);

			if(useBatch) {
				pkStatement.addBatch();
			} else {
				logInternal("(prepared insert primarykey statement)"); //$NON-NLS-1$
				long start = System.nanoTime();
				pkStatement.executeUpdate();
				long elapsedTime = System.nanoTime() - start;
				IndexPerformanceLogger.logPrimaryKeyInsertTime(Messages.AbstractIndexEngine_4, elapsedTime);
			}

			Collection<?> c = pkIndex.getColumns();


			List<IndexColumn> idxCols = new ArrayList<IndexColumn>();
			for(Object o: c){
				// Duplicates are detected with IndexColumn.equals; null entries are skipped.
				if(o != null && !idxCols.contains(o)){
					idxCols.add((IndexColumn) o);
				}
			}

			for(IndexColumn t : idxCols){
				idxStatement.setString(1, t.getName());
				idxStatement.setInt(2, parentObjectId);

				if(useBatch) {
					idxStatement.addBatch();
				} else {
					long start = System.nanoTime();
					idxStatement.executeUpdate();		
					long elapsedTime = System.nanoTime() - start;
					IndexPerformanceLogger.logPrimaryKeyColInsertTime(Messages.AbstractIndexEngine_3, elapsedTime);
				}

				// For each key column, one row is written under parentObjectId plus one more for
				// every index id matching this key name, table and schema that does not list the
				// column yet, such as the key a foreign key uses. The lookup is repeated for each
				// column.
				List<Integer> idxIds;

				try {
					// In batch mode the IDX row added above has not been executed yet, so this
					// lookup only finds index rows already in the database. A failed lookup is
					// ignored and just skips the extra rows.
					idxIds = getIndexesIdsWithoutColumn(populationId, pkName, tableSchema, tableName, t.getName());
				} catch (Exception e) {
					idxIds = null;
				}
				if (idxIds != null && !idxIds.isEmpty()) {
					for (Integer idxId: idxIds) {

						idxStatement.setString(1, t.getName());
						idxStatement.setInt(2, idxId);

						if(useBatch) {
							idxStatement.addBatch();
						} else {
							long start = System.nanoTime();
							idxStatement.executeUpdate();		
							long elapsedTime = System.nanoTime() - start;
							IndexPerformanceLogger.logPrimaryKeyColInsertTime(Messages.AbstractIndexEngine_3, elapsedTime);
						}

					}
				}
			}
		} catch (Exception e) {
			throw new ObjectIndexException(HSQLResources.ErrorInsertingColumn, e);
		} finally {
			if(!useBatch) {
				connectionPool.release(conn);
			}
		}
	}
	
	/**
	 * Invokes insert query for a primary key identified by its ObjectIdentifier.
	 */
	@Override
	public void insertPrimarykeys(MainPopulationLoader loader, int parentObjectId, int populationId, ObjectIdentifier pkId, boolean useBatch) 
	throws ObjectIndexException {
		// Writes only the key's IDX row; no column rows are added here.
		IndexConnection conn = null;
		PreparedStatement pkStatement = null;
		useBatch = useBatch && inBatch(loader);
		try { 

			if(useBatch) {
				pkStatement = getBatchStatement(loader, StatementType.IDX);
			} else {
				conn = connectionPool.acquire();
				pkStatement = conn.getPreparedStatement(StatementType.IDX);  
			}
			pkStatement.setInt(1, parentObjectId);
			pkStatement.setString(2, pkId.getName());
			pkStatement.setString(3, pkId.getParent().getName());
			pkStatement.setString(4, pkId.getParent().getSchema());
			pkStatement.setInt(5, populationId);

			if(useBatch) {
				pkStatement.addBatch();
			} else {
				logInternal("(prepared insert primarykey statement)"); //$NON-NLS-1$
				long start = System.nanoTime();
				pkStatement.executeUpdate();
				long elapsedTime = System.nanoTime() - start;
				IndexPerformanceLogger.logPrimaryKeyInsertTime(Messages.AbstractIndexEngine_4, elapsedTime);
			}

		} catch (Exception e) {
			throw new ObjectIndexException(HSQLResources.ErrorInsertingColumn, e);
		} finally {
			if(!useBatch) {
				connectionPool.release(conn);
			}
		}
	}

	/**
	 * Invokes insert columns query for an INDEX.
	 */
	@Override
	public void insertIndex(MainPopulationLoader loader, int parentObjectId, int populationId, Index index, boolean useBatch) 
	throws ObjectIndexException {
		IndexConnection conn = null;
		PreparedStatement idxStatement = null;
		PreparedStatement idxColStatement = null ;
		useBatch = useBatch && inBatch(loader);

		try {             
			if(useBatch) {
				idxStatement = getBatchStatement(loader, StatementType.IDX);
				idxColStatement = getBatchStatement(loader, StatementType.FK_IDX_COL);
			} else {
				conn = connectionPool.acquire();
				idxStatement = conn.getPreparedStatement(StatementType.IDX);  
				idxColStatement = conn.getPreparedStatement(StatementType.FK_IDX_COL);         
			} 
			idxStatement.setInt(1, parentObjectId);
			idxStatement.setString(2, index.getObjectIdentifier().getName());
			idxStatement.setString(3, index.getObjectIdentifier().getParent().getName());
			idxStatement.setString(4, index.getObjectIdentifier().getParent().getSchema());
			idxStatement.setInt(5, populationId);

			if(useBatch) {
				idxStatement.addBatch();
			} else {
				logInternal("(prepared insert index statement)"); //$NON-NLS-1$
				long start = System.nanoTime();
				idxStatement.executeUpdate();
				long elapsedTime = System.nanoTime() - start;
				IndexPerformanceLogger.logIndexInsertTime(Messages.AbstractIndexEngine_9, elapsedTime);
			}

			Collection<?> c = index.getColumns();

			List<IndexColumn> idxCols = new ArrayList<IndexColumn>();
			for(Object o: c){
				if(o != null && !idxCols.contains(o)){
					idxCols.add((IndexColumn) o);
				}
			}

			for(IndexColumn t : idxCols){
				idxColStatement.setString(1, t.getName());
				idxColStatement.setInt(2, parentObjectId);

				if(useBatch) {
					idxColStatement.addBatch();
				} else {
					logInternal("(prepared insert index column statement)"); //$NON-NLS-1$
					long start = System.nanoTime();
					idxColStatement.executeUpdate();		
					long elapsedTime = System.nanoTime() - start;
					IndexPerformanceLogger.logIndexColInsertTime(Messages.AbstractIndexEngine_3, elapsedTime);
				}
			}	
		} catch (Exception e) {
			throw new ObjectIndexException(HSQLResources.ErrorInsertingColumn, e);
		} finally {
			if(!useBatch) {
				connectionPool.release(conn);
			}
		}
	}

	/**
	 * Invokes insert columns query for a unique key.
	 */
	@Override
	public void insertUniquekeyIndex(MainPopulationLoader loader, int parentObjectId, int populationId, UniqueKeyIndex ukIndex, boolean useBatch) 
	throws ObjectIndexException {
		IndexConnection conn = null;
		PreparedStatement uIdxStatement = null ;
		PreparedStatement uIdxColStatement = null;
		useBatch = useBatch && inBatch(loader);

		try {    
			if(useBatch) {
				uIdxStatement = getBatchStatement(loader, StatementType.IDX);
				uIdxColStatement = getBatchStatement(loader, StatementType.FK_IDX_COL);
			} else {
				conn = connectionPool.acquire();
				uIdxStatement = conn.getPreparedStatement(StatementType.IDX);  
				uIdxColStatement = conn.getPreparedStatement(StatementType.FK_IDX_COL);       
			} 
			uIdxStatement.setInt(1, parentObjectId);
			uIdxStatement.setString(2, ukIndex.getObjectIdentifier().getName());
			uIdxStatement.setString(3, ukIndex.getObjectIdentifier().getParent().getName());
			uIdxStatement.setString(4, ukIndex.getObjectIdentifier().getParent().getSchema());            
			uIdxStatement.setInt(5, populationId);

			if(useBatch) {
				uIdxStatement.addBatch();
			} else {
				logInternal("(prepared insert uniquekey statement)"); //$NON-NLS-1$
				long start = System.nanoTime();
				uIdxStatement.executeUpdate();
				long elapsedTime = System.nanoTime() - start;
				IndexPerformanceLogger.logUniqueKeyInsertTime(Messages.AbstractIndexEngine_11, elapsedTime);
			}

			Collection<?> c = ukIndex.getColumns();

			List<IndexColumn> idxCols = new ArrayList<IndexColumn>();
			for(Object o: c){
				if(o != null && !idxCols.contains(o)){
					idxCols.add((IndexColumn) o);
				}
			}

			for(IndexColumn t : idxCols){
				uIdxColStatement.setString(1, t.getName());
				uIdxColStatement.setInt(2, parentObjectId);

				if(useBatch) {
					uIdxColStatement.addBatch();
				} else {
					logInternal("(prepared insert uniquekey column statement)"); //$NON-NLS-1$
					long start = System.nanoTime();
					uIdxColStatement.executeUpdate();	
					long elapsedTime = System.nanoTime() - start;
					IndexPerformanceLogger.logUniqueKeyColInsertTime(Messages.AbstractIndexEngine_12, elapsedTime);
				}
			}	
		} catch (Exception e) {
			throw new ObjectIndexException(HSQLResources.ErrorInsertingColumn, e);
		} finally {
			if (!useBatch) {
				connectionPool.release(conn);
			}

		}

	}

	/**
	 * Method that checks whether an index exists on the index table
	 * 
	 * @param id Index Population ID
	 * @param name Index name
	 * @param tschema Table schema
	 * @param tname Table name
	 * @return Index Population ID
	 * @throws ObjectIndexException
	 */

	private List<Integer> getIndexesIds(int id, String name, String tschema, String tname) 
	throws ObjectIndexException {

		String query = HSQLResources.SQL_SELECT_INDEX_ID;

		query = MessageFormat.format(query, 
				IndexUtil.toSQLString(Integer.valueOf(id)), IndexUtil.toSQLString(name),
				IndexUtil.toSQLString(tname), IndexUtil.toSQLString(tschema));

		return getList(query, ResultTranslator.INTEGER_TRANSLATOR);
	}



	private List<Integer> getIndexesIdsWithoutColumn(int id, String name, String tschema, String tname, String column)
	throws ObjectIndexException {
		IndexConnection conn = null;
		ResultSet resultSet = null;
		List<Integer> list = new ArrayList<Integer>();
		try {
			conn = connectionPool.acquire();
			PreparedStatement s = conn.getPreparedStatement(StatementType.IDX_WITHOUT_COL);
			s.setInt(1, id);
			s.setString(2, name);
			s.setString(3, tname);
			s.setString(4, tschema);
			s.setString(5, column);
			logInternal(HSQLResources.SQL_SELECT_INDEX_ID_WITHOUT_COLUMN);
			resultSet = s.executeQuery();
			while (resultSet.next()) {
				list.add(ResultTranslator.INTEGER_TRANSLATOR.translate(resultSet));
			}
			return list;
		} catch (SQLException e) {
			throw new ObjectIndexException(HSQLResources.ErrorExecutingQuery, e);
		} finally {
			IndexUtil.closeResultSet(resultSet);
			connectionPool.release(conn);
		}
	}

	/****************************************************************************************************************************/


	@Override
	public synchronized void startBatch(MainPopulationLoader loader) throws ObjectIndexException {
		// Ending first flushes and releases any batch the loader already holds, so a loader never
		// owns two connections.
		endBatch(loader);
		batchMap.put(loader, connectionPool.acquire());
	}

	/**
	 * Executes all remaining unexecuted statements on all connections.
	 */
	@Override
	public synchronized void endBatch(MainPopulationLoader loader) {
		IndexConnection iConn = batchMap.get(loader);
		if (iConn != null) {
			for (Entry<StatementType, PreparedStatement> entry : iConn.getPreparedStatementInBatchMap().entrySet()) {
				try {
					// Each pending statement runs on its own. A failure is logged and the
					// remaining statement types are still executed.
					entry.getValue().executeBatch();
				} catch (SQLException e) {

					log.logThrowable(e);
				}
			}
			// Statements are cleared before the connection goes back to the pool, so the next
			// borrower never sees leftover batch entries.
			iConn.removeAllPreparedStatements();
			connectionPool.release(iConn);
			batchMap.remove(loader);
		}
	}

	private synchronized boolean inBatch(MainPopulationLoader loader) {
		return batchMap.get(loader) != null;
	}

	private synchronized void endAllBatches() {
		// iterate over a copy, endBatch removes entries from the map
		for (MainPopulationLoader loader : new ArrayList<MainPopulationLoader>(batchMap.keySet())) {
			endBatch(loader);
		}
	}

	private synchronized PreparedStatement getBatchStatement(MainPopulationLoader loader, StatementType type) throws ObjectIndexException {
		// Acquires a connection on demand if the loader has none. The callers only reach here
		// after inBatch returned true.
		if (batchMap.get(loader) == null) {
			batchMap.put(loader, connectionPool.acquire());
		}
		return batchMap.get(loader).getPreparedStatementInBatch(type);
	}

}
