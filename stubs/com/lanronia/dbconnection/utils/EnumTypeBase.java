// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbconnection.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the host's typed constants: a numeric value and a name, found again by name.
 */
public abstract class EnumTypeBase
{
	private static final Map<Class<?>, Map<String, EnumTypeBase>> REGISTRY = new HashMap<Class<?>, Map<String, EnumTypeBase>>();

	private final int value;
	private final String name;

	protected EnumTypeBase(int value, String name)
	{
		this.value = value;
		this.name = name;
		synchronized (REGISTRY)
		{
			Map<String, EnumTypeBase> byName = REGISTRY.get(getClass());
			if (byName == null)
			{
				byName = new HashMap<String, EnumTypeBase>();
				REGISTRY.put(getClass(), byName);
			}
			byName.put(name, this);
		}
	}

	public int getValue()
	{
		return value;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * The constant of the given class with the given name; ETRuntimeException when there is none.
	 */
	public static EnumTypeBase get(Class<?> type, String name)
	{
		try
		{
			Class.forName(type.getName(), true, type.getClassLoader());
		}
		catch (ClassNotFoundException e)
		{
			throw new ETRuntimeException(type.getName(), e);
		}
		EnumTypeBase found = null;
		synchronized (REGISTRY)
		{
			Map<String, EnumTypeBase> byName = REGISTRY.get(type);
			if (byName != null)
				found = byName.get(name);
		}
		if (found == null)
			throw new ETRuntimeException(type.getSimpleName() + ": " + name, null);
		return found;
	}
}
