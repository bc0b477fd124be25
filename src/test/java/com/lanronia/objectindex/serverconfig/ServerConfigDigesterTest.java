/*
 * One test checks the whole configuration lookup. It first points objectindex.config.root at a
 * folder with no files and expects an ObjectIndexException that names the missing Firebird file.
 * It then clears the property and reads the Firebird file from the default root. Finally it walks
 * every main and child population of ten server types and resolves each type and property by
 * reflection, so any name that does not resolve throws and fails the test.
 */
package com.lanronia.objectindex.serverconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.objectindex.ObjectIndexException;
import com.lanronia.objectindex.SelectionUtil;
import com.lanronia.objectindex.framework.GenericUtils;

import java.util.Iterator;

import org.junit.Test;

/**
 * The server configuration files, from the root that objectindex.config.root names; every
 * type and property they name resolves.
 */
public class ServerConfigDigesterTest
{
	@Test
	public void aMissingFileFailsTheRootIsHonouredAndEveryNameResolves() throws Exception
	{
		// The property is cleared in finally, so the lookups after this block read from the
		// default root even when the assertion fails.
		System.setProperty("objectindex.config.root", "nowhere/");
		try
		{
			ServerConfigDigester.getServerConfig(EnumServerType.FIREBIRD);
			fail("no configuration under nowhere/");
		}
		catch (ObjectIndexException e)
		{
			assertTrue(e.getMessage().contains("nowhere/FirebirdConfig.xml"));
		}
		finally
		{
			System.clearProperty("objectindex.config.root");
		}
		ServerConfig config = ServerConfigDigester.getServerConfig(EnumServerType.FIREBIRD);
		assertEquals("FIREBIRD", config.getServerType());
		// The cast assumes the first main population is a MainPopulation; any other class would
		// throw ClassCastException.
		MainPopulation table = (MainPopulation) config.getMainPopulations().next();
		assertEquals("USER", table.getObjectType());
		assertEquals(5, config.getNumMainPopulations());

		// every type and property of every configuration resolves
		for (EnumServerType type : new EnumServerType[] { EnumServerType.DB2, EnumServerType.SQLSERVER, EnumServerType.ORACLE,
				EnumServerType.SYBASE, EnumServerType.OS390, EnumServerType.INTERBASE, EnumServerType.FIREBIRD,
				EnumServerType.MYSQL, EnumServerType.POSTGRESQL, EnumServerType.GREENPLUM })
		{
			assertTrue(SelectionUtil.isServerTypeSupported(type));
			for (Iterator<?> mains = ServerConfigDigester.getServerConfig(type).getMainPopulations(); mains.hasNext();)
			{
				Population main = (Population) mains.next();
				// Nothing is asserted here: an unknown type name or one without a properties class
				// throws and fails the test.
				GenericUtils.getPropertiesClass(EnumObjectType.get(main.getObjectType()));
				for (Iterator<?> children = main.getChildren(); children.hasNext();)
				{
					ChildPopulation child = (ChildPopulation) children.next();
					GenericUtils.getPropertiesClass(EnumObjectType.get(child.getObjectType()));
					// The model class is found from the main type's class name in the generic
					// package. getMethod and getField throw when the child's property name has no
					// getter on that class or no field on its properties class.
					Class<?> model = Class.forName("com.lanronia.dbobject.generic." + EnumObjectType.get(main.getObjectType()).getClassName());
					model.getMethod("get" + child.getPropertyName());
					GenericUtils.getPropertiesClass(EnumObjectType.get(main.getObjectType())).getField(child.getPropertyName());
				}
			}
		}
	}
}
