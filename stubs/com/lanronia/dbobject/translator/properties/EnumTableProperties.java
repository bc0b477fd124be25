// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.translator.properties;

import com.lanronia.dbobject.generic.properties.EnumTranslatorProperties;

/**
 * Child properties of a table.
 */
public enum EnumTableProperties implements EnumTranslatorProperties
{
	Columns, Indexes, PrimaryKey, UniqueKeys, ForeignKeys
}
