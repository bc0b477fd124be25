// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbconnection;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * One open JDBC connection to a server.
 */
public class ConnectionWrapper
{
	private final Connection connection;

	ConnectionWrapper(Connection connection)
	{
		this.connection = connection;
	}

	public Connection getConnection()
	{
		return connection;
	}

	public boolean isConnectionAlive()
	{
		try
		{
			return connection.isValid(5);
		}
		catch (SQLException e)
		{
			return false;
		}
	}

	public void disconnect()
	{
		try
		{
			connection.close();
		}
		catch (SQLException e)
		{
			// already gone
		}
	}
}
