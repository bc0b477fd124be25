package com.lanronia.objectindex.engines.requests;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.utils.ETRuntimeException;
import com.lanronia.dbconnection.utils.EnumTypeBase;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.EnumParameterType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.ColumnRecord;
import com.lanronia.objectindex.ObjectIdentifierRecord;
import com.lanronia.objectindex.ObjectIndex;
import com.lanronia.objectindex.ObjectIndexException;
import com.lanronia.objectindex.ObjectSelectorRequestCallback;
import com.lanronia.objectindex.SelectionUtil;
import com.lanronia.objectindex.engines.IndexUtil;
import com.lanronia.objectindex.engines.WhereClauseGenerator;
import com.lanronia.objectindex.framework.AbstractIndexEngine;
import com.lanronia.objectindex.framework.ColumnRecordImpl;
import com.lanronia.objectindex.framework.IndexEngine;
import com.lanronia.objectindex.framework.ObjectIdentifierRecordImpl;
import com.lanronia.objectindex.framework.connections.IndexConnection;
import com.lanronia.objectindex.framework.requests.RequestImpl;
import com.lanronia.objectindex.logging.IndexPerformanceLogger;
import com.lanronia.objectindex.selections.CompositeSelection;
import com.lanronia.objectindex.selections.IdSetSelection;
import com.lanronia.objectindex.selections.ObjectIdentifierSelection;
import com.lanronia.objectindex.selections.SelectRequest;
import com.lanronia.objectindex.selections.Selection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Implementation of SelectRequest. See SelectRequest interface for details.
 */
public class SelectRequestImpl extends RequestImpl implements SelectRequest {

    private AbstractIndexEngine index;
    /** the selection to process */
    private Selection selection;

    /* Does the call requests that only names of columns for indexes need to be returned?*/
    private boolean getOnlyNamesForIndexColumns;
    /** set of option flags defining the options for this request */
    private int fRequestOptions;
    /** Map of all ids->record that were returned */
    private HashMap<Integer, ObjectIdentifierRecord> allRecords; // list of all records
    /** Default behaviour is that all called records are returned. Since we sometimes need to load additional
     * records, we need t o keep track of which records were not requested so that we don't return those. */
    private HashSet<ObjectIdentifierRecord> returnRecords;

    private boolean isIndexTypeRequest = false;

    /**
     * Construct a request to retrieve dependency data for the objects matched by a selection expression.
     * @param selection selection describing which objects to retrieve
     * @param engine index engine to search
     * @param callback callback object on which methods will be invoked by engine when result are available
     * */
    public SelectRequestImpl(IndexEngine engine, Selection selection, boolean detailed,
            ObjectSelectorRequestCallback callback) {
        super(engine, null, null, null, callback);
        index = (AbstractIndexEngine) engine;
        this.selection = selection;
        // get minimum by default; the detailed variant also requests the columns.
        this.fRequestOptions = detailed ? INCLUDE_COLUMNS | SELECT_DECLARATIONS : SELECT_DECLARATIONS;
        this.allRecords = new HashMap<Integer, ObjectIdentifierRecord>();
        this.returnRecords = new HashSet<ObjectIdentifierRecord>();
    }


    /**
    * Construct a request to retrieve dependency data for the objects matched by a selection expression.
    * @param selection selection describing which objects to retrieve
    * @param engine index engine to search
    * @param options retrieval/callback options to apply
    * @param callback callback object on which methods will be invoked by engine when result are available
    */
    public SelectRequestImpl(IndexEngine engine, Selection selection, int options,
            ObjectSelectorRequestCallback callback) {
        super(engine, null, null, null, callback);
        index = (AbstractIndexEngine) engine;
        this.selection = selection;
        // The options are used as given: INCLUDE_COLUMNS asks for columns, INCLUDE_USES for uses,
        // INCLUDE_USED_BY for used-by, and SELECT_DECLARATIONS or SELECT_ALL returns all selected
        // records.
        this.fRequestOptions = options;
        this.allRecords = new HashMap<Integer, ObjectIdentifierRecord>();
        this.returnRecords = new HashSet<ObjectIdentifierRecord>();
    }

    /*Responsible for retrieving records and their corresponding objects identifiers from EMF model
     * Retrieved records are returned to originator via calls to onSelect method of callback interface
     *  @see com.lanronia.objectindex.framework.requests.RequestImpl#runImpl()
     */
    @Override
    public void runImpl() throws Exception {
        long t = System.currentTimeMillis();
        try {
            Collection<ObjectIdentifierRecord> records = Collections.emptyList();
            //Just work as a dummy request and return an empty collection if the index it disabled
            if (ObjectIndex.isEnabled()) {
                IndexConnection con = null;
                try {
                    con = index.getConnectionPool().acquire();
                    Statement stmt = con.getStatement(0);
                    // Only the object query in get is limited. Parent lookups made inside get run
                    // under this limit too, unless get cleared it for a union. The limit is
                    // cleared right after, so the column query on the same statement returns all
                    // rows.
                    stmt.setMaxRows(index.getMaxResults());
                    records = get(stmt, selection);  // get matching objects
                    stmt.setMaxRows(0);
                    // reset the maxrows on the second statement as well
                    con.getStatement(1).setMaxRows(0);
                    // get sets isIndexTypeRequest as soon as any row is an index, key or foreign
                    // key, even one later dropped by the parent-table filter, and nothing resets
                    // it. Those records got their columns inside get, so the general
                    // initialisation and column query are skipped for the whole result.
                    if (!isIndexTypeRequest) {
                        initRecords(records); // initialize records
                        // get columns information if requested
                        if ((fRequestOptions & INCLUDE_COLUMNS) == INCLUDE_COLUMNS) {
                            getColumns(stmt, records);
                        }
                    }
                } finally {
                    index.getConnectionPool().release(con);
                }
            }
            callOnSelect(records); // return the selected objects
        } finally {
            // The logged time also covers the callback. The second argument is true when column
            // details were not requested.
            index.getLog().logSelection(selection,
                    (fRequestOptions & INCLUDE_COLUMNS) != INCLUDE_COLUMNS,
                    System.currentTimeMillis() - t);
        }
    }

    /**
     * Initializes all required dependency information for the specified records based on selection options
     * (e.g. columns, "uses", "used by" etc).
     * @param records records to initialize
     */
    private void initRecords(Collection<ObjectIdentifierRecord> records) {
        // check for additional request options...
        boolean columns = (fRequestOptions & INCLUDE_COLUMNS) == INCLUDE_COLUMNS;
        // Each bit is tested on its own, so INCLUDE_COLUMNS | INCLUDE_USES | INCLUDE_USED_BY
        // initialises all three structures.
        boolean uses = (fRequestOptions & INCLUDE_USES) == INCLUDE_USES;
        boolean used = (fRequestOptions & INCLUDE_USED_BY) == INCLUDE_USED_BY;

        if (!columns && !uses && !used) { // Quick return if we don't need anything.
            return;
        }
        for (ObjectIdentifierRecord rec : records) {
            // initialize required structures (columns, uses, usedBy)
            if (columns) {
                rec.initializeColumns();
            }
            if (uses) {
                rec.initUsesDependencies();
            }
            if (used) {
                rec.initUsedByDependencies();
            }
        }
    }

