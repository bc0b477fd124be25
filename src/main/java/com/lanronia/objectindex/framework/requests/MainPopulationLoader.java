/*
 * Loads one main population of database objects from a server into the index engine, walking the
 * population tree from the server configuration. load fetches the top-level objects through a
 * DBPopulation, using either the caller's filters or a default one. addObjects then buffers the
 * objects in batches, fills in their child properties, and hands each batch to addBatch, which
 * inserts every object and recurses through processChildren into its child populations. Two id
 * stacks carry the nesting: populationStack holds the population new objects are filed under, and
 * objectStack holds the parent object id. Each push in insertPopulation or insertObjectIdentifier
 * is matched by a pop once that level is done, and ColumnManager supplies positions for columns
 * and parameters that arrive without one.
 */
package com.lanronia.objectindex.framework.requests;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.utils.CollectionUtils;
import com.lanronia.dbconnection.utils.EnumLoggingType;
import com.lanronia.dbobject.core.ExecutableCollection;
import com.lanronia.dbobject.facilities.objectpopulation.DBPopulation;
import com.lanronia.dbobject.facilities.objectpopulation.ObjectNotFoundRuntimeException;
import com.lanronia.dbobject.facilities.objectpopulation.PopulationManager;
import com.lanronia.dbobject.facilities.objectpopulation.framework.ThunderboltError;
import com.lanronia.dbobject.facilities.objectpopulation.framework.filters.Filter;
import com.lanronia.dbobject.facilities.objectpopulation.framework.filters.FilterFactory;
import com.lanronia.dbobject.generic.Column;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.EnumPopulationType;
import com.lanronia.dbobject.generic.ForeignKey;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.Index;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.ObjectRoot;
import com.lanronia.dbobject.generic.Parameter;
import com.lanronia.dbobject.generic.PrimaryKeyIndex;
import com.lanronia.dbobject.generic.UniqueKeyIndex;
import com.lanronia.dbobject.generic.properties.EnumTranslatorProperties;
import com.lanronia.dbobject.translator.FactoryTranslator;
import com.lanronia.dbobject.translator.Translator;
import com.lanronia.dbobject.translator.properties.EnumColumnProperties;
import com.lanronia.dbobject.translator.properties.EnumParameterProperties;
import com.lanronia.objectindex.Messages;
import com.lanronia.objectindex.ObjectIndex;
import com.lanronia.objectindex.ObjectIndexException;
import com.lanronia.objectindex.ObjectIndexRuntimeException;
import com.lanronia.objectindex.SelectionUtil;
import com.lanronia.objectindex.engines.requests.SelectRequestImpl;
import com.lanronia.objectindex.framework.GenericUtils;
import com.lanronia.objectindex.framework.IndexEngine;
import com.lanronia.objectindex.serverconfig.ChildPopulation;
import com.lanronia.objectindex.serverconfig.MainPopulation;
import com.lanronia.objectindex.serverconfig.Population;
import com.lanronia.objectindex.serverconfig.ServerConfigDigester;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * The caches of population ids, cleared names and inserted populations are only ever added to. A
 * second load on the same instance would therefore reuse the first load's ids and clear no name
 * twice.
 */
public class MainPopulationLoader {
  
  /**
   * Objects per batch. For example, 70 objects at one level go in batches of 32, 32 and 6, and
   * each batch gets its child attributes from a single populateExisting call.
   */
  private static final int BATCH_SIZE = 32;
  
