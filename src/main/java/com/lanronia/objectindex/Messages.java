package com.lanronia.objectindex;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the object index, from Messages.properties beside this class.
 */
public final class Messages
{
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(Messages.class.getName());

	private Messages()
	{
	}

	public static String getString(String key)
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