    /**
     * Retrieve column information for the objects in the specified collection
     * @param stmt database statement to retrieve the data
     * @param records records to retrieve the information for
     * @throws ObjectIndexException
     */
    private void getColumns(Statement stmt, Collection<ObjectIdentifierRecord> records) throws ObjectIndexException {

        // The iterator below needs a first record, and the id list in the query would be empty.
        if (records.isEmpty()) {
            return;
        }
        // get columns for all the objects
        String colSql = getQuery(SelectionRequestsResourceBundle.SQL_SELECT_COLUMNS, records);

        try {
            checkCancelRequested();
            List<CachedRow> result = executeColumnQueryWithCache(stmt, colSql);
            // get first record to start with
            Iterator<ObjectIdentifierRecord> iter = records.iterator();
            // Starting from the first record lets getObjectIdentifierRecord only move forward.
            ObjectIdentifierRecordImpl rec = (ObjectIdentifierRecordImpl) iter.next();
            checkCancelRequested();
            for (CachedRow row : result) {
                // get correct record to update based on id
                rec = getObjectIdentifierRecord(row.getInt(1), iter, rec);
                int order = row.getInt(2);
                String name = row.getString(3);
                String type = row.getString(4);
                // These casts rely on the column rows holding a Long for length, Integers for
                // precision and scale and a Short for nullable. Any other type fails here and ends
                // as ErrorRetrievingColumns.
                Long length = (Long)row.getObject(5);
                Integer precision = (Integer)row.getObject(6);
                Integer scale = (Integer)row.getObject(7);
                EnumParameterType paramType = getParameterType(row.getString(8));
                // A stored value of 0 means not nullable, and JDBC getShort also gives 0 for SQL
                // NULL.
                boolean nullable = ((Short)row.getObject(9)).shortValue() > 0;

                ColumnRecordImpl col = new ColumnRecordImpl(order, name, type, length, precision, scale,
                        paramType, nullable);
                rec.addColumn(col);
                checkCancelRequested();
            }

        } catch (Exception e) {
            // Any exception, including failed casts and the inconsistent-order error, is wrapped
            // in one ErrorRetrievingColumns exception.
            throw new ObjectIndexException(SelectionRequestsResourceBundle.ErrorRetrievingColumns, e);
        }

    }

    /**
     * Advances the iterator until the record with the given id is reached, so the records are walked only once
     * for all columns. This assumes that both the records and the column rows are in the same id order.
     */
    private ObjectIdentifierRecordImpl getObjectIdentifierRecord(int oid, Iterator<ObjectIdentifierRecord> iter,
            ObjectIdentifierRecordImpl rec) throws ObjectIndexException {
        // Records and column rows must both be in ascending id order, because the iterator only
        // moves forward. With records 3, 7, 9 and column rows for 3, 3, 7, 9 each record is
        // visited once. A row whose id is not at or ahead of the current record uses up the
        // iterator and raises ErrorInconsistentDatabaseState.
        while (rec.getId() != oid) {
            if (iter.hasNext()) {
                rec = (ObjectIdentifierRecordImpl) iter.next();
            } else {
                throw new ObjectIndexException(SelectionRequestsResourceBundle.ErrorInconsistentDatabaseState);
            }
        }
        return rec;
    }


    /**
     * Helper method to build up list of records that have a certain parent, so that as they are resolved, the parent
     * can be filled in.
     * @param parentMap map of parent (which may still need to be resolved) as a key, mapped to list of child records
     * that knows this parent as their own parent. This makes it easy to set parent once deferred resolved is
     * complete.
     * @param key id of the parent, placed in map if it is non-null, and in case it is not found nested in records.
     * @param value object identifier whose parent is needing to be resolved later.
     */
    private void addToParentMap(HashMap<Integer, List<ObjectIdentifier>> parentMap,
            Integer key, ObjectIdentifier value) {
        if (key == null) {
            return; // no parent needs resolving, so no structure to maintain. nothing to do.
        }
        List<ObjectIdentifier> val = parentMap.get(key);
        if (val == null) {
            val = new LinkedList<ObjectIdentifier>();
            parentMap.put(key, val);
        }
        val.add(value);
    }

     /**
     * Resolves the parents collected in the parent map. Parents already among the loaded records are taken
     * from there; the remaining ones are selected by id and then set on their children.
     * @param stmt statement used to select the missing parents
     * @param parentMap map of parent id to the object identifiers whose parent needs to be set
     */
    private void resolveParents(Statement stmt, HashMap<Integer, List<ObjectIdentifier>> parentMap)
            throws ObjectIndexException {
        // first go through all records, and any that aren't already in the return records collection,
        // resolve their parents, and remove from records needing to have their parent resolve still.
        // get set of id's, since we will be removing them from the original map.
        for (Integer id : new HashSet<Integer>(parentMap.keySet())) {
            ObjectIdentifierRecordImpl myParent = (ObjectIdentifierRecordImpl) allRecords.get(id);
            // A parent already loaded in this request is reused from allRecords without another
            // query. One whose record has no identifier stays in the map for the lookup below.
            if (myParent != null) {
                ObjectIdentifier oi = myParent.getObjectIdentifier();
                if (oi != null) {
                    setParent(parentMap.get(id), oi);
                    parentMap.remove(id);
                }
            }
        }

        if (!parentMap.isEmpty()) {
            // more parents to return, resolve those as well, and then resolve those parents with records.
            // We can find all parents with a standard select.
            Collection<ObjectIdentifierRecordImpl> parents = (Collection)
            get(stmt, new IdSetSelection(parentMap.keySet()));
            for (ObjectIdentifierRecordImpl rec : parents) {
                // A parent id with no matching row leaves its children without a parent.
                setParent(parentMap.get(rec.getId()), rec.getObjectIdentifier());
            }
        }
    }

    private void setParent(Collection<ObjectIdentifier> oiList, ObjectIdentifier parent) {
        for (ObjectIdentifier oi : oiList) {
            oi.setParent(parent);
        }
    }

