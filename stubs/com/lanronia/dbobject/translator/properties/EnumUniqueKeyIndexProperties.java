// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.translator.properties;

import com.lanronia.dbobject.generic.properties.EnumTranslatorProperties;

/**
 * A UniqueKeyIndex has no child properties to ask for; its own are always read.
 */
public enum EnumUniqueKeyIndexProperties implements EnumTranslatorProperties
{
	
}
