package com.lanronia.objectindex;

import com.lanronia.dbobject.generic.ObjectIdentifier;

import java.util.Collection;

/**
 * Interface that represents the information about an object indexed in the
 * object index. It wraps an {@link ObjectIdentifier} and provides additional
 * information (columns, uses, used by, and references) about the object
 * represented by the various properties of the {@link ObjectIdentifier}.
 * {@link ObjectIdentifierRecord}s are obtained through the {@link ObjectSelector}.
 */
public interface ObjectIdentifierRecord {

	/**
	 * Returns the server name for this object.
	 * 
	 * @return the server name for this object
	 */
	public String getServerName();

	/**
	 * Returns the object identifier
	 * for the object. 
	 * 
	 * @return the object identifier
	 */
	public ObjectIdentifier getObjectIdentifier();
	
	/**
	 * Returns the id for the object.
	 * 
	 * @return the id for the object
	 */
	public int getId();

	/**
	 * Returns the references this object has to other objects in the schema.
	 * 
	 * @return the references of the object
	 */
	public Collection<ObjectIdentifierRecord> getReferences();

	/**
	 * Returns the columns used by the object. This is information returned from
	 * tables, indexes, and views. Whether columns are included can be controlled
	 * with a bit-flag passed to the 
	 * {@link ObjectSelector#select(com.lanronia.objectindex.selections.Selection, int, ObjectSelectorRequestCallback)} method.<br>
	 * <br>
	 * 
	 * <b>IMPORTANT NOTE:</b> this method may return an empty {@link Collection}
	 * if the object selector did not expand the object to return further information.<br>
	 * 
	 * @return the columns used by the object
	 */
	public Collection<ColumnRecord> getColumns();

	/**
	 * Returns the objects used by the object. This is information returned from
	 * routines.
	 * 
	 * @return the objects used by the object
	 */
	public Collection<ObjectIdentifierRecord> getUses();

	/**
	 * Returns the objects that use this object. This is information returned
	 * from tables, views, and aliases.
	 * 
	 * @return the objects that use this object
	 */
	public Collection<ObjectIdentifierRecord> getUsedBy();
	
	/**
	 * Initializes the columns for this object if they were not already
	 * initialized. This method should not be directly called; call the
	 * {@link #getColumns()} method instead which will invoke this method when
	 * the columns are not yet initialized.
	 */
	void initializeColumns();

	/**
	 * Initializes the used by dependencies for this object if they
	 * were not already initialized. This method should not be directly 
	 * called; call the getUsedBy methods instead which will invoke this 
	 * method when said fields are not yet initialized.
	 */
	void initUsedByDependencies();
	
	/**
	 * Initializes the uses dependencies for this object if they
	 * were not already initialized. This method should not be directly 
	 * called; call the getUses methods instead which will invoke this 
	 * method when said fields are not yet initialized.
	 */
	void initUsesDependencies();
	
	/**
	 * Adds the specified {@link ColumnRecord} to this object.
	 * 
	 * @param column
	 *            the column to add to this object
	 */
	void addColumn(ColumnRecord column) throws NullPointerException;
	
	/**
	 * Adds the specified {@link ObjectIdentifierRecord} to this object as an
	 * object using it.
	 * 
	 * @param objectIDRecord
	 *            the object identifier record to add to this object
	 */
	void addUsedBy(ObjectIdentifierRecord objectIDRecord);

	/**
	 * Adds the specified {@link ObjectIdentifierRecord} to this object as an
	 * object used by it.
	 * 
	 * @param objectIDRecord
	 *            the object identifier record to add to this object
	 */	
	void addUses(ObjectIdentifierRecord objectIDRecord);
}