  protected IndexEngine index;
  protected int serverId;
  protected ServerIdentifier server;
  protected String catalogSchema;
  protected MainPopulation mainPopulation;
  /**
   * Filters passed to DBPopulation.populate; load replaces a null or empty collection with one
   * default filter.
   */
  private Collection<Filter> filters;
  /**
   * When true, populations and objects are written with the visible flag off and every level is
   * loaded as identifiers only.
   */
  private boolean isIdentifierRequest;
  /**
   * Set once any object identifier is written, so that load clears the SelectRequestImpl memory
   * cache afterwards.
   */
  private boolean hasInsertedObjects;
  /**
   * Ids of the populations being filled; the top is the population a new object is filed under.
   */
  protected IdStack populationStack = new IdStack();
  /**
   * Ids of the objects being descended into. The top is the parent id for new children and
   * columns, and an empty stack marks a top-level object.
   */
  protected IdStack objectStack = new IdStack();  
  /**
   * Cache from Population instance to its id, so each configured population is looked up or
   * inserted once per loader.
   */
  private Map<Population,Integer> populationIds = new HashMap<Population,Integer>();
  /** The top-level objects whose earlier entries this loader has cleared, by population, schema and name. */
  private Set<String> replacedObjects = new HashSet<String>();
  /** The populations this loader inserted, which hold nothing stored before. */
  private Set<Integer> insertedPopulations = new HashSet<Integer>();
  protected ColumnManager columnManager = new ColumnManager();
  
  /**
   * Only stores the arguments; nothing is read from the server until load is called.
   */
  public MainPopulationLoader(IndexEngine index, int serverId, ServerIdentifier server, String catalogSchema, MainPopulation mainPopulation, Collection filters, boolean isIdentifierRequest){
    this.index = index;
    this.serverId = serverId;
    this.server = server;
    this.catalogSchema = catalogSchema;
    this.mainPopulation = mainPopulation;
    this.filters = filters;
    this.isIdentifierRequest = isIdentifierRequest;
  }
  
  /**
   * Pushes the main population id, runs the load, then pops that id on both success and failure so
   * populationStack is left as found. Exceptions other than ObjectIndexException are wrapped in
   * one.
   */
  public void load() throws ObjectIndexException {
    insertPopulation(null, mainPopulation, null, false, serverId, catalogSchema);
    ObjectIdentifier objectIdentifier = GenericUtils.getObjectIdentifier(mainPopulation.getObjectType());
    if ((filters == null) || filters.isEmpty()){
      // The default filter selects every object of the main type in catalogSchema, matched
      // case-insensitively. It gets its own identifier so that objectIdentifier stays without a
      // catalog or schema.
      ObjectIdentifier filterIdentifier = GenericUtils.getObjectIdentifier(mainPopulation.getObjectType());
      // These three server types put catalogSchema into the catalog part of the identifier; all
      // other types treat it as a schema.
      if ((server.getServerType() == EnumServerType.MYSQL) || (server.getServerType() == EnumServerType.SQLSERVER) || (server.getServerType() == EnumServerType.SYBASE))
        filterIdentifier.setCatalog(catalogSchema);
      else
        filterIdentifier.setSchema(catalogSchema);
      filters = new LinkedList();
      Filter filter = FilterFactory.create(filterIdentifier);
      filter.setCaseSensitive(false);
      filters.add(filter);
    }
    
    try{
      load(objectIdentifier,getPopulationInfo(objectIdentifier, server, mainPopulation));
      populationStack.pop();
    }
    catch (Exception e){
      populationStack.pop();
      throw e instanceof ObjectIndexException ? (ObjectIndexException) e : new ObjectIndexException(e.toString(), e);
    }
  }
  
  protected void load(ObjectIdentifier objectIdentifier, PopulationInfo info) throws ObjectIndexException {
    // Subclasses may return null from getPopulationInfo; the version here always builds an info
    // object.
    if (info == null){
      //No XML representation, just insert the object identifier
      insertObjectIdentifier(objectIdentifier, false);
    }
    else {
      // A type with no DBPopulation on this server gives null, and nothing is fetched or inserted
      // for it.
      DBPopulation dbPop = getDBPopulation(objectIdentifier);
      if (dbPop != null){
        EnumPopulationType populationType = info.getPopulationType();
        if (mainPopulation.getUsesCatalogs() && catalogSchema != null)
          dbPop.setCatalog(catalogSchema);
        // For attribute loads the translator requests only the properties of the pre-populated
        // children, so they come back with the same query. Post-populated children are fetched
        // later, per batch, in addObjects.
        if (populationType == EnumPopulationType.ATTRIBUTES)
          dbPop.setTranslator(getTranslator(objectIdentifier.getType_(), info.getPrePopulatedChildren()));
        Iterator iter = getDBPopulationResults(dbPop, populationType);
        // Top-level objects have no parent. An identifier load skips child processing and leaves
        // objectStack untouched.
        if (iter.hasNext())
          addObjects(null,iter,mainPopulation, info.getPostPopulatedChildren(), isIdentifierRequest || info.getPopulationType() == EnumPopulationType.IDENTIFIERS);
      }
    }
    if (hasInsertedObjects)
      SelectRequestImpl.clearMemCache();
  }  
  
