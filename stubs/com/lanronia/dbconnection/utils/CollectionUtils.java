// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbconnection.utils;

import java.util.LinkedList;

public final class CollectionUtils
{
	private CollectionUtils()
	{
	}

	public static <T> LinkedList<T> createLinkedList(T element)
	{
		LinkedList<T> list = new LinkedList<T>();
		list.add(element);
		return list;
	}
}
