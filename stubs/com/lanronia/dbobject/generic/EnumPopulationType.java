// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.generic;

/**
 * How much of an object a population reads: identifiers only, or attributes too.
 */
public enum EnumPopulationType
{
	IDENTIFIERS, ATTRIBUTES
}
