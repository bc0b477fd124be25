package com.lanronia.objectindex.serverconfig;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.objectindex.Messages;
import com.lanronia.objectindex.ObjectIndexException;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;

import org.apache.commons.digester.Digester;

/**
 * Digester logic
 */
public final class ServerConfigDigester
{
	private static final String TAG_SERVER_CONFIG = "server-config"; //$NON-NLS-1$
	private static final String TAG_MAIN_POPULATION = "server-config/main-population"; //$NON-NLS-1$
	private static final String TAG_CHILD_POPULATION = "*/child-population"; //$NON-NLS-1$
	private static final String METHOD_ADD_CHILD = "addChild"; //$NON-NLS-1$
	private static final String METHOD_ADD_MAIN_POPULATION = "addMainPopulation"; //$NON-NLS-1$
	private static final String PROPERTY_CONFIG_ROOT = "objectindex.config.root"; //$NON-NLS-1$
	private static final String DEFAULT_CONFIG_ROOT = "com/lanronia/objectindex/config/"; //$NON-NLS-1$
	private static final String CONFIG_SUFFIX = "Config.xml"; //$NON-NLS-1$

	/**
	 * One parser is shared by every call; parse is reached only through the synchronized
	 * getServerConfig, so two threads never use it at once.
	 */
	private static Digester	digester		= null;
	//cached per server type
	private static HashMap		cachedConfigs	= new HashMap();
	
	/**
	 * Rules are registered once, at class load.
	 */
	static
	{
		digester = new Digester();
		digester.setValidating(false);

		digester.addObjectCreate(TAG_SERVER_CONFIG, ServerConfig.class.getName());
		digester.addSetProperties(TAG_SERVER_CONFIG);

		digester.addObjectCreate(TAG_MAIN_POPULATION, MainPopulation.class.getName());
		digester.addSetProperties(TAG_MAIN_POPULATION);
		digester.addObjectCreate(TAG_CHILD_POPULATION, ChildPopulation.class.getName());
		digester.addSetProperties(TAG_CHILD_POPULATION);

		// When a child element closes, it is passed to its parent's addChild, whether the parent
		// is a MainPopulation or a ChildPopulation.
		digester.addSetNext(TAG_CHILD_POPULATION, METHOD_ADD_CHILD, ChildPopulation.class.getName());
		digester.addSetNext(TAG_MAIN_POPULATION, METHOD_ADD_MAIN_POPULATION, MainPopulation.class.getName());
	}

	/**
	 * Get the server config for a provided server type.
	 * Note:  this is thread safe
	 * @param serverType An EnumServerType
	 * @return A ServerConfig for the provided server type
	 * @throws ObjectIndexException Failed to retrieve the ServerConfig
	 */
	public static synchronized ServerConfig getServerConfig(EnumServerType serverType) throws ObjectIndexException
	{
		// The cache is read and written only inside this synchronized method.
		ServerConfig serverConfig = getCachedServerConfig (serverType);
		if (serverConfig == null)
		{
			// read from properties with default setting if no properties
			String configRoot = System.getProperty(PROPERTY_CONFIG_ROOT, DEFAULT_CONFIG_ROOT);	
			// With the default root and getClassName() returning "Foo", the resource is
			// "com/lanronia/objectindex/config/FooConfig.xml"; an overriding root needs its
			// trailing slash.
			String configFile = configRoot + serverType.getClassName() + CONFIG_SUFFIX;
			
			// A failure throws before caching, so the next call for that type tries again.
			serverConfig = parseServerConfig(configFile);
			putCachedServerConfig (serverType, serverConfig);
		}
		
		return serverConfig;
	}

	private static ServerConfig parseServerConfig(String cfgFile) throws ObjectIndexException
	{		
		// The path is resolved by the class loader against the classpath root and must not start
		// with a slash.
		InputStream is = ServerConfigDigester.class.getClassLoader().getResourceAsStream(cfgFile);
		if (is == null)
		{
			throw new ObjectIndexException(MessageFormat.format(Messages.getString("ServerConfigDigester.0"),cfgFile));//$NON-NLS-1$ 
		}
		
		try
		{
			return (ServerConfig)digester.parse(is);
		}
		catch (Exception e)
		{
			// Any parse failure is wrapped with the file name.
			throw new ObjectIndexException(MessageFormat.format(Messages.getString("ServerConfigDigester.1"),cfgFile), e);//$NON-NLS-1$
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				// the configuration has been read or has failed already
			}
		}
	}
	
	private static ServerConfig getCachedServerConfig (EnumServerType serverType)
	{
		ServerConfig serverConfig = (ServerConfig) cachedConfigs.get(serverType);
		
		return serverConfig;
	}
	
	private static void putCachedServerConfig (EnumServerType serverType, ServerConfig serverConfig)
	{
		cachedConfigs.put(serverType, serverConfig);
	}

	private ServerConfigDigester()
	{
	}
}
