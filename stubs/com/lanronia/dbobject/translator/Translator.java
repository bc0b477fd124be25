// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.translator;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.properties.EnumTranslatorProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Carries the properties a population is asked to read for one object type, and the translators
 * of its child types.
 */
public class Translator
{
	private final Set<String> requested = new HashSet<String>();
	private final Map<EnumObjectType, Translator> subTranslators = new HashMap<EnumObjectType, Translator>();

	Translator(EnumTranslatorProperties[] defaults)
	{
		for (EnumTranslatorProperties p : defaults)
			requested.add(p.name());
	}

	public void clearAllRequestedProperties()
	{
		requested.clear();
	}

	public void setRequestedProperty(EnumTranslatorProperties property)
	{
		requested.add(property.name());
	}

	public boolean isRequested(String propertyName)
	{
		return requested.contains(propertyName);
	}

	public void addSubTranslator(EnumObjectType type, Translator translator)
	{
		subTranslators.put(type, translator);
	}
}
