package com.lanronia.objectindex.engines.requests;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Provides access to the localized properties, messages and SQL statements of
 * the package {@code com.lanronia.objectindex.engines.requests}. The file is
 * located at
 * {@code com/lanronia/objectindex/engines/requests/SelectionRequestsResources.properties}.
 * 
 */
public class SelectionRequestsResourceBundle {
	
	// BEGIN Resource support
	
	/**
	 * The name of the properties file containing the package resources.
	 */
	private static final String BUNDLE_NAME = SelectionRequestsResourceBundle.class.getPackage().getName()
			+ ".SelectionRequestsResources";  //$NON-NLS-1$
	
	/**
	 * The contents of the package resources.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	/**
	 * Formats the specified message pattern with the parameters.
	 * 
	 * @param key - message pattern
	 * @param parameters - message parameters
	 * @return the formatted message
	 */
	public static final String format(String key, Object ... parameters){
		// The key is used as the pattern itself and is not looked up in the bundle. Callers pass
		// the text of one of the constants below, and MessageFormat rules apply: {0}-style
		// placeholders, and single quotes escape text.
		return MessageFormat.format(key, parameters);		
	}

	// END - Resource support


	// BEGIN - Selection request error messages
	public static final String ErrorRetrievingColumns = BUNDLE.getString("ErrorRetrievingColumns"); //$NON-NLS-1$
	
	/**
	 * Every constant is read from the bundle when the class is initialised. A missing key makes
	 * getString throw MissingResourceException, which fails class initialisation with
	 * ExceptionInInitializerError, so each key must exist in the properties file.
	 */
	public static final String ErrorRetrievingObjects = BUNDLE.getString("ErrorRetrievingObjects"); //$NON-NLS-1$
	
	public static final String ErrorInconsistentDatabaseState = BUNDLE.getString("ErrorInconsistentDatabaseState"); //$NON-NLS-1$
	// END - Selection request error messages

	// BEGIN - Selection request message strings
	public static final String CachedResultSet_0 = BUNDLE.getString("CachedResultSet_0"); //$NON-NLS-1$
	// END - Selection request message strings

	// BEGIN - Selection request SQL statements
	public static final String SQL_SELECT_OBJECT_IDENTIFIERS = BUNDLE.getString("SQL_SELECT_OBJECT_IDENTIFIERS"); //$NON-NLS-1$
	
	/**
	 * The SQL text lives in the properties file, so a query can change without touching this
	 * class, but the key names here must match the file exactly.
	 */
	public static final String SQL_SELECT_OBJECT_IDENTIFIERS_UNION = BUNDLE.getString("SQL_SELECT_OBJECT_IDENTIFIERS_UNION"); //$NON-NLS-1$

	public static final String SQL_SELECT_UNION_SEGMENT = BUNDLE.getString("SQL_SELECT_UNION_SEGMENT"); //$NON-NLS-1$
	
	public static final String SQL_SELECT_IDX_REF = BUNDLE.getString("SQL_SELECT_IDX_REF"); //$NON-NLS-1$
	
	public static final String SQL_SELECT_FK_IDX_COL = BUNDLE.getString("SQL_SELECT_FK_IDX_COL"); //$NON-NLS-1$
	
	public static final String SQL_SELECT_COLUMNS_FOR_INDEX = BUNDLE.getString("SQL_SELECT_COLUMNS_FOR_INDEX"); //$NON-NLS-1$
	
	public static final String SQL_SELECT_COLUMNS = BUNDLE.getString("SQL_SELECT_COLUMNS"); //$NON-NLS-1$
	
	public static final String SQL_SELECT_VALID_FOREIGNKEYS = BUNDLE.getString("SQL_SELECT_VALID_FOREIGNKEYS"); //$NON-NLS-1$
	
	public static final String SQL_SELECT_VALID_INDEXES = BUNDLE.getString("SQL_SELECT_VALID_INDEXES"); //$NON-NLS-1$
	
	public static final String SQL_SELECT_PARENTTABLEINFO_FOREIGNKEYS = BUNDLE.getString("SQL_SELECT_PARENTTABLEINFO_FOREIGNKEYS"); //$NON-NLS-1$

	public static final String SQL_SELECT_PARENTTABLEINFO_INDEX = BUNDLE.getString("SQL_SELECT_PARENTTABLEINFO_INDEX"); //$NON-NLS-1$
	
	public static final String SQL_SELECT_USED_BY = BUNDLE.getString("SQL_SELECT_USED_BY"); //$NON-NLS-1$
	
	public static final String SQL_SELECT_USES = BUNDLE.getString("SQL_SELECT_USES"); //$NON-NLS-1$
	
	public static final String SQL_SELECT_SCHEMAS = BUNDLE.getString("SQL_SELECT_SCHEMAS"); //$NON-NLS-1$
	
	public static final String SQL_SELECT_CATALOGS = BUNDLE.getString("SQL_SELECT_CATALOGS"); //$NON-NLS-1$
	// END - Selection request SQL statements
}
