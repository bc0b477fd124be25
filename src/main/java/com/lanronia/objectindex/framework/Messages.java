/*
 * Loads the resource bundle named after this class's package plus "Messages" once, at class
 * initialization, and exposes its entries as error-text constants (used by GenericUtils and
 * others); format fills placeholders in such a text.
 */
package com.lanronia.objectindex.framework;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class Messages
{

	/**
	 * Resolves to com.lanronia.objectindex.framework.Messages.
	 */
	private static final String BUNDLE_NAME = Messages.class.getPackage()
			.getName() + '.' + "Messages"; //$NON-NLS-1$

	/**
	 * Looked up only once; if no bundle with this name exists, getBundle throws
	 * MissingResourceException and the class fails to initialize.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle
			.getBundle(Messages.BUNDLE_NAME);

	/**
	 * Every key is read eagerly at class load, so one key missing from the bundle makes the whole
	 * class unusable, not just this message.
	 */
	public static final String ErrorResolvingGenericClass = BUNDLE
			.getString("ErrorResolvingGenericClass"); //$NON-NLS-1$

	public static final String ErrorResolvingPropertiesClass = BUNDLE
			.getString("ErrorResolvingPropertiesClass"); //$NON-NLS-1$

	public static final String ErrorInvalidObjectType = BUNDLE
			.getString("ErrorInvalidObjectType"); //$NON-NLS-1$

	public static final String ErrorInvalidPropertyName = BUNDLE
			.getString("ErrorInvalidPropertyName"); //$NON-NLS-1$
	
	public static final String AbstractIndexEngine_0 = BUNDLE
			.getString("AbstractIndexEngine_0"); //$NON-NLS-1$

	public static final String AbstractIndexEngine_1 = BUNDLE
			.getString("AbstractIndexEngine_1"); //$NON-NLS-1$

	public static final String AbstractIndexEngine_11 = BUNDLE
			.getString("AbstractIndexEngine_11"); //$NON-NLS-1$

	public static final String AbstractIndexEngine_12 = BUNDLE
			.getString("AbstractIndexEngine_12"); //$NON-NLS-1$

	public static final String AbstractIndexEngine_2 = BUNDLE
			.getString("AbstractIndexEngine_2"); //$NON-NLS-1$

	public static final String AbstractIndexEngine_3 = BUNDLE
			.getString("AbstractIndexEngine_3"); //$NON-NLS-1$

	public static final String AbstractIndexEngine_4 = BUNDLE
			.getString("AbstractIndexEngine_4"); //$NON-NLS-1$

	public static final String AbstractIndexEngine_9 = BUNDLE
			.getString("AbstractIndexEngine_9"); //$NON-NLS-1$

	/**
	 * Format a message.
	 * 
	 * @param message
	 *            the message to format
	 * @param arguments
	 *            the arguments to plug into the message
	 * @return the formated message
	 */
	public static final String format(String message, Object... arguments)
	{
		// Arguments replace numbered placeholders in order, e.g. pattern "{0} of {1}" with 3 and 5
		// gives "3 of 5"; literal apostrophes in a pattern must be doubled.
		return MessageFormat.format(message, arguments);
	}
}
