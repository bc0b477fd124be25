package com.lanronia.objectindex.selections;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public abstract class IntSetSelection extends Selection
{
	/**
	 * Each id is stored once; iteration order is unspecified.
	 */
	private HashSet<Integer> idSet = new HashSet<Integer>();

	public void add(int id)
	{
		idSet.add(id); // autoboxing OK. this method is lightweight
	}

	public void add(Collection<Integer> ids)
	{
		// A null element throws NullPointerException when it is unboxed for add(int).
		for (Integer i : ids)
		{
			add(i); // autounboxing OK there is only one get, then immediatly used in a set add operation -> does not create objects
		}
		idSet.addAll(ids);
	}

	public int size()
	{
		return idSet.size();
	}

	public Iterator<Integer> iterator()
	{
		return idSet.iterator();
	}
}