    /**
     * Only the column names are real. Order 1, empty type, length, precision and scale 1, UNKNOWN
     * and not nullable are fixed filler values. Like the other per-record lookups, this uses
     * statement 2 of a separately acquired connection.
     */
    private void addColumnsOnlyNamesToIndex(ObjectIdentifierRecord idxRec) throws ObjectIndexException {
        IndexConnection con = null;
        ColumnRecord column = null;
        try {
            checkCancelRequested();
            con = index.getConnectionPool().acquire();
            Statement stmt = con.getStatement(2);
            String idSql = MessageFormat.format(SelectionRequestsResourceBundle.SQL_SELECT_FK_IDX_COL, IndexUtil.toSQLString(Integer.valueOf(idxRec.getId())));
            // get column information using above ids
            List<CachedRow> result = executeQueryWithCacheIdxFkColumns(stmt, idSql);
            idxRec.initializeColumns();
            for (CachedRow row : result) {
                column = new ColumnRecordImpl(1, row.getString(1), "", 1L, 1, 1, EnumParameterType.UNKNOWN, false);
                idxRec.addColumn(column);
            }
        } catch (Exception e) {
            throw new ObjectIndexException(e.getMessage());
        } finally {
            index.getConnectionPool().release(con);
        }
    }


    /**
     * Adds information about the columns that are in the index record.
     * When the "ONLY names" selection is active the index columns may not return details information.
     *
     * @param idxRec the index record that is currently handled.
     * @throws ObjectIndexException
     */
    private void addColumnsToIndex(ObjectIdentifierRecord idxRec) throws ObjectIndexException {
        // Full details come only when column details were requested (INCLUDE_COLUMNS) and the
        // selection did not ask for names only. Every other case falls back to names.
        // getParentTabelNameFromSelection sets the names-only flag before the first index-type
        // record reaches here.
        if(!getOnlyNamesForIndexColumns && (fRequestOptions & INCLUDE_COLUMNS) == INCLUDE_COLUMNS) {
         //Makes lookup of all details for the columns from database
            addColumnsInfoToIndex(idxRec);
        } else {
        //If the names for index columns are requested Primary key and index objects needs to get columns.
            addColumnsOnlyNamesToIndex(idxRec);
        }
    }

    /**
     * Gets the details of a single column of the parent table of an index record.
     *
     * @param fkTable the index record whose parent table contains the column.
     * @param columnName the column name in the parent table.
     * @return ColumnRecord containing details on the column. The ColumnRecord is null if no information is available.
     * @throws ObjectIndexException
     */
    private ColumnRecord getColumnRecord(ObjectIdentifierRecord fkTable, String columnName) throws ObjectIndexException {
        // The parent table must already be set on the record, because its name is part of the
        // lookup. In get, the parent lookup always runs before this.
        IndexConnection con = null;
        String colSql = null;
        ColumnRecordImpl columnImpl = null;
        try {
            checkCancelRequested();
            con = index.getConnectionPool().acquire();
            Statement stmt = con.getStatement(2);
            // Each value goes through toQuotedLiteral. The server name is upper-cased, and the
            // parent type is always 'TABLE'.
            colSql = MessageFormat.format(SelectionRequestsResourceBundle.SQL_SELECT_COLUMNS_FOR_INDEX, toQuotedLiteral(columnName), toQuotedLiteral(fkTable.getObjectIdentifier().getParent().getName()),
            toQuotedLiteral(fkTable.getObjectIdentifier().getSchema()), toQuotedLiteral(fkTable.getServerName().toUpperCase()), "'TABLE'");
            // get columnS information using the above where.
            List<CachedRow> result = executeColumnQueryWithCache(stmt, colSql);
            // When several rows come back the last one wins. With no rows the method returns null.
            // Nullable is always false here.
            for (CachedRow row : result) {
                // there shuld only be one row for a coll. but use a while if for some reason there are duplicates.
                int order = row.getInt(2);
                String name = row.getString(3);
                String type = row.getString(4);
                Long length = (Long)row.getObject(5);
                Integer precision = (Integer)row.getObject(6);
                Integer scale = (Integer)row.getObject(7);
                EnumParameterType paramType = getParameterType(row.getString(8));
                columnImpl = new ColumnRecordImpl(order, name, type, length, precision, scale,
                        paramType, false);
            }
        } catch (Exception e) {
            throw new ObjectIndexException(e.getMessage());
        } finally {
            index.getConnectionPool().release(con);
        }
        return columnImpl;
    }

