// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.generic;

import java.lang.reflect.Constructor;

/**
 * Creates the model object of an identifier's type: the generic class that the type's class name
 * names, or a plain ObjectRoot when there is none.
 */
public final class FactoryObjectRoot
{
	private FactoryObjectRoot()
	{
	}

	public static ObjectRoot create(ObjectIdentifier oid)
	{
		try
		{
			Class<?> c = Class.forName(ObjectRoot.class.getPackage().getName() + "." + oid.getType_().getClassName());
			Constructor<?> constructor = c.getConstructor(ObjectIdentifier.class);
			return (ObjectRoot) constructor.newInstance(oid);
		}
		catch (Exception e)
		{
			return new ObjectRoot(oid);
		}
	}
}
