// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.core;

import java.util.Collection;
import java.util.Iterator;

/**
 * A read that runs when executed and gives a collection of objects.
 */
public abstract class ExecutableCollection
{
	public abstract Collection<?> executeCollection();

	public Iterator<?> iterator()
	{
		return executeCollection().iterator();
	}
}
