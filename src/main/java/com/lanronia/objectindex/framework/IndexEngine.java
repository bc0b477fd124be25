/*
 * Declares the operations an index engine must offer around its index database: setup, shutdown
 * and clearing; lookup and insert of servers, populations and objects by integer id; insertion of
 * columns, parameters, keys and indexes for those objects; and checks on capacity and on what the
 * index contains. Most write and lookup methods declare ObjectIndexException, while the checks and
 * accessors do not. The load methods all take a MainPopulationLoader, which startBatch and
 * endBatch also receive.
 */
package com.lanronia.objectindex.framework;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.Column;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ForeignKey;
import com.lanronia.dbobject.generic.Index;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.Parameter;
import com.lanronia.dbobject.generic.PrimaryKeyIndex;
import com.lanronia.dbobject.generic.UniqueKeyIndex;
import com.lanronia.objectindex.IndexedTypesEnum;
import com.lanronia.objectindex.ObjectIndexException;
import com.lanronia.objectindex.framework.requests.MainPopulationLoader;
import com.lanronia.objectindex.logging.IndexLog;
import com.lanronia.objectindex.selections.Selection;

import java.util.Set;

/**
 * Interface for an engine implementation that handles database updates etc.
 *
 *
 */
public interface IndexEngine {

    /**
     * The trailing varargs may be empty, so an implementation can be given no indexed types at
     * all; the other arguments set the database location, the object and result limits and the
     * read-only flag.
     */
    void initialize(String dbLocation, int maxObjects, int maxResults, boolean isReadOnly, IndexedTypesEnum... indexedTypes) throws ObjectIndexException;

    void shutdown();

    void clear() throws ObjectIndexException;

    int getServerId(String alias) throws ObjectIndexException;

    int insertServer(String alias) throws ObjectIndexException;

    void clearObject(int serverId, ServerIdentifier serverIdentifier, ObjectIdentifier objectIdentifier) throws ObjectIndexException;

    /**
     * Same as the other clearObject overload, but with an extra int subs argument before the
     * object identifier.
     */
    void clearObject(int serverId, ServerIdentifier serverIdentifier, int subs, ObjectIdentifier objectIdentifier) throws ObjectIndexException;

    void clearOldestPopulation() throws ObjectIndexException;

    int getPopulationId(int serverId, String catalogSchema, Integer parentId, String typeName, String name) throws ObjectIndexException;

    /**
     * Unlike getPopulationId this takes no serverId, and it adds the identifier-request and
     * completed flags and an int timestamp; parentId is a nullable Integer, so a population may
     * have no parent.
     */
    int insertPopulation(Integer parentId, String catalogSchema, String typeName, boolean isIdentifierRequest, boolean completed, int timestamp, String name) throws ObjectIndexException;

    /**
     * Records whether a stored population was loaded again with its attributes, as insertPopulation
     * records it for a new one.
     */
    void updatePopulation(int populationId, boolean completed) throws ObjectIndexException;

    int getObjectId(int serverId, ServerIdentifier serverIdentifier, ObjectIdentifier objectIdentifier) throws ObjectIndexException;

    /**
     * The only insert that takes a clearChildren flag and the only one that returns an int; the
     * column, key and index inserts return nothing.
     */
    int insertObject(MainPopulationLoader mainPopulationLoader, int populationId, Integer parentId, ObjectIdentifier objectIdentifier, boolean isIdentifierRequest, boolean clearChildren) throws ObjectIndexException;

    /**
     * Overloaded for Parameter and Column; here objectId is a nullable Integer, unlike the int
     * objectId of the key inserts.
     */
    void insertColumn(MainPopulationLoader loader, int populationId, Parameter parameter, Integer objectId, boolean isIdentifierRequest) throws ObjectIndexException;

    void insertColumn(MainPopulationLoader loader, int populationId, Column column, Integer objectId, boolean isIdentifierRequest) throws ObjectIndexException;

    void insertForeignkeys(MainPopulationLoader loader, int populationId, int parentId, ForeignKey foreignKey, int objectId, boolean isIdentifierRequest) throws ObjectIndexException;

    void insertPrimarykeys(MainPopulationLoader loader, int populationId, int objectId, PrimaryKeyIndex primaryKeyIndex, boolean isIdentifierRequest) throws ObjectIndexException;

    /**
     * Overload that takes an ObjectIdentifier in place of a PrimaryKeyIndex.
     */
    void insertPrimarykeys(MainPopulationLoader loader, int populationId, int objectId, ObjectIdentifier objectIdentifier, boolean isIdentifierRequest) throws ObjectIndexException;

    void insertIndex(MainPopulationLoader loader, int populationId, int parentId, Index index, boolean isIdentifierRequest) throws ObjectIndexException;

    void insertUniquekeyIndex(MainPopulationLoader loader, int populationId, int parentId, UniqueKeyIndex uniqueKeyIndex, boolean isIdentifierRequest) throws ObjectIndexException;

    boolean isFull();

    int getMaxObjects();

    int getMaxResults();

    Set<EnumObjectType> getIndexedTypes();

    /**
     * None of the three contains overloads declares ObjectIndexException, so callers need no catch
     * for it; they differ in whether they match an object identifier, an object type with an
     * identifier-request flag, or an object type with a Selection.
     */
    boolean contains(ServerIdentifier serverIdentifier, int serverId, ObjectIdentifier objectIdentifier, boolean isIdentifierRequest);

    boolean contains(int serverId, String catalogSchema, EnumObjectType objType, boolean isIdentifierRequest);

    boolean contains(int serverId, String catalogSchema, EnumObjectType type, Selection selection);

    IndexLog getLog();

    /**
     * startBatch can throw ObjectIndexException but endBatch declares no checked exception; both
     * take the loader whose inserts form the batch.
     */
    void startBatch(MainPopulationLoader loader) throws ObjectIndexException;

    void endBatch(MainPopulationLoader mainPopulationLoader);
}
