// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.translator.properties;

import com.lanronia.dbobject.generic.properties.EnumTranslatorProperties;

/**
 * Properties of a parameter.
 */
public enum EnumParameterProperties implements EnumTranslatorProperties
{
	ParameterPosition, ParameterType, Datatype, Size, Precision, Scale
}
