// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.generic;

public class GenericFactory
{
	public static final GenericFactory eINSTANCE = new GenericFactory();

	public ObjectIdentifier createObjectIdentifier()
	{
		return new ObjectIdentifier();
	}

	public ObjectIdentifier createObjectIdentifier(EnumObjectType type)
	{
		return createObjectIdentifier(type, null, null, null, null);
	}

	public ObjectIdentifier createObjectIdentifier(EnumObjectType type, String name, String schema, String catalog)
	{
		return createObjectIdentifier(type, name, schema, catalog, null);
	}

	public ObjectIdentifier createObjectIdentifier(EnumObjectType type, String name, String schema, String catalog, String specific)
	{
		ObjectIdentifier oid = new ObjectIdentifier();
		oid.setType_(type);
		oid.setName(name);
		oid.setSchema(schema);
		oid.setCatalog(catalog);
		oid.setSpecific(specific);
		return oid;
	}
}
