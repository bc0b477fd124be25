// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.facilities.objectpopulation.framework.filters;

import com.lanronia.dbobject.generic.ObjectIdentifier;

/**
 * An identifier template: an object matches when its name, schema, catalog and parent (name and
 * schema) equal those the template sets, ignoring case unless the filter is case-sensitive.
 */
public class Filter
{
	public static final class EnumFilterType
	{
		public static final EnumFilterType IDENTIFIER = new EnumFilterType();

		private EnumFilterType()
		{
		}
	}

	private final ObjectIdentifier template;
	private boolean caseSensitive = true;

	Filter(ObjectIdentifier template)
	{
		this.template = template;
	}

	public ObjectIdentifier getTemplate()
	{
		return template;
	}

	public boolean isCaseSensitive()
	{
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive)
	{
		this.caseSensitive = caseSensitive;
	}

	public boolean matches(ObjectIdentifier oid)
	{
		ObjectIdentifier p = template.getParent();
		return same(template.getName(), oid.getName()) && same(template.getSchema(), oid.getSchema())
				&& same(template.getCatalog(), oid.getCatalog())
				&& (p == null || (oid.getParent() != null && same(p.getName(), oid.getParent().getName())
						&& same(p.getSchema(), oid.getParent().getSchema())));
	}

	/**
	 * True when the template leaves the value open or gives it.
	 */
	public boolean same(String wanted, String value)
	{
		return wanted == null || (caseSensitive ? wanted.equals(value) : wanted.equalsIgnoreCase(value));
	}
}
