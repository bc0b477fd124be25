// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbconnection;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A server the host connects to: its alias, its kind and how to reach it over JDBC. Two
 * identifiers are equal when alias and kind are.
 */
public class ServerIdentifier implements Cloneable
{
	private final String alias;
	private final EnumServerType serverType;
	private final String url;
	private final String user;
	private final String password;

	public ServerIdentifier(String alias, EnumServerType serverType, String url, String user, String password)
	{
		this.alias = alias;
		this.serverType = serverType;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public String getAlias()
	{
		return alias;
	}

	public EnumServerType getServerType()
	{
		return serverType;
	}

	/**
	 * True when the server answers a connection now.
	 */
	public boolean isConnected()
	{
		try
		{
			ConnectionWrapper cw = getConnection();
			boolean alive = cw.isConnectionAlive();
			cw.disconnect();
			return alive;
		}
		catch (SQLException e)
		{
			return false;
		}
	}

	/**
	 * A new connection; the caller disconnects it.
	 */
	public ConnectionWrapper getConnection() throws SQLException
	{
		return new ConnectionWrapper(DriverManager.getConnection(url, user, password));
	}

	@Override
	public Object clone()
	{
		return new ServerIdentifier(alias, serverType, url, user, password);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof ServerIdentifier && alias.equals(((ServerIdentifier) o).alias)
				&& serverType == ((ServerIdentifier) o).serverType;
	}

	@Override
	public int hashCode()
	{
		return alias.hashCode();
	}

	@Override
	public String toString()
	{
		return alias;
	}
}
