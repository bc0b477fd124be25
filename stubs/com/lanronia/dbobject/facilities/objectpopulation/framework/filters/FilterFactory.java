// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.facilities.objectpopulation.framework.filters;

import com.lanronia.dbobject.generic.ObjectIdentifier;

public final class FilterFactory
{
	private FilterFactory()
	{
	}

	public static Filter create(ObjectIdentifier template)
	{
		return new Filter(template);
	}

	public static Filter create(ObjectIdentifier template, Filter.EnumFilterType type)
	{
		return new Filter(template);
	}
}
