package com.lanronia.objectindex.serverconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.objectindex.ObjectIndexException;

import org.junit.Test;

/**
 * Job 13: the server configuration files, from the root that objectindex.config.root names.
 */
public class ServerConfigDigesterTest
{
	@Test
	public void aMissingFileFailsAndTheRootIsHonoured() throws Exception
	{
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
		MainPopulation table = (MainPopulation) config.getMainPopulations().next();
		assertEquals("USER", table.getObjectType());
		assertEquals(5, config.getNumMainPopulations());
	}
}