  protected Iterator getDBPopulationResults(DBPopulation dbPop, EnumPopulationType type){
    // A ThunderboltError while executing the query is treated as an empty result, so this
    // population simply adds nothing.
    ExecutableCollection exColl = dbPop.populate(filters, type);
    try{
      return getResultsIterator(exColl);
    }
    catch (ThunderboltError e){
      return Collections.emptyList().iterator();
    }
  }
  
  /**
   * Protected hook for how query results are obtained from the collection.
   */
  protected Iterator getResultsIterator(ExecutableCollection exColl){
    return exColl.executeCollection().iterator();
  }
  
  /**
   * Returns null instead of throwing when the server has no population for the type; callers then
   * skip that step.
   */
  private synchronized DBPopulation getDBPopulation(ObjectIdentifier objectIdentifier){
    DBPopulation dbPopulation = null;
    try{
      dbPopulation = PopulationManager.getDBPopulation(server, objectIdentifier, EnumLoggingType.OBJECTINDEX);
    }
    catch (ObjectNotFoundRuntimeException e){
      //do nothing
    }
    return dbPopulation;
  }
  
  /**
   * parent is null for top-level objects. Otherwise each object is registered with columnManager,
   * which needs the parent's list from beginManagement, as processChildren sets up before calling
   * here.
   */
  protected void addObjects(ObjectRoot parent, Iterator iter, Population pop, Collection childPopulations, boolean indexIdentifiers) throws ObjectIndexException {
    ObjectIdentifier dboi = GenericUtils.getObjectIdentifier(pop.getObjectType());
    Translator translator = getTranslator(dboi.getType_(), childPopulations);
    List buffer = new LinkedList();
    while (iter.hasNext()){
      ObjectRoot newObject = (ObjectRoot) iter.next();
      if (parent != null)
        columnManager.manageChild(parent, newObject);
      buffer.add(newObject);
      // A batch is flushed when it is full or after the last object, so every object reaches
      // addBatch exactly once.
      if (buffer.size() == BATCH_SIZE || !iter.hasNext()){
        // With child populations, the batch's child properties are fetched in one populateExisting
        // call before any object is inserted. This lets processChildren read them from the objects
        // afterwards.
        if (!childPopulations.isEmpty()){
          DBPopulation dbPopulation = getDBPopulation(dboi);
          if (dbPopulation != null){
            dbPopulation.setTranslator(translator);
            dbPopulation.populateExisting(buffer, EnumPopulationType.ATTRIBUTES);
          }
        }
        addBatch(buffer, pop, indexIdentifiers);
        buffer.clear();
      }
    }
  }
  
  private void addBatch(Collection objects, Population pop, boolean indexIdentifiers) throws ObjectIndexException{
    // In identifier mode the engine is told that these inserts form one batch; the finally block
    // ends the batch even when an insert fails.
    if (indexIdentifiers)
      index.startBatch(this);
    try{
      for (Iterator objectIter = objects.iterator(); objectIter.hasNext();){
        ObjectRoot newObject = (ObjectRoot) objectIter.next();
        boolean inserted = insertObject(newObject, indexIdentifiers);
        // Only full objects have their children walked. Primary key indexes are skipped because
        // insertObject already passed them to insertPrimarykeys.
        if ((!indexIdentifiers) && (newObject.getObjectIdentifier().getType_() != EnumObjectType.PRIMARYKEYINDEX))
          processChildren(newObject, pop);
        // The object's id stays on objectStack while its children are processed, so they receive
        // it as their parent; it is popped only afterwards.
        if (inserted)
          objectStack.pop();
      }
    }
    finally{
      if (indexIdentifiers)
        index.endBatch(this);
    }
  }
  
