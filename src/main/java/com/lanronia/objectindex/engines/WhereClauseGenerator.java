package com.lanronia.objectindex.engines;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.objectindex.selections.CompositeSelection;
import com.lanronia.objectindex.selections.IdSetSelection;
import com.lanronia.objectindex.selections.IntSetSelection;
import com.lanronia.objectindex.selections.ObjectIdentifierSelection;
import com.lanronia.objectindex.selections.ObjectTypeSetSelection;
import com.lanronia.objectindex.selections.ParentIdSetSelection;
import com.lanronia.objectindex.selections.Selection;
import com.lanronia.objectindex.selections.ServerIdentifierSelection;

import java.text.MessageFormat;
import java.util.Iterator;

/**
 * Converts a {@link com.lanronia.objectindex.selections.Selection selection
 * object} to a where clause phrase. A selection is an object tree made up of
 * {@link com.lanronia.objectindex.selections.CompositeSelection composite
 * selections} and restricting selections.
 * 
 */
public final class WhereClauseGenerator {

	/**
	 * Creates a where clause phrase corresponding to the specified selection or
	 * an empty string if the specified {@code selection} is {@code null}.
	 * 
	 * @param selection
	 *            - the selection for which to generate the clause
	 * @return the generated where clause or an empty string
	 */
	public static String generate(final Selection selection) {
		if (selection == null) {
			return ""; // select all
		}

		// The clause starts with " AND(" so it can be appended to a WHERE condition the caller
		// already has. A null selection yields "", which adds no restriction.
		final StringBuffer where = new StringBuffer(" AND("); //$NON-NLS-1$
		appendSelection(where, selection);
		where.append(")"); //$NON-NLS-1$
		return where.toString();
	}

	/**
	 * Creates a where clause phrase corresponding to the specified {@code
	 * selection}.
	 * 
	 * @param where
	 *            - a builder object for the where clause
	 * @param selection
	 *            - the selection for which to generate the clause
	 */
	private static void appendSelection(final StringBuffer where,
			final Selection selection) {
		// The first matching instanceof wins, so a type that is a subtype of two handled types
		// takes the earlier branch. Any other Selection type is rejected.
		if (selection instanceof ServerIdentifierSelection) {
			appendServerNameSelection(where,
					(ServerIdentifierSelection) selection);
		} else if (selection instanceof ObjectIdentifierSelection) {
			appendObjectIdentifierSelection(where,
					(ObjectIdentifierSelection) selection);
		} else if (selection instanceof ObjectTypeSetSelection) {
			appendObjectTypeSetSelection(where,
					(ObjectTypeSetSelection) selection);
		} else if (selection instanceof IntSetSelection) {
			appendIntSetSelection(where, (IntSetSelection) selection);
		} else if (selection instanceof CompositeSelection) {
			appendCompositeSelection(where, (CompositeSelection) selection);
		} else {
			throw new IllegalArgumentException(
					HSQLResources.ErrorUnknownSelection);
		}
	}

	/**
	 * Creates a where clause phrase corresponding to the specified {@code
	 * compositeSelection}.
	 * 
	 * @param where
	 *            - a builder object for the where clause
	 * @param compositeSelection
	 *            - the composite selection for which to generate the clause
	 */
	private static void appendCompositeSelection(final StringBuffer where,
			final CompositeSelection compositeSelection) {
		// An empty composite would produce "()", which is not valid SQL, so it is rejected before
		// anything is appended.
		final Iterator it = compositeSelection.iterator();
		if (!it.hasNext()) {
			throw new IllegalArgumentException(
					MessageFormat.format(HSQLResources.ErrorEmptySelection,
							CompositeSelection.class.getSimpleName()));
		}

		// NOT applies to the whole parenthesised group, not to each child.
		if (compositeSelection instanceof CompositeSelection.Not) {
			where.append(" NOT"); //$NON-NLS-1$
		}

		where.append('('); //$NON-NLS-1$
		appendSelection(where, (Selection) it.next());

		// Only And joins its children with AND. Every other composite, including Not, joins them
		// with OR, so Not(a, b) becomes " NOT(a OR b)".
		String operator = (compositeSelection instanceof CompositeSelection.And) ? " AND" //$NON-NLS-1$
				: " OR"; //$NON-NLS-1$
		while (it.hasNext()) {
			where.append(operator);
			appendSelection(where, (Selection) it.next());
		}

		where.append(')');
	}

	/**
	 * Creates a where clause phrase for source database/server selection.
	 * 
	 * @param where
	 *            - a builder object for the where clause
	 * @param serverIdentifierSelection
	 *            - a selection of database servers
	 */
	private static void appendServerNameSelection(final StringBuffer where,
			final ServerIdentifierSelection serverIdentifierSelection) {
		where.append(' ');
		// The alias is upper-cased here and compared with caseSensitive false, so the column is
		// wrapped in UPPER(...) as well.
		getStringComparison(where, "SERVER_NAME", serverIdentifierSelection //$NON-NLS-1$
				.getServerIdentifier().getAlias().toUpperCase(), false);
	}