    /**
     * Quotes a value as an SQL string literal, doubling embedded quotes.
     */
    private static String toQuotedLiteral(Object value) {
        // For example, O'Brien becomes 'O''Brien'. A null value becomes the literal 'null', since
        // String.valueOf turns null into "null".
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Adds infromation for columns in the specified index record if only "name" request is not forced (if name is forced on call only name is given )
     * @param idxRec
     * @throws ObjectIndexException
     */
    private void addColumnsInfoToIndex(ObjectIdentifierRecord idxRec) throws ObjectIndexException {
        // This connection stays acquired while getColumnRecord acquires and releases a second one
        // for each column name. The pool must be able to hand two connections to one thread at
        // once.
        IndexConnection con = null;
        ColumnRecord column = null;
        try {
            checkCancelRequested();
            con = index.getConnectionPool().acquire();
            Statement stmt = con.getStatement(2);
            String idSql = MessageFormat.format(SelectionRequestsResourceBundle.SQL_SELECT_FK_IDX_COL, IndexUtil.toSQLString(Integer.valueOf(idxRec.getId())));
            // get column information using above ids
            List<CachedRow> result = executeQueryWithCacheIdxFkColumns(stmt, idSql);
            idxRec.initializeColumns();
            for (CachedRow row : result) {
                // get the column details by column name
                column = getColumnRecord(idxRec, row.getString(1));
                // Names with no detail row are left out, so the record can end up with fewer
                // columns than names.
                if (column != null) {
                    idxRec.addColumn(column);
                }
            }
        } catch (Exception e) {
            throw new ObjectIndexException(e.getMessage());
        } finally {
            index.getConnectionPool().release(con);
        }
    }

    /**
     * A special method for foreign keys where there allways is a limited number of columns.
     * Gets the column names for a foreign key.
     * @param idxRec foreign key to get columns for
     * @throws ObjectIndexException
     */
    private void addForeignkeyColums(ObjectIdentifierRecord idxRec) throws ObjectIndexException {
        IndexConnection con = null;
        ColumnRecord column = null;
        try {
            checkCancelRequested();
            con = index.getConnectionPool().acquire();
            Statement stmt = con.getStatement(2);
            String idSql = MessageFormat.format(SelectionRequestsResourceBundle.SQL_SELECT_FK_IDX_COL, IndexUtil.toSQLString(Integer.valueOf(idxRec.getId())));
            // get column information using the foreign key id
            List<CachedRow> result = executeQueryWithCacheIdxFkColumns(stmt, idSql);
            idxRec.initializeColumns();
            for (CachedRow row : result) {
                // Only the name is real; the other values are the same filler as in
                // addColumnsOnlyNamesToIndex.
                column = new ColumnRecordImpl(1, row.getString(1), "", 1L, 1, 1, EnumParameterType.UNKNOWN, false);
                idxRec.addColumn(column);
            }
        } catch (Exception e) {
            throw new ObjectIndexException(e.getMessage());
        } finally {
            index.getConnectionPool().release(con);
        }
    }

    /**
     * Gets the primary key index referenced by a foreign key, including its parent table and column names.
     * @param idxRec foreign key to get the referenced index for
     * @return the referenced index record, or null if none was found
     * @throws ObjectIndexException
     */
    private ObjectIdentifierRecord getUsesInfoForForeignKey(ObjectIdentifierRecord idxRec) throws ObjectIndexException {
        IndexConnection con = null;
        ObjectIdentifierRecordImpl usesRec = null;
        EnumObjectType type;
        try {
            con = index.getConnectionPool().acquire();
            Statement stmt = con.getStatement(2);
            String idSql = MessageFormat.format(SelectionRequestsResourceBundle.SQL_SELECT_IDX_REF, IndexUtil.toSQLString(Integer.valueOf(idxRec.getId())));
            // get the referenced index using the foreign key id
            List<CachedRow> result = executeQueryWithCacheUsesInfoForForeignKey(stmt, idSql);
            // Here cancellation is checked only after the query has run.
            checkCancelRequested();
            for (CachedRow row : result) {
                // The referenced object is always typed as a primary key index. Its catalog comes
                // from the foreign key, and its parent table takes the index's owner as schema.
                type = EnumObjectType.PRIMARYKEYINDEX;
                ObjectIdentifier oi = GenericFactory.eINSTANCE.createObjectIdentifier(type, row.getString(1), row.getString(2), idxRec.getObjectIdentifier().getCatalog());
                oi.setParent(GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.TABLE, row.getString(3), oi.getSchema(), oi.getCatalog()));
                String serverName = idxRec.getServerName();
                // With several rows only the last becomes usesRec. With none the method returns
                // null.
                usesRec = new ObjectIdentifierRecordImpl(row.getInt(4), oi, serverName);
                // The referenced index always gets names only, whatever the request options. This
                // opens a second connection while this one is held.
                addColumnsOnlyNamesToIndex(usesRec);
            }
        } catch (Exception e) {
            throw new ObjectIndexException(e.getMessage());
        } finally {
            index.getConnectionPool().release(con);
        }
        return usesRec;
    }

    /**
     * Adds information about the parent table for foreign keys.
     *
     * @param idxRec the object identifier index record.
     * @throws ObjectIndexException
     */
    private void addFkParentInfo(ObjectIdentifierRecord idxRec) throws ObjectIndexException {
        IndexConnection con = null;
        try {
            checkCancelRequested();
            con = index.getConnectionPool().acquire();
            Statement stmt = con.getStatement(2);
            // get parent info using id in where statment
            String idSql = MessageFormat.format(SelectionRequestsResourceBundle.SQL_SELECT_PARENTTABLEINFO_FOREIGNKEYS, IndexUtil.toSQLString(Integer.valueOf(idxRec.getId())));
            List<CachedRow> files = executeQueryWithCacheParentIdxOrFk(stmt, idSql);
            for (CachedRow row : files) {
                EnumObjectType type  = EnumObjectType.TABLE;
                ObjectIdentifier oi = GenericFactory.eINSTANCE.createObjectIdentifier(type, row.getString(1),
                        row.getString(2), idxRec.getObjectIdentifier().getCatalog());
                // Each row replaces the parent, so the last row wins. With no row the parent stays
                // as it was.
                idxRec.getObjectIdentifier().setParent(oi);
            }
        } catch (Exception e) {
            throw new ObjectIndexException(e.getMessage());
        } finally {
            index.getConnectionPool().release(con);
        }
    }


    /**
     * Adds information about the parent table for index, primarykey index and unique key objects.
     *
     * @param idxRec the object identifier index record.
     * @throws ObjectIndexException
     */
    private void addIndexParentInfo(ObjectIdentifierRecord idxRec) throws ObjectIndexException {
        IndexConnection con = null;
        try {
            checkCancelRequested();
            con = index.getConnectionPool().acquire();
            Statement stmt = con.getStatement(2);
            // parent info using id in where statement
            String idSql = MessageFormat.format(SelectionRequestsResourceBundle.SQL_SELECT_PARENTTABLEINFO_INDEX, IndexUtil.toSQLString(Integer.valueOf(idxRec.getId())));
            List<CachedRow> files = executeQueryWithCacheParentIdxOrFk(stmt, idSql);
            for (CachedRow row : files) {
                String catalog = idxRec.getObjectIdentifier().getCatalog();
                EnumObjectType type = EnumObjectType.TABLE;
                ObjectIdentifier oi = GenericFactory.eINSTANCE.createObjectIdentifier(type, row.getString(1),
                                row.getString(2), catalog);
                // Each row replaces the parent, so the last row wins. With no row the parent stays
                // as it was.
                idxRec.getObjectIdentifier().setParent(oi);
            }
        } catch (Exception e) {
            throw new ObjectIndexException(e.getMessage());
        } finally {
            index.getConnectionPool().release(con);
        }
    }

