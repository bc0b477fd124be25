// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.generic.properties;

/**
 * A property a translator can be asked to read; its name is the model property's name.
 */
public interface EnumTranslatorProperties
{
	String name();
}