	/**
	 * Creates a where clause phrase corresponding to the specified object and
	 * parent object identifiers.
	 * 
	 * @param where
	 *            - a builder object for the where clause
	 * @param intSetSelection
	 *            - a selection of object and parent object identifiers
	 */
	private static void appendIntSetSelection(final StringBuffer where,
			final IntSetSelection intSetSelection) {
		String column;
		// Only these two subtypes map to a column, and each column name carries its leading space.
		if (intSetSelection instanceof IdSetSelection) {
			column = " OBJ_ID"; //$NON-NLS-1$
		} else if (intSetSelection instanceof ParentIdSetSelection) {
			column = " OBJ_PARENT_ID"; //$NON-NLS-1$
		} else {
			throw new IllegalArgumentException(
					HSQLResources.ErrorInvalidSelection);
		}

		final Iterator<Integer> it = intSetSelection.iterator();
		// Empty sets are rejected because "IN()" is not valid SQL. One id gives " OBJ_ID=5"; ids 5
		// and 7 give " OBJ_ID IN(5,7)". Ids are plain ints and are appended unquoted.
		switch (intSetSelection.size()) {
		case 0:
			throw new IllegalArgumentException(
					MessageFormat.format(HSQLResources.ErrorEmptySelection,
							IntSetSelection.class.getSimpleName()));
		case 1:
			// Optimization
			where.append(column).append('=').append(it.next().intValue());
			break;
		default:
			where.append(column).append(" IN(").append( //$NON-NLS-1$
					it.next().intValue());
			while (it.hasNext()) {
				where.append(',').append(it.next().intValue());
			}
			where.append(')');
		}
	}

	/**
	 * Creates a where clause phrase corresponding to the specified {@code
	 * objectIdentifierSelection}.
	 * 
	 * @param where
	 *            - a builder object for the where clause
	 * @param objectIdentifierSelection
	 *            - a selection of object identifier properties
	 */
	private static void appendObjectIdentifierSelection(final StringBuffer where,
			final ObjectIdentifierSelection objectIdentifierSelection) {
		where.append('(');

		// getMatchAll decides whether every enabled property must match (AND) or any one of them
		// (OR).
		final String operator = objectIdentifierSelection.getMatchAll() ? " AND " : " OR "; //$NON-NLS-1$ //$NON-NLS-2$
		// Stays true until the first enabled property is written, so the operator goes only
		// between terms. If it is still true at the end, no property was enabled.
		boolean firstTime = true;

		if (objectIdentifierSelection.getUseName()) {
			if (firstTime) {
				firstTime = false;
			} else {
				where.append(operator);
			}
			getStringComparison(where, "OBJ_NAME", objectIdentifierSelection //$NON-NLS-1$
					.getName(), objectIdentifierSelection.getCaseSensitive());
		}

		if (objectIdentifierSelection.getUseSchema()) {
			if (firstTime) {
				firstTime = false;
			} else {
				where.append(operator);
			}
			getStringComparison(where, "OBJ_SCHEMA", objectIdentifierSelection //$NON-NLS-1$
					.getSchema(), objectIdentifierSelection.getCaseSensitive());
		}

		// POP_CATALOG_SCHEMA is matched against the catalog, or else the schema
		if (objectIdentifierSelection.getUseCatalog()) {
			if (firstTime) {
				firstTime = false;
			} else {
				where.append(operator);
			}
			// With useSchema set and useCatalog clear, the schema is compared twice: once against
			// OBJ_SCHEMA and once against POP_CATALOG_SCHEMA.
			getStringComparison(where, "POP_CATALOG_SCHEMA", objectIdentifierSelection //$NON-NLS-1$
					.getCatalog(), objectIdentifierSelection.getCaseSensitive());
		} else if (objectIdentifierSelection.getUseSchema()) {
			if (firstTime) {
				firstTime = false;
			} else {
				where.append(operator);
			}
			getStringComparison(where, "POP_CATALOG_SCHEMA", objectIdentifierSelection //$NON-NLS-1$
					.getSchema(), objectIdentifierSelection.getCaseSensitive());
		}

		if (objectIdentifierSelection.getUseSpecific()) {
			if (firstTime) {
				firstTime = false;
			} else {
				where.append(operator);
			}
			getStringComparison(where, "OBJ_SPECIFIC", objectIdentifierSelection //$NON-NLS-1$
					.getSpecific(), objectIdentifierSelection
					.getCaseSensitive());
		}

		if (objectIdentifierSelection.getUseVersion()) {
			if (firstTime) {
				firstTime = false;
			} else {
				where.append(operator);
			}
			getStringComparison(where, "OBJ_VERSION", objectIdentifierSelection //$NON-NLS-1$
					.getVersion(), objectIdentifierSelection
					.getCaseSensitive());
		}

		if (objectIdentifierSelection.getUseType()) {
			if (firstTime) {
				firstTime = false;
			} else {
				where.append(operator);
			}
			// The object type name is always compared case-sensitively, whatever getCaseSensitive
			// returns.
			getStringComparison(where, "POP_OBJECT_TYPE", objectIdentifierSelection //$NON-NLS-1$
					.getType().getName(), true);
		}

		// No enabled property would leave "()", so the selection is rejected instead.
		if (firstTime) {
			throw new IllegalArgumentException(
					MessageFormat
							.format(
									HSQLResources.ErrorEmptySelection,
									ObjectIdentifierSelection.class
											.getSimpleName()));
		}

		where.append(')');
	}