    /**
     * Extracts parent table name from selection request (if applicable, and if contains a table name)
     *
     * @param selection the selection whose parent table name is being requested.
     * @return parent table name, or null if none found in selection.
     */
    private String getParentTabelNameFromSelection(Selection selection) {
        String tabelName = null;
        // The names-only flag is reset on every call and set again only when the expected shape is
        // found.
        getOnlyNamesForIndexColumns=false;
        // Walk down the chain of nested selections until the object
        // identifier selection is found.
        if (selection instanceof CompositeSelection.And) {
            CompositeSelection.And abt = (CompositeSelection.And) selection;
            if (abt.getSelections().size() > 1){
                if (abt.getSelections().get(1) instanceof CompositeSelection.And) {
                    CompositeSelection.And nextAbt = (CompositeSelection.And) abt.getSelections().get(1);
                    if (nextAbt.getSelections().size() > 1){
                        if (nextAbt.getSelections().get(1) instanceof CompositeSelection.And) {
                            CompositeSelection.And finalAbt = (CompositeSelection.And) nextAbt.getSelections().get(1);
                            if(finalAbt.getSelections().size()>1){
                                if (finalAbt.getSelections().get(1) instanceof ObjectIdentifierSelection) {
                                    ObjectIdentifierSelection oiSel = (ObjectIdentifierSelection) finalAbt.getSelections().get(1);
                                    tabelName = oiSel.getParentTableName();
                                    getOnlyNamesForIndexColumns = oiSel.isGetOnlyNamesForIndexColumns();
                                } else if(finalAbt.getSelections().size()>1 && finalAbt.getSelections().get(1) instanceof CompositeSelection) {
                                    CompositeSelection compSel = (CompositeSelection)finalAbt.getSelections().get(1);
                                    if(compSel.getSelections().size()>1 && compSel.getSelections().get(1) instanceof ObjectIdentifierSelection) {
                                        ObjectIdentifierSelection oiSel = (ObjectIdentifierSelection) compSel.getSelections().get(1);
                                        tabelName = oiSel.getParentTableName();
                                        getOnlyNamesForIndexColumns = oiSel.isGetOnlyNamesForIndexColumns();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // A blank name becomes null, which turns the parent-table filter in get off.
        return StringUtils.isBlank(tabelName) ? null : tabelName;
    }

    /**
     * Executes a query for objects by passing the appropriate SQL string to the index.
     * If several object types are selected and the number of results is limited, the query is built from a
     * union of one limited segment per object type.
     * @param stmt
     * @param selection selection describing which objects to retrieve
     * @return collection of ObjectIdentifierRecord for resulting records that match the specified selection
     * @throws ObjectIndexException on error
     */
    private synchronized Collection<ObjectIdentifierRecord> get(Statement stmt, Selection selection)
            throws ObjectIndexException {
        List<CachedRow> result = null;

        // sql to execute
        String sql;


        List<EnumObjectType> objectTypes = SelectionUtil.getObjectTypes(selection);
        // One plain query is used when there is no type list, exactly one type, or no result limit
        // (0). Otherwise each type gets its own limited segment: with a limit of 100 and three
        // types, up to 300 rows can come back.
        if (objectTypes == null || objectTypes.size() == 1 || index.getMaxResults() == 0) {
            // no restriction on types
            sql = MessageFormat.format(SelectionRequestsResourceBundle.SQL_SELECT_OBJECT_IDENTIFIERS,
                    WhereClauseGenerator.generate(selection));
        } else {
        /*
         * Each union segment selects at most the maximum number of results for one object type.
         */
            String unionStmt = generateUnions(objectTypes, index.getMaxResults());
            sql = MessageFormat.format(SelectionRequestsResourceBundle.SQL_SELECT_OBJECT_IDENTIFIERS_UNION,
                    WhereClauseGenerator.generate(selection),
                    unionStmt);
            // the row limit is applied inside the union segments, not on the statement
            try {
                // The limit already sits inside every union segment. A statement limit left over
                // from runImpl would cut the combined result back to a single limit. A failure
                // here is ignored and the query still runs.
                stmt.setMaxRows(0);
            } catch (SQLException sqle) {
                // ignored
            }
        }

        boolean parentFound = false;
        String parentTabelName = null;
        checkCancelRequested();
        result = executeObjectQueryWithCache(stmt, sql);
        boolean isPrimaryKeyIndex = false;
        boolean isIndex = false;
        boolean isUniqueKeyIndex = false;
        boolean isForeignKey = false;
        List<ObjectIdentifierRecord> records = new LinkedList<ObjectIdentifierRecord>();
        HashMap<Integer, List<ObjectIdentifier>> parentMap = new HashMap<Integer, List<ObjectIdentifier>>();
        checkCancelRequested();
        // 1 - id, 2 - type, 3 - name, 4 - owner_name, 5 - catalog, 6 - user_id, 7 - version, 8 - mdr_object_id, 9 - server_name
        Map<String, ServerIdentifier> nameToServerId = SelectionUtil.getServerIdentifiers(this.selection);
        for (CachedRow row : result) {
            int id = row.getInt(1);
            EnumObjectType type = EnumObjectType.get(row.getString(2));

            isPrimaryKeyIndex = false;
            isIndex = false;
            isUniqueKeyIndex = false;
            isForeignKey = false;
            if (type == EnumObjectType.PRIMARYKEYINDEX) {
                isIndexTypeRequest = true;
                isPrimaryKeyIndex = true;
            } else if (type == EnumObjectType.INDEX) {
                isIndexTypeRequest = true;
                isIndex = true;
            } else if (type == EnumObjectType.UNIQUEKEYINDEX) {
                isIndexTypeRequest = true;
                isUniqueKeyIndex = true;
            } else if (type == EnumObjectType.FOREIGNKEY) {
                isIndexTypeRequest = true;
                isForeignKey = true;
            }

            String name = row.getString(3);
            String owner = row.getString(4);
            boolean includeCatalog = false;
            String serverName = row.getString(9);
            // The server name is upper-cased before the lookup.
            ServerIdentifier serv = nameToServerId.get(serverName.toUpperCase());
            // The catalog is considered only when the selection names the row's server and its
            // alias equals the row's server name, ignoring case. Otherwise it is null.
            if (serv != null && serverName.equalsIgnoreCase(serv.getAlias())) {
                // the catalog is kept only for SQL Server, Sybase and MySQL servers
                includeCatalog = serv.getServerType() == EnumServerType.SQLSERVER
                        || serv.getServerType() == EnumServerType.SYBASE
                        || serv.getServerType() == EnumServerType.MYSQL;
            }
            String catalog = includeCatalog ? row.getString(5) : null;
            String userId = row.getString(6);
            ObjectIdentifier oi =
                GenericFactory.eINSTANCE.createObjectIdentifier(type, name, owner, catalog,
                            userId);
            oi.setVersion(row.getString(7));
            // Ordinary objects queue their parent id from column 8 for resolveParents, and a null
            // there means no parent. Index types read no column 8; they get their parent table
            // from separate queries.
            if (!isPrimaryKeyIndex && !isIndex && !isUniqueKeyIndex && !isForeignKey) {
                addToParentMap(parentMap, (Integer) row.getObject(8), oi);
            } else {
                // The parent-table filter is read once per get call, at the first index-type row.
                // Results with no such row never walk the selection tree.
                if (!parentFound) {
                    parentFound = true;
                    parentTabelName = getParentTabelNameFromSelection(selection);
                }
            }
            ObjectIdentifierRecord rec = new ObjectIdentifierRecordImpl(id, oi, serverName);
            // The parent table is looked up first because both the filter and the column details
            // read it. A record whose parent is missing, or whose parent name differs (case
            // counts), is dropped before its columns are fetched and never reaches records or
            // allRecords.
            if (isPrimaryKeyIndex) {
                addIndexParentInfo(rec);
                if (parentTabelName != null) {
                    ObjectIdentifier parent = rec.getObjectIdentifier().getParent();
                    if (parent == null || !parentTabelName.equals(parent.getName())) {
                        continue;
                    }
                    addColumnsToIndex(rec);
                } else {
                                  addColumnsToIndex(rec);
                            }
            }
            if (isIndex) {
                addIndexParentInfo(rec);
                if (parentTabelName != null) {
                    ObjectIdentifier parent = rec.getObjectIdentifier().getParent();
                    if (parent == null || !parentTabelName.equals(parent.getName())) {
                        continue;
                    }
                    addColumnsToIndex(rec);
                } else {
                                  addColumnsToIndex(rec);
                            }
            }
            if (isUniqueKeyIndex) {
                addIndexParentInfo(rec);
                if (parentTabelName != null) {
                    ObjectIdentifier parent = rec.getObjectIdentifier().getParent();
                    if (parent == null || !parentTabelName.equals(parent.getName())) {
                        continue;
                    }
                    addColumnsToIndex(rec);
                } else {
                                  addColumnsToIndex(rec);
                            }
            }
            // A foreign key gets its parent from the foreign-key query, then the referenced
            // primary key with its column names, then its own column names.
            if (isForeignKey) {
                addFkParentInfo(rec);
                if (parentTabelName != null) {
                    ObjectIdentifier parent = rec.getObjectIdentifier().getParent();
                    if (parent == null || !parentTabelName.equals(parent.getName())) {
                        continue;
                    }
                    // Add uses for foreign keys.
                    ObjectIdentifierRecord usesRec = getUsesInfoForForeignKey(rec);
                    // do we need to initalize uses?
                    if (usesRec != null) {
                        // Uses are initialised only when a referenced index was found.
                        rec.initUsesDependencies();
                        rec.addUses(usesRec);
                    }
                    addForeignkeyColums(rec);
                } else {
                    ObjectIdentifierRecord usesRec = getUsesInfoForForeignKey(rec);
                    // do we need to initalize uses?
                    if (usesRec != null) {
                        rec.initUsesDependencies();
                        rec.addUses(usesRec);
                    }
                    addForeignkeyColums(rec);
                }
            }
            // records keeps every row, including repeated ids. allRecords keeps only the first
            // record seen for an id and is shared with the recursive parent lookups.
            records.add(rec);

            Integer key = id;
            if (!allRecords.containsKey(key)) {
                allRecords.put(key, rec);
            }
            checkCancelRequested();
        }
        // The four flags hold the kind of the last row read only, and on an empty result they are
        // all false. Parents are resolved whenever that last row was not an index, key or foreign
        // key. With an empty map resolveParents sends no query.
        if (!isForeignKey && !isIndex && !isPrimaryKeyIndex && !isUniqueKeyIndex) {
            resolveParents(stmt, parentMap);
        }
        return records;
    }

    /**
     * Creates a SQL string given another String with parameters to be replaced by ids
     * specified in a collection of ObjectIdentifierRecord.
     * @param query SQL string to use and where to use it (typically this string is stored in the resource bundle)
     * @param records records whose ids to use in {0} of query
     * @return SQL string to execute
     */
    private String getQuery(String query, Collection<ObjectIdentifierRecord> records) {

        // For example, records 3, 7, 9 give "3,7,9" for {0}. Ints are appended without grouping
        // separators.
        StringBuffer ids = new StringBuffer();
        boolean first = true;
        Iterator<ObjectIdentifierRecord> iter = records.iterator();
        while (iter.hasNext()) {
            if (first) {
                first = false;
            } else {
                ids.append(',');
            }
            ids.append(((ObjectIdentifierRecordImpl) iter.next()).getId());
        }

        // The query follows MessageFormat rules, so a literal single quote in it must be doubled.
        // The ids go in as a String, so no number formatting applies.
        return MessageFormat.format(query, ids.toString());
    }

    /**
     * Perform callback to engine notifying that selection was successfully completed.
     * Callback is performed only if a callback object was attached to this request, otherwise result are discarded.
     * So fires onSelect as long as callback is not null
     *
     * @param coll collection of records retrieved.
     */
    private void callOnSelect(Collection<ObjectIdentifierRecord> coll) {
        ObjectSelectorRequestCallback callback = (ObjectSelectorRequestCallback) getCallback();
        if (callback != null) {
            // If no restriction, we return all records found
            if ((fRequestOptions & SELECT_ALL) == SELECT_ALL ||
                    (fRequestOptions & SELECT_DECLARATIONS) == SELECT_DECLARATIONS) {
                returnRecords.addAll(coll);
            }
            callback.onSelect(this, returnRecords);
        }
    }


    /*
     * Format number, used when generating union for select across objects.
     **/
    private final NumberFormat nf = NumberFormat.getIntegerInstance();
    {
        // With grouping off, a limit of 1000 is written 1000 rather than 1,000, which SQL would
        // not read as a single number.
        nf.setGroupingUsed(false);
    }

    /**
     * Checks if a parameter type composing name exists in enum list.
     * If it exist it gets corresponding enum, if not the paramtype is null
     * @param pramString
     * @return
     */
    private static EnumParameterType getParameterType(String pramString) {
        EnumParameterType type = null;
        try {
            type = pramString != null ? (EnumParameterType) EnumTypeBase.get(EnumParameterType.class, pramString) : null;
        } catch (ETRuntimeException e) {
            type = null;
        }
        return type;
    }

    /**
     * At most 20 query results are cached, shared by all requests. The list runs from least to
     * most recently used.
     */
    private static final int MAX_MAP_SIZE = 20;
    private static List<CachedRequest> requestCache = Collections.synchronizedList(new ArrayList<CachedRequest>());

    /**
     * This method clear a memory cache(the cached queries from database), must be
     * called when deleting or adding object to the EMF modell
     */
    public static void clearMemCache() {
        synchronized (requestCache) {
            if (requestCache != null) {
                requestCache.clear();
            }
        }
    }

    /**
     * This method checks if a query exist in the memory cache.
     * If the query exist its results is returned.
     * If the cache is full the oldest query is removed.
     */
    private List<CachedRow> checkCache(int key) {
        synchronized (requestCache) {
            CachedRequest lastAcsessed = null;
            for (CachedRequest cr : requestCache) {
                // Entries are matched by the hash code of the SQL text.
                if (cr.hashCode == key) {
                    lastAcsessed = cr;
                    break;
                }
            }
            if (lastAcsessed != null) {
                // A hit moves the entry to the end, the most recently used place.
                requestCache.remove(lastAcsessed);
                requestCache.add(lastAcsessed);

            }
            // Eviction happens before the caller adds a new entry, so after a miss at 20 entries
            // the list stays at 20. A hit at 20 entries also drops the oldest, leaving 19.
            if (requestCache.size() >= MAX_MAP_SIZE) {
                requestCache.remove(0);
            }
            // The same list instance goes to every caller that hits, so callers only read it.
            return lastAcsessed == null ? null : lastAcsessed.cachedSet;
        }
    }

    /**
     * Answering a query from Cache, if exists, instead of fetch it from database.
     *
     * @param stmt Statement to be executed.
     * @param sql the query sql to be searched in cache or executed.
     *
     * @return List of query results.
     * @throws ObjectIndexException
     */
    private List<CachedRow> executeQueryWithCacheUsesInfoForForeignKey(Statement stmt, String sql) throws ObjectIndexException {
        List<CachedRow> cachedResult = null;
        // On a miss the query runs while the cache lock is held. Concurrent requests wait for each
        // other's uncached queries, and a key is never fetched twice at once.
        synchronized (requestCache) {
            int key = sql.hashCode();
            cachedResult = checkCache(key);
            if (cachedResult == null) {
                cachedResult = cacheObjectQueryResultsUsesInfoForForeignKeys(stmt, sql);
                requestCache.add(new CachedRequest(key, cachedResult));
            }
        }
        return cachedResult;
    }

    /**
     * Answering a query from Cache, if exists, instead of fetch it from database.
     *
     * @param stmt Statement to be executed.
     * @param sql the query sql to be searched in cache or executed.
     *
     * @return List of query results.
     * @throws ObjectIndexException
     */
    private List<CachedRow> executeQueryWithCacheIdxFkColumns(Statement stmt, String sql) throws ObjectIndexException {
        List<CachedRow> cachedResult = null;
        synchronized (requestCache) {
            int key = sql.hashCode();
            cachedResult = checkCache(key);
            if (cachedResult == null) {
                cachedResult = cacheObjectQueryResultsIdxFkColumns(stmt, sql);
                requestCache.add(new CachedRequest(key, cachedResult));
            }
        }
        return cachedResult;
    }

    /**
     * Answering a parent idx or parent fk query from Cache, if exists, instead of fetch it from database.
     *
     * @param stmt Statement to be executed.
     * @param sql the query sql to be searched in cache or executed.
     *
     * @return List of query results
     * @throws ObjectIndexException
     */
    private List<CachedRow> executeQueryWithCacheParentIdxOrFk(Statement stmt, String sql) throws ObjectIndexException {
        List<CachedRow> cachedResult = null;
        synchronized (requestCache) {
            int key = sql.hashCode();
            cachedResult = checkCache(key);
            if (cachedResult == null) {
                cachedResult = cacheObjectQueryResultsParentToIdxOrFk(stmt, sql);
                requestCache.add(new CachedRequest(key, cachedResult));
            }
        }
        return cachedResult;
    }

    /**
     * Get columns info from cach instead of database, if the info is cached.
     *
     * @param stmt Statement to be executed.
     * @param sql the query sql to be searched in cache or executed.
     *
     * @return List of query results.
     * @throws ObjectIndexException
     */
    private List<CachedRow> executeColumnQueryWithCache(Statement stmt, String sql) throws ObjectIndexException {
        List<CachedRow> cachedResult = null;
        synchronized (requestCache) {
            int key = sql.hashCode();
            cachedResult = checkCache(key);
            if (cachedResult == null) {
                cachedResult = cacheColumnQueryResults(stmt, sql);
                requestCache.add(new CachedRequest(key, cachedResult));
            }
        }
        return cachedResult;
    }

    /**
     * Retrive cached result instead of query if result is chached before.
     *
     * @param stmt Statement to be executed.
     * @param sql the query sql to be searched in cache or executed.
     *
     * @return List of query results.
     * @throws ObjectIndexException
     */
    private List<CachedRow> executeObjectQueryWithCache(Statement stmt, String sql) throws ObjectIndexException {
        List<CachedRow> cachedResult = null;
        // Object query results are cached as well, so a repeated selection gets the rows read
        // earlier until clearMemCache is called.
        synchronized (requestCache) {
            int key = sql.hashCode();
            cachedResult = checkCache(key);
            if (cachedResult == null) {
                cachedResult = cacheObjectQueryResults(stmt, sql);
                requestCache.add(new CachedRequest(key, cachedResult));
            }
        }
        return cachedResult;
    }

    /**
     * Helper class for the internal caching of the sql queries result.
     * hashCode is the hashcode of the query sql string
     * the cachedSet(the result from database) contains all data from the query result.
     */
    private static class CachedRequest implements Comparable<CachedRequest> {
        private int hashCode;
        private List<CachedRow> cachedSet;

        public CachedRequest(int hashCode, List<CachedRow> cachedSet) {
            this.hashCode = hashCode;
            this.cachedSet = cachedSet;
        }

        @Override
        public int compareTo(CachedRequest o) {
            return hashCode - o.hashCode;
        }

        @Override
        public boolean equals(Object o) {
                // Equality and hash both use the SQL hash only. remove(lastAcsessed) in checkCache
                // therefore removes the entry with that hash.
                return (o instanceof CachedRequest)
                        && (((CachedRequest) o).hashCode == hashCode);
        }

        @Override
        public int hashCode() {
                 return hashCode;
        }

    }

    /**
     * Caches the results of a query for the columns of objects.
     * @param stmt statement to execute.
     * @param sql query to retrieve objects identifier from.
     * @return List<CachedRow> list of objects that match the given query.
     * @throws ObjectIndexException on error
     */
    private synchronized List<CachedRow> cacheColumnQueryResults(Statement stmt, String sql) throws ObjectIndexException {

        List<CachedRow> result = new ArrayList<CachedRow>();
        ResultSet rs = null;
        try {
            checkCancelRequested();
            rs = executeQuery(stmt, sql);
            checkCancelRequested();
            //fire through all results..
            while (rs.next()) {
                // The positions match what getColumns reads. getInt and getShort autobox to
                // Integer and Short, which the casts there rely on.
                CachedRow row = new CachedRow(9);
                row.add(rs.getInt(1)); // 1 - obj.id
                row.add(rs.getInt(2)); // 2 - order
                row.add(rs.getString(3)); // 3 - name
                row.add(rs.getString(4)); // 4 - type
                row.add(rs.getObject(5)); // 5 - length
                row.add(rs.getObject(6)); // 6 - precision
                row.add(rs.getObject(7)); // 7 - scale
                row.add(rs.getString(8)); // 8 - javatype
                row.add(rs.getShort(9)); // 9 - nullable
                result.add(row); // add the new row
                checkCancelRequested();
            }

        } catch (SQLException e) {
            throw new ObjectIndexException(SelectionRequestsResourceBundle.ErrorRetrievingColumns, e);
        } finally {
            IndexUtil.closeResultSet(rs);
        }

        return result;
    }

    /**
     * Caches the results of a query for the uses objects for foreign keys.
     * @param stmt statement to execute.
     * @param sql query to retrieve objects identifier from.
     * @return List<CachedRow> list of objects that match the given query.
     * @throws ObjectIndexException on error
     */
    private synchronized List<CachedRow> cacheObjectQueryResultsUsesInfoForForeignKeys(Statement stmt, String sql) throws ObjectIndexException {

        List<CachedRow> result = new ArrayList<CachedRow>();
        ResultSet rs = null;
        try {
            checkCancelRequested();
            rs = executeQuery(stmt, sql);
            checkCancelRequested();
            //fire through all results..
            while (rs.next()) {
                CachedRow row = new CachedRow(4);
                row.add(rs.getString(1)); // 1 - name
                row.add(rs.getString(2)); // 2 - owner
                row.add(rs.getString(3)); // 3 - parent
                row.add(rs.getInt(4)); // 4 - id
                result.add(row); // add the new row
                checkCancelRequested();
            }
            // Closing here and setting rs to null keeps the finally block from closing it a second
            // time.
            rs.close();
            rs = null;

        } catch (SQLException e) {
            throw new ObjectIndexException(SelectionRequestsResourceBundle.ErrorRetrievingObjects, e);
        } finally {
            IndexUtil.closeResultSet(rs);
        }

        return result;
    }

    /**
     * Caches the results of a query for the columns of objects.
     * @param stmt statement to execute.
     * @param sql query to retrieve objects identifier from.
     * @return List<CachedRow> list of objects that match the given query.
     * @throws ObjectIndexException on error
     */
    private synchronized List<CachedRow> cacheObjectQueryResultsIdxFkColumns(Statement stmt, String sql) throws ObjectIndexException {

        List<CachedRow> result = new ArrayList<CachedRow>();
        ResultSet rs = null;
        try {
            checkCancelRequested();
            rs = executeQuery(stmt, sql);
            checkCancelRequested();
            //fire through all results..
            while (rs.next()) {
                CachedRow row = new CachedRow(1);
                row.add(rs.getString(1)); // 1 - name
                result.add(row); // add the new row
                checkCancelRequested();
            }
            rs.close();
            rs = null;

        } catch (SQLException e) {
            throw new ObjectIndexException(SelectionRequestsResourceBundle.ErrorRetrievingObjects, e);
        } finally {
            IndexUtil.closeResultSet(rs);
        }

        return result;
    }

    /**
     * Caches the results of a query for the parent of a object.
     * @param stmt statement to execute.
     * @param sql query to retrieve objects identifier from.
     * @return List<CachedRow> list of objects that match the given query.
     * @throws ObjectIndexException on error
     */
    private synchronized List<CachedRow> cacheObjectQueryResultsParentToIdxOrFk(Statement stmt, String sql) throws ObjectIndexException {

        List<CachedRow> result = new ArrayList<CachedRow>();
        ResultSet rs = null;
        try {
            checkCancelRequested();
            rs = executeQuery(stmt, sql);
            checkCancelRequested();
            //fire through all results..
            while (rs.next()) {
                CachedRow row = new CachedRow(2);
                row.add(rs.getString(1)); // 1 - name
                row.add(rs.getString(2)); // 2 - owner
                result.add(row); // add the new row
                checkCancelRequested();
            }
            rs.close();
            rs = null;

        } catch (SQLException e) {
            throw new ObjectIndexException(SelectionRequestsResourceBundle.ErrorRetrievingObjects, e);
        } finally {
            IndexUtil.closeResultSet(rs);
        }

        return result;
    }

    /**
     * Caches the results of a query for objects.
     * @param stmt statement to execute.
     * @param sql query to retrieve objects identifier from.
     * @return List<CachedRow> list of objects that match the given query.
     * @throws ObjectIndexException on error
     */
    private synchronized List<CachedRow> cacheObjectQueryResults(Statement stmt, String sql) throws ObjectIndexException {

        List<CachedRow> result = new ArrayList<CachedRow>();
        ResultSet rs = null;
        try {
            checkCancelRequested();
            rs = executeQuery(stmt, sql);
            checkCancelRequested();
            //fire through all results..
            while (rs.next()) {
                // The layout matches the column list noted in get. Column 8 is kept as an Object
                // because addToParentMap casts it to Integer, and null there means no parent.
                CachedRow row = new CachedRow(10);
                row.add(rs.getInt(1)); // 1 - id
                row.add(rs.getString(2)); // 2 - type
                row.add(rs.getString(3)); // 3 - name
                row.add(rs.getString(4)); // 4 - owner_name
                row.add(rs.getString(5)); // 5 - catalog
                row.add(rs.getString(6)); // 6 - user_id
                row.add(rs.getString(7)); // 7 - version
                row.add(rs.getObject(8)); // 8 - jdbcMdrObjectId
                row.add(rs.getString(9)); // 9 - server_name
                row.add(rs.getTimestamp(10));
                result.add(row); // add the new row
                checkCancelRequested();
            }
            rs.close();
            rs = null;

        } catch (SQLException e) {
            throw new ObjectIndexException(SelectionRequestsResourceBundle.ErrorRetrievingObjects, e);
        } finally {
            IndexUtil.closeResultSet(rs);
        }

        return result;
    }

    // only DB access should be done by the executeQuery method
    private ResultSet executeQuery(Statement stmt, String sql) throws SQLException {
        index.log(sql);
        // The elapsed nanoseconds cover executeQuery only, not reading the rows.
        long t = System.nanoTime();
        ResultSet rs = stmt.executeQuery(sql);
        IndexPerformanceLogger.logSelectTime(sql, System.nanoTime() - t);
        return rs;
    }

    /**
     * Generates an appropriate union phrase for select statement given the object types.
     *
     * @param typeCollection a collection of EnumObjectTypes to apply unions to
     *
     * @return a valid select query union statement, that selects across all of the types
     */
    private String generateUnions(Collection<EnumObjectType> typeCollection, int limit) {
        Iterator<EnumObjectType> iter = typeCollection.iterator();
        // At least one type is required: the first next call has no hasNext check.
        StringBuilder unions = new StringBuilder(MessageFormat
                .format(SelectionRequestsResourceBundle.SQL_SELECT_UNION_SEGMENT, nf.format(limit),
                IndexUtil.toSQLString(iter.next().getName())));
        // Two types with a limit of 100 give segment(100, first type) UNION segment(100, second
        // type).
        while (iter.hasNext()) {
            unions.append(" UNION ").append(MessageFormat.
                    format(SelectionRequestsResourceBundle.SQL_SELECT_UNION_SEGMENT,
                    nf.format(limit),
                    IndexUtil.toSQLString(iter.next().getName())));
        }
        return unions.toString();
    }
}