  /**
   * Chooses how much to fetch: a population with no children needs identifiers only, while one
   * with children needs attributes.
   */
  protected PopulationInfo getPopulationInfo(ObjectIdentifier objectIdentifier, ServerIdentifier server, Population population){
    PopulationInfo returnValue = new PopulationInfo();
    LinkedList prePopulatedChildren = new LinkedList();
    LinkedList postPopulatedChildren = new LinkedList();
    splitChildren(population, prePopulatedChildren, postPopulatedChildren);
    returnValue.setPrePopulatedChildren(prePopulatedChildren);
    returnValue.setPostPopulatedChildren(postPopulatedChildren);
    EnumPopulationType populationType;
    if (population.getNumChildren() == 0)
      populationType = EnumPopulationType.IDENTIFIERS;
    else
      populationType = EnumPopulationType.ATTRIBUTES;
    // On servers that SelectionUtil supports, keys and indexes are always loaded with attributes,
    // because insertObject reads their details.
    if (SelectionUtil.isServerTypeSupported(server.getServerType())){
      if (objectIdentifier.getType_() == EnumObjectType.FOREIGNKEY)
        populationType = EnumPopulationType.ATTRIBUTES;
      else if (objectIdentifier.getType_() == EnumObjectType.INDEX)
        populationType = EnumPopulationType.ATTRIBUTES;
      else if (objectIdentifier.getType_() == EnumObjectType.UNIQUEKEYINDEX)
        populationType = EnumPopulationType.ATTRIBUTES;
      else if (objectIdentifier.getType_() == EnumObjectType.PRIMARYKEYINDEX)
        populationType = EnumPopulationType.ATTRIBUTES;
    }
    // An identifier request overrides every other choice, and the emptied child lists mean no
    // child is fetched or walked.
    if (isIdentifierRequest && (populationType == EnumPopulationType.ATTRIBUTES)){
      returnValue.setPrePopulatedChildren(new LinkedList());
      returnValue.setPostPopulatedChildren(new LinkedList());
      populationType = EnumPopulationType.IDENTIFIERS;
    }

    returnValue.setPopulationType(populationType);
    return returnValue;
  }
  
  /**
   * Post-populated children go to the second list and the rest to the first; the configured order
   * is kept within each list.
   */
  private static void splitChildren(Population parent, LinkedList prePopulatedChildren, LinkedList postPopulatedChildren){
    for (Iterator pIter = parent.getChildren(); pIter.hasNext();){
      ChildPopulation cp = (ChildPopulation) pIter.next();
      if (cp.isPostPopulated())
        postPopulatedChildren.add(cp);
      else
        prePopulatedChildren.add(cp);
    }
  }
  
  /**
   * The translator requests only the listed children's properties, except for foreign keys, which
   * keep their default requested set. Each property name must match a public static
   * EnumTranslatorProperties field of the type's properties class; a missing field or a wrong type
   * throws ObjectIndexRuntimeException naming the property.
   */
  private Translator getTranslator(EnumObjectType objectType, Collection childPopulations){
    Translator translator = FactoryTranslator.create(server, objectType);
    if (objectType != EnumObjectType.FOREIGNKEY)
      translator.clearAllRequestedProperties();
    Class clazz = GenericUtils.getPropertiesClass(objectType);
    for (Iterator iter = childPopulations.iterator(); iter.hasNext();){
      ChildPopulation cp = (ChildPopulation) iter.next();
      String propName = cp.getPropertyName();
      try{
        Field field = clazz.getField(propName);
        EnumTranslatorProperties eprop = (EnumTranslatorProperties) field.get(null);
        translator.setRequestedProperty(eprop);
        // Column and parameter children also need a sub-translator that fetches their own details.
        if (EnumObjectType.COLUMN.toString().equalsIgnoreCase(cp.getObjectType()))
          addColumnTranslator(translator, server);
        else if (EnumObjectType.PARAMETER.toString().equalsIgnoreCase(cp.getObjectType()))
          addParameterTranslator(translator, server);
      }
      catch (Exception e){
        throw new ObjectIndexRuntimeException(MessageFormat.format(Messages.getString("MainPopulationLoader.0"), propName), e);
      }
    }
    return translator;
  }
  
