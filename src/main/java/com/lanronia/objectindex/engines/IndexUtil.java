package com.lanronia.objectindex.engines;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Contains various static utility routines used by this package.
 */
public final class IndexUtil
{
	// matching characters: 
	static private char charMatchMultiple = '*';
	/**
	 * These are shared static settings; setCharPreferences changes them for every later caller in
	 * the JVM.
	 */
	static private char charMatchSingle = '?';
	
	// escape character 
	static private char charEscape = '\\';
	
	// optional escape character:  used in SQL to escape any matching or wildcard
	// characters found in an attribute before calling the 'like' operator
	static private char charOptionalEscape = '=';
	
	private IndexUtil()
	{
	}

	/**
	 * Set the preferences for the characters used with the matching and escape characters
	 * 
	 * @param charMatchMultiple
	 * 				 the multiple character matcher
	 * @param charMatchSingle
	 * 				this single character matcher
	 * @param charEscape 
	 * 				the character found in an attribute to escape any matching characters
	 */
	static void setCharPreferences(char charMatchMultiple, char charMatchSingle, char charEscape)
	{
		// charOptionalEscape is not part of the preferences and keeps its value.
		IndexUtil.charMatchMultiple = charMatchMultiple;
		IndexUtil.charMatchSingle = charMatchSingle;
		IndexUtil.charEscape = charEscape;
	}	
	
	/**
	 * Format a string for inlined SQL statements.
	 */
	public static String toSQLString(String str)
	{
		// A null becomes the bare NULL keyword, without quotes.
		if (str == null)
		{
			return "NULL";
		}
		// Example: O'Brien becomes 'O''Brien'.
		StringBuffer sb = new StringBuffer();

		// single quotes must be doubled up
		sb.append('\'').append(str.replaceAll("'", "''")).append('\'');

		return sb.toString();
	}

	/**
	 * Formats a string for usage with the SQL like keyword
	 * 
	 * @param str
	 *            the string to format
	 * @return the format result
	 */
	public static String formatLikeString(String str)
	{
		// str must be non-null. With the default characters, "a*b?c" becomes 'a%b_c', "a\*"
		// becomes 'a*', "50%" becomes '50=%' and "x\\y" becomes 'x\y'. An escape before any other
		// character is dropped, and so is a trailing escape.
		StringBuffer sb = new StringBuffer();

		// set when the previous character was the escape character
		boolean escape = false;

		sb.append('\'');
			
		// iterate through all characters in the string
		for (int i = 0; i < str.length(); i++)
		{
			// determine if the previous character was the escape character
			boolean wasEscape = escape;
			escape = false;
			
			char c = str.charAt(i);

			if (c == charEscape)
			{
				// the character is the escape character;  if the previous character
				// was escape as well, then we need to escape the escape character
				if (wasEscape)
				{
					// escape the escape
					sb.append(charEscape);
				}
				else
				{
					// turn the escape flag on; nothing gets appended until we determine
					// what the next character is
					escape = true;
				}
				
				// check for the escapeable characters
			}
			else if (c == charMatchMultiple)
			{
				// '%'
				sb.append(wasEscape ? charMatchMultiple : '%');
			}
			else if (c == charMatchSingle)
			{
				// '_'
				sb.append(wasEscape ? charMatchSingle : '_');
			}
			else if (c == '\'')
			{
				// A quote is doubled whether or not it was escaped.
				sb.append("''");
				// check for the optional escape characters
			}
			else if (c == '%' ||
			         c == '_' ||
			         c == charOptionalEscape)
			{
				// '%', '_' or '='
				// we always escape these characters
				sb.append(charOptionalEscape).append(c);
			}
			else
			{
				// any other character gets appended
				sb.append(c);
			}
		}

		// If containsOptionalEscape(str) is true, the output holds '=' prefixes, and
		// formatOptionalEscape must follow the LIKE clause for them to take effect.
		sb.append('\'');

		return sb.toString();
	}

	/**
	 * Determines if a string requires an optional escape character in the SQL like statement
	 * 
	 * @param str
	 * @return true if the string contains optional escape characters
	 */
	public static boolean containsOptionalEscape(String str)
	{
		// Checks the raw input for the same three characters that formatLikeString prefixes.
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			
			if (c == '%' ||
				c == '_' ||
				c == charOptionalEscape)
				return true;
		}
		
