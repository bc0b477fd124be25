/*
 * Carries one server identifier and a case-sensitivity flag as a selection criterion.
 */
package com.lanronia.objectindex.selections;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.objectindex.Messages;

import java.text.MessageFormat;

public class ServerIdentifierSelection extends Selection
{
	private ServerIdentifier	serverIdentifier;

	private boolean				caseSensitive;

	/**
	 * The constructor stores the identifier without the null check that setServerIdentifier
	 * applies. toString calls getAlias on it, so that call needs a non-null identifier.
	 */
	public ServerIdentifierSelection(ServerIdentifier serverIdentifier, boolean caseSensitive)
	{
		this.serverIdentifier = serverIdentifier;
		this.caseSensitive = caseSensitive;
	}

	/**
	 * @param serverIdentifier the server identifier to set
	 */
	public void setServerIdentifier(ServerIdentifier serverIdentifier)
	{
		// Null is refused with an exception whose message is looked up by key.
		if (serverIdentifier == null)
		{
			throw new NullPointerException(Messages.getString("ServerNameSelection.0")); //$NON-NLS-1$
		}
		
		this.serverIdentifier = serverIdentifier;
	}

	public ServerIdentifier getServerIdentifier()
	{
		return this.serverIdentifier;
	}

	/**
	 * @return the caseSensitive
	 */
	public boolean getCaseSensitive()
	{
		return caseSensitive;
	}

	/**
	 * @param caseSensitive the caseSensitive to set
	 */
	public void setCaseSensitive(boolean caseSensitive)
	{
		this.caseSensitive = caseSensitive;
	}

	public String toString()
	{
		// Prints the identifier's alias rather than the identifier itself, so alias A with true
		// gives "serverIdentifier: A caseSensitive: true".
		return MessageFormat.format("serverIdentifier: {0} caseSensitive: {1}", serverIdentifier.getAlias(), caseSensitive); //$NON-NLS-1$
	}
}
