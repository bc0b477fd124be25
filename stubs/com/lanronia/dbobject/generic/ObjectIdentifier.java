// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.generic;

/**
 * Names one database object: name, schema, catalog, type, specific name, version and the identifier
 * of its parent.
 */
public class ObjectIdentifier implements Cloneable
{
	private String name;
	private String schema;
	private String catalog;
	private EnumObjectType type;
	private String specific;
	private String version;
	private ObjectIdentifier parent;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSchema() { return schema; }
	public void setSchema(String schema) { this.schema = schema; }
	public String getCatalog() { return catalog; }
	public void setCatalog(String catalog) { this.catalog = catalog; }
	public EnumObjectType getType_() { return type; }
	public EnumObjectType getType() { return type; }
	public void setType_(EnumObjectType type) { this.type = type; }
	public String getSpecific() { return specific; }
	public void setSpecific(String specific) { this.specific = specific; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public ObjectIdentifier getParent() { return parent; }
	public void setParent(ObjectIdentifier parent) { this.parent = parent; }

	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString()
	{
		return type + " " + (catalog != null ? catalog + "." : "") + (schema != null ? schema + "." : "") + name;
	}
}
