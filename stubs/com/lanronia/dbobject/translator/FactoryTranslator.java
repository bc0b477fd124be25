// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.translator;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.properties.EnumTranslatorProperties;

/**
 * Creates a translator that asks, by default, for every property of the type.
 */
public final class FactoryTranslator
{
	private FactoryTranslator()
	{
	}

	public static Translator create(ServerIdentifier server, EnumObjectType type)
	{
		EnumTranslatorProperties[] defaults = new EnumTranslatorProperties[0];
		try
		{
			Class<?> c = Class.forName(FactoryTranslator.class.getPackage().getName() + ".properties.Enum"
					+ type.getClassName() + "Properties");
			defaults = (EnumTranslatorProperties[]) c.getEnumConstants();
		}
		catch (ClassNotFoundException e)
		{
			// a type with no properties class asks for nothing
		}
		return new Translator(defaults);
	}
}
