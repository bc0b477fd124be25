/*
 * Wraps one JDBC connection, obtained from the engine when the object is built, and caches
 * statements on it. Plain statements sit in five slots chosen by index. Prepared statements sit in
 * two maps keyed by StatementType, one for batch work and one for ordinary use; each statement is
 * created on its first request and reused afterwards. Equality rests only on a sequence number
 * drawn from a shared counter. The statement getters need an open connection, so they belong
 * between construction and close.
 */
package com.lanronia.objectindex.framework.connections;

import com.lanronia.objectindex.ObjectIndexException;
import com.lanronia.objectindex.engines.HSQLResources;
import com.lanronia.objectindex.engines.IndexUtil;
import com.lanronia.objectindex.framework.AbstractIndexEngine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class IndexConnection {
	
	/**
	 * Each constant carries the SQL it is prepared from and also serves as the cache key, so each
	 * map holds at most one prepared statement per type.
	 */
	public enum StatementType { 
		OBJ(HSQLResources.SQL_INSERT_OBJECT), COLUMN(HSQLResources.SQL_INSERT_COLUMN), FK(HSQLResources.SQL_INSERT_FK), IDX(HSQLResources.SQL_INSERT_IDX), 
		FK_IDX_COL(HSQLResources.SQL_INSERT_FK_IDX_COL), IDX_WITHOUT_COL(HSQLResources.SQL_SELECT_INDEX_ID_WITHOUT_COLUMN),
		POP(HSQLResources.SQL_UPDATE_POPULATION);
		
		private String sql;
		StatementType(String sql) {
			this.sql = sql;
		}
		
		public String getSQL() {
			return sql;
		}
	}
	
	
	
	/**
	 * Shared by all instances: getAndIncrement hands out 0, 1, 2 and so on, which gives each
	 * wrapper its own id for equals and hashCode.
	 */
	private static final AtomicInteger ID = new AtomicInteger();
	
	private AbstractIndexEngine objectIndex;
	
	private int id;
	
	private Connection connection;
	
	/**
	 * Five fixed slots that getStatement indexes directly, so an idx outside 0 to 4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private Statement[] genericStatements = new Statement[] {null, null, null, null, null};
	
	/**
	 * Synchronized wrappers make single calls atomic; the getters also lock the map itself so that
	 * check and put act as one step.
	 */
	private Map<StatementType, PreparedStatement> preparedStatementsInBatch = Collections.synchronizedMap(new HashMap<StatementType, PreparedStatement>());
	
	private Map<StatementType, PreparedStatement> preparedStatements = Collections.synchronizedMap(new HashMap<StatementType, PreparedStatement>());
	
	public IndexConnection(AbstractIndexEngine objectIndex) throws ObjectIndexException {
		this.id = ID.getAndIncrement();
		this.objectIndex = objectIndex;
		connect();
	}
	
	public void close() {
		for(int i = 0; i < genericStatements.length; i++) {
			IndexUtil.closeStatement(genericStatements[i]);
			genericStatements[i] = null;
		}
		
		// Statements are closed before the maps are emptied, because clearing alone would drop the
		// references without closing them.
		for(PreparedStatement stmt : preparedStatementsInBatch.values()) {
			IndexUtil.closeStatement(stmt);
		}
		
		for(PreparedStatement stmt : preparedStatements.values()) {
			IndexUtil.closeStatement(stmt);
		}
		
		// removeAllPreparedStatements empties only the batch map, so the ordinary map is cleared
		// on the next line.
		removeAllPreparedStatements();
		preparedStatements.clear();
		IndexUtil.closeConnection(connection);
		connection = null;
	}
	
	public boolean isOk() {
		try {
			// An SQLException from isClosed is treated as a closed connection, so the pool
			// discards this wrapper instead of reusing it.
			return connection != null && !connection.isClosed();
		} catch (SQLException e) {
			// connection bad, assume connection is closed
		}
		return false;
	}
	
	/**
	 * Factory method for Statements
	 * @return a Statement instance
	 */
	public Statement getStatement(int idx) throws ObjectIndexException {
		// Created once for that slot on its first request and returned from then on.
		if(genericStatements[idx] == null) {
			try {
				genericStatements[idx] = connection.createStatement();
			} catch (SQLException e) {
				throw new ObjectIndexException(HSQLResources.ErrorCreatingStatement, e);
			}
		}
		return genericStatements[idx];
	}
	
	private synchronized void connect() throws ObjectIndexException {
		connection = objectIndex.connect();
	}

	public Map<StatementType, PreparedStatement> getPreparedStatementInBatchMap() {
		return Collections.unmodifiableMap(preparedStatementsInBatch);
	}
	
	public PreparedStatement getPreparedStatementInBatch(StatementType type) throws ObjectIndexException {
		synchronized (preparedStatementsInBatch) {
			// The lock spans the check and the put, so two threads asking for the same type create
			// only one statement.
			if(preparedStatementsInBatch.get(type) == null) {
				try {
					preparedStatementsInBatch.put(type, connection.prepareStatement(type.getSQL()));
				} catch (SQLException e) {
					throw new ObjectIndexException(HSQLResources.ErrorCreatingStatement, e);
				}
			}
			return preparedStatementsInBatch.get(type);
		}		
	}
	
	public PreparedStatement getPreparedStatement(StatementType type) throws ObjectIndexException {
		synchronized (preparedStatements) {
			if(preparedStatements.get(type) == null) {
				try {
					preparedStatements.put(type, connection.prepareStatement(type.getSQL()));
				} catch (SQLException e) {
					throw new ObjectIndexException(HSQLResources.ErrorCreatingStatement, e);
				}
			}
			return preparedStatements.get(type);
		}		
	}

	/**
	 * Drops the batch statements without closing them; close runs it only after it has closed
	 * them.
	 */
	public void removeAllPreparedStatements() {
		preparedStatementsInBatch.clear();		
	}
	
	@Override
	public boolean equals(Object obj) {
		// Only the id is compared, so two wrappers are equal exactly when they share an issued
		// sequence number.
		return obj != null && obj instanceof IndexConnection && ((IndexConnection)obj).id == id;
	}
	
	@Override
	public int hashCode() {
		return id;
	}
	

}
