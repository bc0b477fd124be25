// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.translator.properties;

import com.lanronia.dbobject.generic.properties.EnumTranslatorProperties;

/**
 * Properties of a column.
 */
public enum EnumColumnProperties implements EnumTranslatorProperties
{
	ColumnNumber, Nullable, Datatype, Size, Precision, Scale, UserType, ComputedDefinition
}