  /**
   * Requesting ColumnNumber here is what lets ColumnManager keep a column's stored position
   * instead of assigning one.
   */
  private void addColumnTranslator(Translator translator, ServerIdentifier server){
    Translator colTranslator = FactoryTranslator.create(server, EnumObjectType.COLUMN);
    colTranslator.clearAllRequestedProperties();
    colTranslator.setRequestedProperty(EnumColumnProperties.ColumnNumber);
    colTranslator.setRequestedProperty(EnumColumnProperties.Nullable);
    colTranslator.setRequestedProperty(EnumColumnProperties.Datatype);
    colTranslator.setRequestedProperty(EnumColumnProperties.Size);
    colTranslator.setRequestedProperty(EnumColumnProperties.Precision);
    colTranslator.setRequestedProperty(EnumColumnProperties.Scale);
    colTranslator.setRequestedProperty(EnumColumnProperties.UserType);
    colTranslator.setRequestedProperty(EnumColumnProperties.ComputedDefinition);
    translator.addSubTranslator(EnumObjectType.COLUMN, colTranslator);
  }

  /**
   * Requesting ParameterPosition here is what lets ColumnManager keep a parameter's stored
   * position instead of assigning one.
   */
  private void addParameterTranslator(Translator translator, ServerIdentifier server){
    Translator parTranslator = FactoryTranslator.create(server, EnumObjectType.PARAMETER);
    parTranslator.clearAllRequestedProperties();
    parTranslator.setRequestedProperty(EnumParameterProperties.ParameterPosition);
    parTranslator.setRequestedProperty(EnumParameterProperties.ParameterType);
    parTranslator.setRequestedProperty(EnumParameterProperties.Datatype);
    parTranslator.setRequestedProperty(EnumParameterProperties.Size);
    parTranslator.setRequestedProperty(EnumParameterProperties.Precision);
    parTranslator.setRequestedProperty(EnumParameterProperties.Scale);
    translator.addSubTranslator(EnumObjectType.PARAMETER, parTranslator);
  }
  
  /**
   * Opens ordering for the object's children. For each child population it pushes that population
   * under the current one, reads the property of the same name from the object, and adds the
   * values with the object as parent. A single value is wrapped in a list and a null value adds
   * nothing; children whose population has no children of its own are indexed as identifiers.
   */
  protected void processChildren(ObjectRoot object, Population population) throws ObjectIndexException {
    columnManager.beginManagement(object);
    for (Iterator objIter = population.getChildren(); objIter.hasNext();){
      ChildPopulation child = (ChildPopulation) objIter.next();
      // Column and parameter populations push nothing and return false, so the pop below is
      // skipped for them.
      boolean childPopulationInserted = insertPopulation(populationStack.peekInteger(), child, child.getPropertyName(), child.isPostPopulated(), serverId, catalogSchema);
      LinkedList prePopulatedChildren = new LinkedList();
      LinkedList postPopulatedChildren = new LinkedList();
      splitChildren(child, prePopulatedChildren, postPopulatedChildren);
      Object ret = GenericUtils.getProperty(object, child.getPropertyName());
      Collection chlColl;
      if (ret != null){
        if (!(ret instanceof Collection))
          chlColl = CollectionUtils.createLinkedList(ret);
        else
          chlColl = (Collection) ret;
        addObjects(object,chlColl.iterator(), child, postPopulatedChildren, child.getNumChildren() == 0);
      }
      if (childPopulationInserted)
        populationStack.pop();
    }
    columnManager.endManagement(object);
  }
  
