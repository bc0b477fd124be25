package com.lanronia.objectindex.framework.requests;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of this package, from Messages.properties beside this class.
 */
class Messages
{
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(Messages.class.getName());

	private Messages()
	{
	}

	static String getString(String key)
	{
		try
		{
			return BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}
}