		return false;
	}

	/**
	 * Formats the optional escape character so that it can be appended
	 * to the end of the SQL string
	 * 
	 * @param sb
	 * 				  the string buffer to append to the format result
	 */
	public static void formatOptionalEscape(StringBuffer sb)
	{
		// With the default character this appends " ESCAPE '='".
		sb.append(" ESCAPE '" + charOptionalEscape + '\'');
	}
	
	/**
	 * Determines if the attribute contains any possible wildcard characters
	 * 
	 * @param str
	 * 				the attribute to test
	 * @return true if the attribute contains wildcards
	 */
	public static boolean containsWildcards(String str)
	{
		// Examples with the defaults: "a*" is true, "a\*" is false, and "a\\*" is true because the
		// second backslash is the escaped character.
		boolean escape = false;
		
		for (int i = 0; i < str.length(); i++)
		{
			// clear the escape flag if it was previously set
			boolean wasEscape = escape; 
			escape = false;

			if (wasEscape)
				continue;

			char c = str.charAt(i);
			
			if (c == charEscape)
			{
				// the next character is being escaped (and is therefore ignored)
				escape = true;
			}
			else if (c == charMatchMultiple ||
					 c == charMatchSingle)
			{
				// found a wildcard
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Figure out the SQL operator corresponding to the given value. This is
	 * meant to be used when creating a condition with a column and a value.
	 * If the value is null, then the operator returned will be <code>IS</code>.
	 * In any other case, <code>=</code> will be returned.
	 * 
	 * @param value value that will be used in the condition
	 * @return an SQL logical operator
	 */
	public static String getSQLOp(Object value)
	{
		// In SQL, "= NULL" never matches, so null needs IS; this pairs with toSQLString(null) to
		// give "IS NULL".
		return (value == null) ? "IS" : "=";
	}

	/**
	 * Utility routine to close a connection
	 * 
	 * @param conn the connection to close
	 */
	public static void closeConnection(Connection conn)
	{
		if (conn != null)
		{
			try
			{
				// Close failures are swallowed, so these helpers can run in finally blocks without
				// replacing an exception already in flight.
				conn.close();
			}
			catch (SQLException e)
			{
				// ignore
			}
		}
	}

	/**
	 * Utility routine to close a statement
	 * 
	 * @param stmt the statement to close
	 */
	public static void closeStatement(Statement stmt)
	{
		if (stmt != null)
		{
			try
			{
				stmt.close();
			}
			catch (SQLException e)
			{
				// ignore
			}
		}
	}

	/**
	 * Utility routine to close a result set
	 * 
	 * @param rs the result set to close
	 */
	public static void closeResultSet(ResultSet rs)
	{
		if (rs != null)
		{
			try
			{
				rs.close();
			}
			catch (SQLException e)
			{
				// ignore
			}
		}
	}

	/**
	 * Return a quoted timestamp string of the current (java) time.
	 * The resulting string is suitable for use with SQL statements.
	 * 
	 * @return String
	 */
	public static String now()
	{
		// Timestamp.toString gives yyyy-mm-dd hh:mm:ss.f... in the JVM default time zone; the
		// result contains no quotes.
		return "'" + new Timestamp(System.currentTimeMillis()) + "'";
	}

	/**
	 * Generate a SQL string representation of this integer
	 * 
	 * @param i Integer, may be null
	 * @return String 
	 */
	public static String toSQLString(Integer i)
	{
		return i != null ? i.toString() : "NULL";
	}

	/**
	 * Generate a SQL string representation of this long.
	 * 
	 * @param l Long, may be null
	 * @return String
	 */
	public static String toSQLString(Long l)
	{
		return l != null ? l.toString() : "NULL";
	}

	/**
	 * Generate a SQL string representation of a boolean.
	 * 
	 * @param b boolean
	 * @return String
	 */
	public static String toSQLString(boolean b)
	{
		// Booleans are written as 1 and 0.
		return b ? "1" : "0";
	}

	/**
	 * Retrieve an integer java system property converted from String.
	 * Return aValueIfFail if the property is missing or conversion fails.
	 * 
	 * @param propName
	 *            String
	 * @param aValueIfFail
	 *            int
	 * @return value
	 */
	public static int getIntProperty(String propName, int aValueIfFail)
	{
		String temp = System.getProperty(propName);
		int result = aValueIfFail;
		if (temp != null)
		{
			try
			{
				// Non-numeric or out-of-range text falls back to the default: "12" gives 12 and
				// "abc" gives aValueIfFail.
				result = Integer.parseInt(temp);
			}
			catch (NumberFormatException nfe)
			{
				// pass.
			}
		}
		return result;
	}	
}
