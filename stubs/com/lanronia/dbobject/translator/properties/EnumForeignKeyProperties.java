// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.translator.properties;

import com.lanronia.dbobject.generic.properties.EnumTranslatorProperties;

/**
 * A ForeignKey has no child properties to ask for; its own are always read.
 */
public enum EnumForeignKeyProperties implements EnumTranslatorProperties
{
	
}
