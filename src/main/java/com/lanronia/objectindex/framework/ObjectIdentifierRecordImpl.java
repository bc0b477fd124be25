/*
 * Holds one indexed object's record: its numeric id, identifier and server name, plus lists of
 * column records, outgoing "uses" and incoming "used by" dependency records, and references to
 * other records. The column and dependency lists start as null, and each must be created by its
 * init method before anything is added, otherwise the matching add method throws
 * NullPointerException. Getters return the live list, or null if it was never created. The
 * references list is instead created lazily on the first addReference.
 */
package com.lanronia.objectindex.framework;

import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.ColumnRecord;
import com.lanronia.objectindex.ObjectIdentifierRecord;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Implementation of ObjectIdentifierRecord
 */
public class ObjectIdentifierRecordImpl implements ObjectIdentifierRecord
{
	private int id;
	private ObjectIdentifier objectIdentifier; 
	private String serverName;
	/**
	 * Null until initializeColumns runs; calling initializeColumns again replaces the list and
	 * discards any columns already added.
	 */
	private LinkedList<ColumnRecord> columns;
	private LinkedList<ObjectIdentifierRecord> usesDependencies;
	private LinkedList<ObjectIdentifierRecord> usedByDependencies;
	private LinkedList<ObjectIdentifierRecord> references;
	
	/**
	 * Construct the record with the given data
	 * @param id
	 * @param objectIdentifier
	 * @param serverName
	 */
	public ObjectIdentifierRecordImpl(int id, ObjectIdentifier objectIdentifier, String serverName)
	{
		this.id = id;
		this.objectIdentifier = objectIdentifier;
		this.serverName = serverName;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lanronia.objectindex.ObjectIdentifierRecord#getId()
	 */
	public int getId()
	{
		return id;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lanronia.objectindex.ObjectIdentifierRecord#getObjectIdentifier()
	 */
	public ObjectIdentifier getObjectIdentifier()
	{
		return objectIdentifier;
	}

	/**
	 * @return the serverName
	 */
	public String getServerName()
	{
		return serverName;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lanronia.objectindex.ObjectIdentifierRecord#initializeColumns()
	 */
	public void initializeColumns()
	{
		columns = new LinkedList<ColumnRecord>();
	}

	/*
	 * (non-Javadoc)
	 * @see com.lanronia.objectindex.ObjectIdentifierRecord#initUsesDependencies()
	 */
	public void initUsesDependencies()
	{
		usesDependencies = new LinkedList<ObjectIdentifierRecord>();
	}

	/*
	 * (non-Javadoc)
	 * @see com.lanronia.objectindex.ObjectIdentifierRecord#initUsedByDependencies()
	 */
	public void initUsedByDependencies()
	{
		usedByDependencies = new LinkedList<ObjectIdentifierRecord>();
	}

	/*
	 * (non-Javadoc)
	 * @see com.lanronia.objectindex.ObjectIdentifierRecord#addColumn(com.lanronia.objectindex.ColumnRecord)
	 */
	public void addColumn(ColumnRecord column)
			throws NullPointerException
	{
		// Fails fast instead of creating the list, so callers must call initializeColumns first;
		// getColumns stays null for records whose columns were never initialized.
		if(columns == null)
			throw new NullPointerException();
		
		columns.add(column);
	}

	/*
	 * (non-Javadoc)
	 * @see com.lanronia.objectindex.ObjectIdentifierRecord#getColumns()
	 */
	public Collection<ColumnRecord> getColumns()
	{
		return columns;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lanronia.objectindex.ObjectIdentifierRecord#addUsedBy(com.lanronia.objectindex.ObjectIdentifierRecord)
	 */
	public void addUsedBy(ObjectIdentifierRecord objectIdentifierRecord)
	{
		if(usedByDependencies == null)
			throw new NullPointerException();
		
		usedByDependencies.add(objectIdentifierRecord);
	}

	/*
	 * (non-Javadoc)
	 * @see com.lanronia.objectindex.ObjectIdentifierRecord#getUsedBy()
	 */
	public Collection<ObjectIdentifierRecord> getUsedBy() {
		return usedByDependencies;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lanronia.objectindex.ObjectIdentifierRecord#addUses(com.lanronia.objectindex.ObjectIdentifierRecord)
	 */
	public void addUses(ObjectIdentifierRecord objectIdentifierRecord)
	{
		if(usesDependencies == null)
			throw new NullPointerException();
		
		// Unlike addUsedBy, a null record is silently dropped here, though the list itself must
		// still have been created.
		if(objectIdentifierRecord != null)
			usesDependencies.add(objectIdentifierRecord);
	}

	/*
	 * (non-Javadoc)
	 * @see com.lanronia.objectindex.ObjectIdentifierRecord#getUses()
	 */
	public Collection<ObjectIdentifierRecord> getUses()
	{
		return usesDependencies;
	}

	public Collection<ObjectIdentifierRecord> getReferences() 
	{
		return references;
	}

	public void addReference(ObjectIdentifierRecord identifierRecord)
	{
		// Created on first use, so getReferences returns null until at least one reference has
		// been added.
		if(references == null)
			references = new LinkedList<ObjectIdentifierRecord>();
		
		references.add(identifierRecord);
	}
	
	public String toString()
	{
		// E.g. id 7 renders as "Id: 7 Object: <identifier text> Server: <name>"; the id goes
		// through MessageFormat number formatting, so ids of 1000 or more get grouping separators,
		// such as 1,234 in an English locale.
		return MessageFormat.format("Id: {0} Object: {1} Server: {2}", new Object[]{new Integer(getId()), getObjectIdentifier(), getServerName()}); //$NON-NLS-1$
	}
}
