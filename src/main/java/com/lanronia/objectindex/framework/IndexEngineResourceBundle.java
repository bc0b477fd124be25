/*
 * Loads one properties bundle at class initialization and exposes each of its entries as a public
 * constant: error message texts, SQL statement texts and table names. The bundle file is picked
 * from the engine id returned by IndexEngineFactory, so each engine supplies its own SQL and
 * messages under the same keys. For example, the bundle name resolves to
 * "com.lanronia.objectindex.framework.resources." followed by that engine's resources file name.
 * Callers read a constant and, where the text holds {n} placeholders, fill them through format.
 */
package com.lanronia.objectindex.framework;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A static class with all the resources from the Resource Bundle.
 */
public class IndexEngineResourceBundle {
	/**
	 * The name of the Resource Bundle file for the selected Index Engine.
	 */
	private static final String BUNDLE_NAME = IndexEngineResourceBundle.class.getPackage().getName() + ".resources."
			+ IndexEngineFactory.getEngineId().getResourcesFileName();

	/**
	 * The object to access the Resource Bundle.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Static fields initialize in declaration order, so BUNDLE is already loaded when these lines
	 * run. If any key is absent, getString throws MissingResourceException during class
	 * initialization. The first access then fails with ExceptionInInitializerError, and later
	 * accesses fail with NoClassDefFoundError. Because these values come from method calls, they
	 * are not compile-time constants. Callers read them at run time, and touching any single
	 * constant loads and checks every key.
	 */
	public static final String ErrorUpdating = BUNDLE.getString("ErrorUpdating");
	public static final String ErrorExecutingQuery = BUNDLE.getString("ErrorExecutingQuery");
	public static final String ErrorUnknownSelection = BUNDLE.getString("ErrorUnknownSelection");
	public static final String ErrorEmptySelection = BUNDLE.getString("ErrorEmptySelection");
	public static final String ErrorInvalidSelection = BUNDLE.getString("ErrorInvalidSelection");
	public static final String ErrorCreatingStatement = BUNDLE.getString("ErrorCreatingStatement");
	public static final String ErrorGettingInsertId = BUNDLE.getString("ErrorGettingInsertId");
	public static final String ErrorConnecting = BUNDLE.getString("ErrorConnecting");
	public static final String ErrorCreatingDatabase = BUNDLE.getString("ErrorCreatingDatabase");
	public static final String ErrorInsertingObject = BUNDLE.getString("ErrorInsertingObject");
	public static final String ErrorInsertingColumn = BUNDLE.getString("ErrorInsertingColumn");

	// BEGIN PREDEFINED DATABASE QUERIES FROM RESOURCE BUNDLE!
	public static final String SQL_INSERT_OBJECT = BUNDLE.getString("SQL_INSERT_OBJECT");
	public static final String SQL_INSERT_COLUMN = BUNDLE.getString("SQL_INSERT_COLUMN");
	public static final String SQL_INSERT_FK = BUNDLE.getString("SQL_INSERT_FK");
	public static final String SQL_INSERT_IDX = BUNDLE.getString("SQL_INSERT_IDX");
	public static final String SQL_INSERT_FK_IDX_COL = BUNDLE.getString("SQL_INSERT_FK_IDX_COL");
	public static final String SQL_IDENTITY_VAL_LOCAL = BUNDLE.getString("SQL_IDENTITY_VAL_LOCAL");

	/**
	 * Each SQL_CREATE_* constant is declared next to a TABLE_* constant for the same area. That
	 * pairing exists only in the key names and declaration order; no code here links a create
	 * statement to its table name.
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

	/**
	 * These texts come from the engine-specific file, so the same key can hold different SQL for
	 * each engine.
	 */
	public static final String DEFAULT_SCHEMA = BUNDLE.getString("DEFAULT_SCHEMA");
	public static final String SQL_SELECT_SERVER_ID = BUNDLE.getString("SQL_SELECT_SERVER_ID");
	public static final String SQL_SELECT_INDEX_ID = BUNDLE.getString("SQL_SELECT_INDEX_ID");
	public static final String SQL_INSERT_SERVER = BUNDLE.getString("SQL_INSERT_SERVER");
	public static final String SQL_DELETE_OBJECT = BUNDLE.getString("SQL_DELETE_OBJECT");
	public static final String SQL_DELETE_OBJECT_BY_ID = BUNDLE.getString("SQL_DELETE_OBJECT_BY_ID");
	public static final String SQL_DELETE_OLDEST_POPULATION = BUNDLE.getString("SQL_DELETE_OLDEST_POPULATION");

	public static final String SQL_INSERT_POPULATION = BUNDLE.getString("SQL_INSERT_POPULATION");
	public static final String SQL_SELECT_POPULATION_ID = BUNDLE.getString("SQL_SELECT_POPULATION_ID");
	public static final String SQL_SELECT_OBJECT_ID = BUNDLE.getString("SQL_SELECT_OBJECT_ID");
	public static final String SQL_SELECT_OBJECT_COUNT = BUNDLE.getString("SQL_SELECT_OBJECT_COUNT");
	public static final String SQL_COMPRESS_TABLE = BUNDLE.getString("SQL_COMPRESS_TABLE");
	public static final String COMMIT = BUNDLE.getString("COMMIT");
	// END PREDEFINED DATABASE QUERIES FROM RESOURCE BUNDLE!

	// BEGIN PREDEFINED CONTAINS QUERIES FROM RESOURCE BUNDLE!
	public static final String SQL_CONTAINS_DB_OBJECT_IDENT = BUNDLE.getString("SQL_CONTAINS_DB_OBJECT_IDENT");
	public static final String SQL_CONTAINS_DB_OBJECT_ATTR = BUNDLE.getString("SQL_CONTAINS_DB_OBJECT_ATTR");
	public static final String SQL_CONTAINS_OBJECT_TYPE_IDENT = BUNDLE.getString("SQL_CONTAINS_OBJECT_TYPE_IDENT");
	public static final String SQL_CONTAINS_OBJECT_TYPE_ATTR = BUNDLE.getString("SQL_CONTAINS_OBJECT_TYPE_ATTR");
	public static final String SQL_CONTAINS_OBJECT_TYPE_WITH_PARENT = BUNDLE
			.getString("SQL_CONTAINS_OBJECT_TYPE_WITH_PARENT");
	// END PREDEFINED CONTAINS QUERIES FROM RESOURCE BUNDLE!

	/**
	 * Returns the format pattern with substitutions.
	 * 
	 * @param pattern   the format pattern.
	 * @param arguments the list of parameters to be substituted into the pattern.
	 * 
	 * @return the fully formatted string with substitutions.
	 */
	public static String format(String pattern, Object... arguments) {
		// Delegates to java.text.MessageFormat, so {0}, {1}, … are replaced by arguments at those
		// positions. A placeholder with no matching argument is left as written: format("Error {0}
		// at {1}", "X") gives "Error X at {1}". A single quote in a pattern starts quoted text, so
		// bundle entries need '' to print one quote. Number arguments are formatted for the
		// default locale, for example with grouping separators.
		return MessageFormat.format(pattern, arguments);
	}
}
