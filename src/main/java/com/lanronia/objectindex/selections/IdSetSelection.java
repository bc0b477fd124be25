/*
 * Holds a set of integer ids, starting empty, from one id, or from a collection.
 */
package com.lanronia.objectindex.selections;

import java.util.Collection;

public class IdSetSelection extends IntSetSelection 
{
	public IdSetSelection()
	{
		
	}
	
	public IdSetSelection(int id)
	{
		add(id);
	}
	
	public IdSetSelection(Collection<Integer> ids)
	{
		add(ids);
	}
}
