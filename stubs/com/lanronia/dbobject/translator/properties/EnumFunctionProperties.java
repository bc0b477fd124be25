// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.translator.properties;

import com.lanronia.dbobject.generic.properties.EnumTranslatorProperties;

/**
 * Child properties of a function.
 */
public enum EnumFunctionProperties implements EnumTranslatorProperties
{
	Parameters
}
