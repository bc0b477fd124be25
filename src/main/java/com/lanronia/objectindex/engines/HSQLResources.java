/*
 * Loads the HSQL engine's message texts and SQL statements from one resource bundle when the class
 * is first used. Every constant is read eagerly by key, so a missing key throws
 * MissingResourceException during class initialization and makes the whole class unusable. The
 * error texts become exception messages, as when HSQLIndexEngine wraps an SQLException with
 * ErrorConnecting. The static format method fills MessageFormat-style placeholders in any of these
 * patterns.
 */
package com.lanronia.objectindex.engines;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class HSQLResources
{
	/**
	 * The base name is the fully qualified class name, so the properties file must sit on the
	 * classpath as com/lanronia/objectindex/engines/HSQLResources.properties, or as one of its
	 * locale variants.
	 */
	private static final ResourceBundle BUNDLE =
		ResourceBundle.getBundle(HSQLResources.class.getName());

	/**
	 * Error texts are taken as they are stored, with no locale argument beyond the bundle's
	 * default lookup, so callers receive the text of whichever locale variant was resolved.
	 */
	public static final String ErrorUpdating =
		BUNDLE.getString("ErrorUpdating");
	public static final String ErrorExecutingQuery =
		BUNDLE.getString("ErrorExecutingQuery");
	public static final String ErrorUnknownSelection =
		BUNDLE.getString("ErrorUnknownSelection");
	public static final String ErrorEmptySelection =
		BUNDLE.getString("ErrorEmptySelection");
	public static final String ErrorInvalidSelection =
		BUNDLE.getString("ErrorInvalidSelection");

	public static final String ErrorCreatingStatement =
		BUNDLE.getString("ErrorCreatingStatement");
	public static final String ErrorGettingInsertId =
		BUNDLE.getString("ErrorGettingInsertId");

	public static final String ErrorConnecting =
		BUNDLE.getString("ErrorConnecting");

	public static final String ErrorCreatingDatabase =
		BUNDLE.getString("ErrorCreatingDatabase");

	public static final String ErrorInsertingObject =
		BUNDLE.getString("ErrorInsertingObject");
	public static final String ErrorInsertingColumn =
		BUNDLE.getString("ErrorInsertingColumn");

	/**
	 * The SQL texts live in the bundle, so statements can change without recompiling, but the key
	 * names here must stay in step with the properties file.
	 */
	public static final String SQL_INSERT_OBJECT =
		BUNDLE.getString("SQL_INSERT_OBJECT");
	public static final String SQL_INSERT_COLUMN =
			BUNDLE.getString("SQL_INSERT_COLUMN");
	
	public static final String SQL_INSERT_FK =
			BUNDLE.getString("SQL_INSERT_FK");
	
	public static final String SQL_INSERT_IDX =
			BUNDLE.getString("SQL_INSERT_IDX");
	public static final String SQL_INSERT_FK_IDX_COL =
			BUNDLE.getString("SQL_INSERT_FK_IDX_COL");

	public static final String SQL_IDENTITY_VAL_LOCAL =
			BUNDLE.getString("SQL_IDENTITY_VAL_LOCAL");
	
	/**
	 * Each SQL_CREATE_* statement is paired with a TABLE_* constant that holds the name of the
	 * table it creates.
	 */
	public static final String SQL_CREATE_SERVERS = BUNDLE.getString("SQL_CREATE_SERVERS");
	public static final String TABLE_SERVERS = BUNDLE.getString("TABLE_SERVERS");

	public static final String SQL_CREATE_POPULATIONS = BUNDLE.getString("SQL_CREATE_POPULATIONS");
	public static final String TABLE_POPULATIONS = BUNDLE.getString("TABLE_POPULATIONS");
	public static final String SQL_CREATE_DB_OBJECTS = BUNDLE.getString("SQL_CREATE_DB_OBJECTS");
	public static final String TABLE_DB_OBJECTS = BUNDLE.getString("TABLE_DB_OBJECTS");
	public static final String SQL_CREATE_COLUMNS = BUNDLE.getString("SQL_CREATE_COLUMNS");
	public static final String TABLE_COLUMNS = BUNDLE.getString("TABLE_COLUMNS");
	public static final String SQL_CREATE_INDEXES = BUNDLE.getString("SQL_CREATE_INDEXES");
	public static final String TABLE_INDEXES = BUNDLE.getString("TABLE_INDEXES");
	
	public static final String SQL_CREATE_FOREIGNKEYS = BUNDLE.getString("SQL_CREATE_FOREIGNKEYS");
	public static final String TABLE_FOREIGNKEYS = BUNDLE.getString("TABLE_FOREIGNKEYS");
	public static final String SQL_CREATE_FK_IDX_COLUMNS = BUNDLE.getString("SQL_CREATE_FK_IDX_COLUMNS");
	public static final String TABLE_FK_IDX_COLUMNS = BUNDLE.getString("TABLE_FK_IDX_COLUMNS");

	public static final String DEFAULT_SCHEMA = BUNDLE.getString("DEFAULT_SCHEMA");
	
	public static final String SQL_SELECT_SERVER_ID = BUNDLE.getString("SQL_SELECT_SERVER_ID");
	public static final String SQL_SELECT_INDEX_ID = BUNDLE.getString("SQL_SELECT_INDEX_ID");
	public static final String SQL_SELECT_INDEX_ID_WITHOUT_COLUMN = BUNDLE.getString("SQL_SELECT_INDEX_ID_WITHOUT_COLUMN");
	public static final String SQL_UPDATE_POPULATION = BUNDLE.getString("SQL_UPDATE_POPULATION");
	public static final String SQL_INSERT_SERVER = BUNDLE.getString("SQL_INSERT_SERVER");
	public static final String SQL_DELETE_OBJECT = BUNDLE.getString("SQL_DELETE_OBJECT");
	public static final String SQL_DELETE_OBJECT_BY_ID = BUNDLE.getString("SQL_DELETE_OBJECT_BY_ID");
	public static final String SQL_DELETE_OLDEST_POPULATION = BUNDLE.getString("SQL_DELETE_OLDEST_POPULATION");
	public static final String SQL_INSERT_POPULATION = BUNDLE.getString("SQL_INSERT_POPULATION");
	public static final String SQL_SELECT_POPULATION_ID = BUNDLE.getString("SQL_SELECT_POPULATION_ID");
	public static final String SQL_SELECT_OBJECT_ID = BUNDLE.getString("SQL_SELECT_OBJECT_ID");
	public static final String SQL_SELECT_OBJECT_COUNT = BUNDLE.getString("SQL_SELECT_OBJECT_COUNT");
	
	
	public static final String SQL_COMPRESS_TABLE = BUNDLE.getString("SQL_COMPRESS_TABLE");
	
	/**
	 * COMMIT is read from the bundle like the statements above, not written into the code.
	 */
	public static final String COMMIT = BUNDLE.getString("COMMIT");

	public static final String SQL_CONTAINS_DB_OBJECT_IDENT = BUNDLE.getString("SQL_CONTAINS_DB_OBJECT_IDENT");
	public static final String SQL_CONTAINS_DB_OBJECT_ATTR = BUNDLE.getString("SQL_CONTAINS_DB_OBJECT_ATTR");
	public static final String SQL_CONTAINS_OBJECT_TYPE_IDENT = BUNDLE.getString("SQL_CONTAINS_OBJECT_TYPE_IDENT");
	public static final String SQL_CONTAINS_OBJECT_TYPE_ATTR = BUNDLE.getString("SQL_CONTAINS_OBJECT_TYPE_ATTR");
	public static final String SQL_CONTAINS_OBJECT_TYPE_WITH_PARENT = BUNDLE.getString("SQL_CONTAINS_OBJECT_TYPE_WITH_PARENT");
	
	/**
	 * The private constructor, together with the final class, means the class is never
	 * instantiated and offers only static access.
	 */
	private HSQLResources()
	{
	}

	/**
	 * MessageFormat rules apply. A single quote starts quoted text, so a literal apostrophe in a
	 * pattern must be written as two quotes, and a quoted placeholder such as '{0}' is left
	 * unfilled. Numbers are formatted for the default locale, so format("id = {0}", 1234) gives
	 * "id = 1,234" in an English locale.
	 */
	public static String format(String pattern, Object... arguments)
	{
		return MessageFormat.format(pattern, arguments);
	}	
}