	/**
	 * Creates a where clause phrase corresponding to the specified object type
	 * identifiers.
	 * 
	 * @param where
	 *            - a builder object for the where clause
	 * @param objectTypeSetSelection
	 *            - a selection of object type identifiers
	 */
	private static void appendObjectTypeSetSelection(final StringBuffer where,
			final ObjectTypeSetSelection objectTypeSetSelection) {
		final Iterator<EnumObjectType> it = objectTypeSetSelection.iterator();
		// Same shape as the id sets: an empty set is rejected, one type gives "=", several give
		// "IN(...)". Each name goes through IndexUtil.toSQLString.
		switch (objectTypeSetSelection.size()) {
		case 0:
			throw new IllegalArgumentException(
					MessageFormat
							.format(
									HSQLResources.ErrorEmptySelection,
									ObjectTypeSetSelection.class
											.getSimpleName()));
		case 1:
			// Optimization
			where
					.append(" POP_OBJECT_TYPE=") //$NON-NLS-1$
					.append(
							IndexUtil.toSQLString(it.next().getName()));
			break;
		default:
			where
					.append(" POP_OBJECT_TYPE IN(") //$NON-NLS-1$
					.append(
							IndexUtil.toSQLString(it.next().getName()));
			while (it.hasNext()) {
				where
						.append(',')
						.append(
								IndexUtil.toSQLString(it.next().getName()));
			}
			where.append(')');
		}
	}

	/**
	 * Creates a where clause phrase for a text field comparison.
	 * 
	 * @param where
	 *            - the where clause
	 * @param column
	 *            - the column being compared
	 * @param value
	 *            - a value for which to search (may contain wildcards)
	 * @param caseSensitive
	 *            - whether the search is case sensitive
	 */
	private static void getStringComparison(final StringBuffer where,
			final String column, final String value,
			final boolean caseSensitive) {
		// A null value becomes IS NULL, and the case flag is ignored.
		if (value == null) {
			where.append(column).append(" IS NULL"); //$NON-NLS-1$
		} else {
			getCaseSensitive(where, column, caseSensitive);
			// A value with wildcards is compared with LIKE. The escape clause is appended only
			// when the value needs it.
			if (IndexUtil.containsWildcards(value)) {
				where.append(" LIKE "); //$NON-NLS-1$
				getCaseSensitive(where, IndexUtil.formatLikeString(value),
						caseSensitive);
				if (IndexUtil.containsOptionalEscape(value)) {
					IndexUtil.formatOptionalEscape(where);
				}
			} else {
				where.append(" = "); //$NON-NLS-1$
				getCaseSensitive(where, IndexUtil.toSQLString(value),
						caseSensitive);
			}
		}
	}

	/**
	 * Converts the {@code expression} to upper case if {@code caseSensitive} is
	 * {@code false}. Otherwise the {@code expression} is left unmodified.
	 * 
	 * @param where
	 *            - the where clause
	 * @param expression
	 *            - an SQL expression
	 * @param caseSensitive
	 *            - whether the search is case sensitive
	 */
	private static void getCaseSensitive(final StringBuffer where,
			final String expression, final boolean caseSensitive) {
		// An expression starting with a quote is treated as a literal and upper-cased in Java.
		// Anything else is treated as a column and wrapped in UPPER(), so with caseSensitive false
		// both sides compare in upper case.
		if (caseSensitive) {
			where.append(expression);
		} else if (expression.startsWith("'")) { //$NON-NLS-1$
			where.append(expression.toUpperCase());
		} else {
			where.append("UPPER(").append(expression).append(')');
		}
	}

	/**
	 * Disallow instantiation. Contains only static methods.
	 */
	private WhereClauseGenerator() {
		super();
	}
}