  /**
   * 
   * @param newObject
   * @return  true if the indexing of the new object resulted in an update of the object stack, otherwise false.
   * @throws ObjectIndexException
   */
  protected boolean insertObject(ObjectRoot newObject, boolean indexIdentifiers) throws ObjectIndexException {
    Integer position = null;
    // Keys and indexes get special handling only on supported servers; elsewhere they fall through
    // to the generic insert below.
    if (SelectionUtil.isServerTypeSupported(server.getServerType())){
      if (newObject.getObjectIdentifier().getType_() == EnumObjectType.FOREIGNKEY){
        ForeignKey fKey = (ForeignKey) newObject;
        ObjectIdentifier pKey = fKey.getPrimaryUniqueKey();
        // A foreign key without a referenced key is not stored at all and returns false, so
        // addBatch pops nothing.
        if (pKey != null){
          // The referenced table is indexed first if it is missing, so that the key can be linked
          // to it.
          if (!index.contains(this.server, serverId, pKey.getParent(), false))
            ObjectIndex.getIndexPopulator().index(this.server, serverId, pKey.getParent(), null, null, false);
          insertObjectIdentifier(newObject.getObjectIdentifier(), false);
          // The foreign key's own id is read before the key's id is pushed above it.
          int fkeyObjectId = objectStack.peekInteger().intValue();
          // The key is stored as the foreign key's child, so that it goes with the foreign key and
          // not with the referenced table when either is loaded again. Its id is read and popped
          // at once. Only the foreign key's own entry stays on objectStack, which the true result
          // accounts for.
          insertObjectIdentifier(GenericFactory.eINSTANCE.createObjectIdentifier(pKey.getType_(), pKey.getName(), pKey.getSchema(), pKey.getCatalog()), false);
          int pkeyObjectId = objectStack.peekInteger().intValue();
          objectStack.pop();
          index.insertPrimarykeys(this, pkeyObjectId, serverId, pKey, indexIdentifiers);
          index.insertForeignkeys(this, fkeyObjectId, serverId, fKey, pkeyObjectId, indexIdentifiers);
        }
        return pKey != null;
      }
      else if (newObject.getObjectIdentifier().getType_() == EnumObjectType.PRIMARYKEYINDEX){
        // Passing false forces the push, so the true result is always matched by a pop in
        // addBatch.
        insertObjectIdentifier(newObject.getObjectIdentifier(), false);
        int key = objectStack.peek();
        index.insertPrimarykeys(this, key, serverId, (PrimaryKeyIndex)newObject, indexIdentifiers);
        return true;
      }
      else if (newObject.getObjectIdentifier().getType_() == EnumObjectType.INDEX){
        insertObjectIdentifier(newObject.getObjectIdentifier(), false);
        int key = objectStack.peek();
        index.insertIndex(this, key, serverId, (Index)newObject, indexIdentifiers);
        return true;
      }
      else if (newObject.getObjectIdentifier().getType_() == EnumObjectType.UNIQUEKEYINDEX){
        insertObjectIdentifier(newObject.getObjectIdentifier(), false);
        int key = objectStack.peek();
        index.insertUniquekeyIndex(this, key, serverId, (UniqueKeyIndex)newObject, indexIdentifiers);
        return true;
      }
    }
    // Only columns and parameters without a stored position get one from columnManager: their
    // zero-based index among their siblings, so the third column of a table gets 2.
    if (columnManager.isManagementRequired(newObject))
      position = columnManager.getChildPosition(newObject);
    EnumObjectType objectType = newObject.getObjectIdentifier().getType_(); 
    if (objectType == EnumObjectType.COLUMN){
      // Columns are stored under the id on top of objectStack, or -1 when the stack is empty, and
      // are never pushed, so false is returned.
      index.insertColumn(this, objectStack.peek(), (Column) newObject, position, indexIdentifiers);
      return false;
    }
    if (objectType == EnumObjectType.PARAMETER){
      try {
        index.insertColumn(this, objectStack.peek(), (Parameter) newObject, position, indexIdentifiers);
        return false;
      }
      catch (ObjectIndexException e){
        if (server.getServerType() == EnumServerType.SYBASE){
          // Parameter indexing failures are tolerated for Sybase
          return false;
        }
        else
          throw e;
      }
    }
    insertObjectIdentifier(newObject.getObjectIdentifier(), indexIdentifiers);
    return !indexIdentifiers;
  }
  
