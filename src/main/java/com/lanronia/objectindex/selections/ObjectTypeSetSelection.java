/*
 * Collects EnumObjectType values in a hash set, so repeated types are stored once and iteration
 * order is unspecified. Every add path, including both non-empty constructors, goes through the
 * single-value add, which rejects null. toString renders the current set as a bracketed,
 * comma-separated list.
 */
package com.lanronia.objectindex.selections;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.objectindex.Messages;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class ObjectTypeSetSelection extends Selection implements Iterable<EnumObjectType>
{
	private HashSet<EnumObjectType> typeSet = new HashSet<EnumObjectType>();
	
	public ObjectTypeSetSelection()
	{
		
	}
	
	public ObjectTypeSetSelection(EnumObjectType type)
	{
		add(type);
	}
	
	public ObjectTypeSetSelection(Collection<EnumObjectType> types)
	{
		add(types);
	}
	
	public void add(EnumObjectType type)
	{
		if(type==null)
		{
			throw new NullPointerException(Messages.getString("ObjectTypeSetSelection.0")); //$NON-NLS-1$
		}
		
		typeSet.add(type);
	}
	
	public void add(Collection<EnumObjectType> types)
	{
		// A null element makes this loop throw partway, leaving the types before it already added.
		for (EnumObjectType type : types)
		{
			add(type);
		}	
	}
	
	public int size()
	{
		return typeSet.size();
	}
	
	public Iterator<EnumObjectType> iterator()
	{
		return typeSet.iterator();
	}
	
	public String toString()
	{
		StringBuffer buff = new StringBuffer();
		buff.append('[');
		Iterator it = iterator();
		while(it.hasNext())
		{
			EnumObjectType type = (EnumObjectType)it.next();
			buff.append(type.toString());
			// A comma is written only when another type follows, so two types give "[A,B]" in hash
			// order and an empty set gives "[]".
			if(it.hasNext())
			{
				buff.append(',');
			}
		}
		buff.append(']');
		return buff.toString();
	}
}