  private void insertObjectIdentifier(ObjectIdentifier oid, boolean indexIdentifiers) throws ObjectIndexException{
    if (oid != null){
      // parentPopulationId is -1 when populationStack is empty.
      int parentPopulationId = populationStack.peek();
      String objectType = oid.getType_().getName();
      if (!mainPopulation.getObjectType().equals(objectType)){
        
        //Check if this is a top-level object.  If so, it is necessary to insert a population into the structure.
        for (Iterator iter = ServerConfigDigester.getServerConfig(server.getServerType()).getMainPopulations(); iter.hasNext();){
          MainPopulation mainP = (MainPopulation) iter.next();
          if (objectType.equals(mainP.getObjectType())){
            // The top-level population is pushed only long enough to read its id, which leaves
            // populationStack as it was.
            insertPopulation(null, mainP, null, false, serverId, catalogSchema);
            parentPopulationId = populationStack.peek();
            populationStack.pop();
            break;
          }
        }
      }
      // A top-level object replaces what an earlier load stored of it, with its children and
      // columns. Each name is cleared once per load, so objects that share it here are all kept.
      if (objectStack.isEmpty() && !insertedPopulations.contains(parentPopulationId) && replacedObjects.add(parentPopulationId + ":" + oid.getSchema() + "." + oid.getName()))
        index.clearObject(serverId, server, parentPopulationId, oid);
      // A named parent is looked up by its own identifier. With no parent, or a negative id from
      // that lookup, the object on top of objectStack is used instead, or null at top level.
      int oidParent = -1;
      if (oid.getParent() != null && (oid.getParent().getName()) != null)
        oidParent = index.getObjectId(serverId, server, oid.getParent());
      // The visible flag is off for identifier requests, matching what insertPopulation writes for
      // populations.
      int oidId = index.insertObject(this, 
                                     parentPopulationId, 
                                     oidParent < 0 ? objectStack.peekInteger() : Integer.valueOf(oidParent), 
                                     oid, 
                                     !isIdentifierRequest, 
                                     indexIdentifiers);
      hasInsertedObjects = true;
      // In identifier batches nothing is pushed here, and insertObject then returns false.
      if (!indexIdentifiers)
        objectStack.push(oidId);
    }
  }
  
  /**
   * Returns true only when it pushed an id, and the caller must then pop it. The id comes from the
   * per-loader cache first, then from an index lookup by server, catalog, parent and type, and is
   * inserted only when both miss; a found id is updated with the current visible flag.
   */
  protected boolean insertPopulation(Integer parentPopulationId, Population child, String propertyName, boolean isPostPopulated, int serverId, String catalogName) throws ObjectIndexException {
    if (EnumObjectType.COLUMN.toString().equalsIgnoreCase(child.getObjectType())
        || EnumObjectType.PARAMETER.toString().equalsIgnoreCase(child.getObjectType()))
      return false;
    int population_id = getPopulationId(child);
    if (population_id < 0){
      population_id = index.getPopulationId(serverId, catalogName, parentPopulationId, child.getObjectType(), null);
      if (population_id < 0){
        population_id = index.insertPopulation(parentPopulationId, child.getObjectType(), propertyName, isPostPopulated, !isIdentifierRequest, serverId, catalogName);
        // A newly inserted population has no earlier objects, so insertObjectIdentifier skips
        // clearing for it.
        insertedPopulations.add(population_id);
      }
      else
        index.updatePopulation(population_id, !isIdentifierRequest);
      putPopulationId(child, population_id);
    }
    populationStack.push(population_id);
    return true;      
  }
  
  private int getPopulationId(Population population){
    Integer ret = populationIds.get(population);
    // -1 marks a population that is not cached yet.
    return ret != null ? ret.intValue() : -1;
  }
  
  private void putPopulationId(Population population, int populationId){
    populationIds.put(population, Integer.valueOf(populationId));
  }
  
  /**
   * Holds what getPopulationInfo decided for one population: how to fetch it, which children go
   * with the query, and which go with the later batches.
   */
  protected static class PopulationInfo {
    
    private EnumPopulationType populationType;
    private List<ChildPopulation> prePopulatedChildren;
    private List<ChildPopulation> postPopulatedChildren;
    
    public EnumPopulationType getPopulationType() {
      return populationType;
    }

    public void setPopulationType(EnumPopulationType populationType) {
      this.populationType = populationType;
    }

    public List<ChildPopulation> getPrePopulatedChildren() {
      return prePopulatedChildren;
    }

    public void setPrePopulatedChildren(List<ChildPopulation> prePopulatedChildren) {
      this.prePopulatedChildren = prePopulatedChildren;
    }

    public List<ChildPopulation> getPostPopulatedChildren() {
      return postPopulatedChildren;
    }

    public void setPostPopulatedChildren(List<ChildPopulation> postPopulatedChildren) {
      this.postPopulatedChildren = postPopulatedChildren;
    }
  }  
  
  /**
   * Gives positions to columns and parameters that come without one, based on their order among
   * the parent's children. A parent's list exists only between beginManagement and endManagement,
   * and manageChild needs that list to be present.
   */
  protected static class ColumnManager{
    //Key: parent ObjectRoot instance, Value: ArrayList instance of children
    private Map managedObjects = new HashMap<ObjectRoot,ArrayList<ObjectRoot>>();
    //key: child ObjectRoot instance, value: parent ObjectRoot instance
    private Map childToParentMap = new HashMap<ObjectRoot,ObjectRoot>();
    
    private void beginManagement(ObjectRoot parent){
      managedObjects.put(parent, new ArrayList<ObjectRoot>());
    }
    
    private void endManagement(ObjectRoot parent){
      // Drops the parent's list and each child's back-reference, so the maps do not grow from one
      // object to the next.
      List children = (List) managedObjects.remove(parent);
      for (Iterator iter = children.iterator(); iter.hasNext();){
        childToParentMap.remove(iter.next());
      }
    }
    
    private List getManagedChildren(ObjectRoot parent){
      return (List) managedObjects.get(parent);
    }
    
    protected void manageChild(ObjectRoot parent, ObjectRoot child){
      getManagedChildren(parent).add(child);
      childToParentMap.put(child,parent);
    }
    
    private Integer getChildPosition(ObjectRoot child){
      // indexOf follows the order in which manageChild saw the children, so positions are
      // zero-based.
      List managedChildren = getManagedChildren(getParent(child));
      return managedChildren.indexOf(child);
    }
    
    private ObjectRoot getParent(ObjectRoot child){
      return (ObjectRoot) childToParentMap.get(child);
    }
    
    // Check whether or not position management is required.  This is the case when:
    // The provided objectRoot instance is a column or parameter
    // The corresponding DatabaseObject instance does not have a position initialized.
    private boolean isManagementRequired(ObjectRoot object){
      // Returns true only for a column or parameter whose own position is null; every other type
      // returns false.
      Integer position = null;
      EnumObjectType objectType = object.getObjectIdentifier().getType_();
      if (EnumObjectType.COLUMN.equals(objectType))
        position = ((Column) object).getColumnNumber();
      else if (EnumObjectType.PARAMETER.equals(objectType))
        position = ((Parameter) object).getParameterPosition();
      else {
        return false;
      }
      return null == position;
    }
    
  }
  
  /**
   * Stack of int ids. peek gives -1 and peekInteger gives null when it is empty, while pop on an
   * empty stack throws EmptyStackException, as java.util.Stack does.
   */
  protected static class IdStack {
    
    private Stack stack = new Stack();
    
    void push(int id){
      stack.push(Integer.valueOf(id));
    }
    
    void pop(){
      stack.pop();
    }
    
    int peek(){
      return isEmpty() ? -1 : ((Integer) stack.peek()).intValue();
    }

    Integer peekInteger(){
      return isEmpty() ? null : (Integer) stack.peek();
    }

    boolean isEmpty(){
      return stack.isEmpty();
    }
  }
  
}
