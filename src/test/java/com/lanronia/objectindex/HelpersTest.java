/*
 * Calls the static helpers the selects rest on directly, with identifiers from the shared factory
 * and no running index. The cases cover how a name pattern becomes a LIKE condition, how
 * SelectionUtil expands identifiers over types, picks catalog or schema per server and builds
 * parent filters, and how RemoteObjectsCacheUtil writes and reads database-link names.
 */
package com.lanronia.objectindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanronia.dbobject.facilities.objectpopulation.framework.filters.Filter;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.engines.WhereClauseGenerator;
import com.lanronia.objectindex.framework.ObjectIdentifierRecordImpl;
import com.lanronia.objectindex.selections.CompositeSelection;
import com.lanronia.objectindex.selections.ObjectIdentifierSelection;
import com.lanronia.objectindex.selections.ObjectTypeSetSelection;
import com.lanronia.objectindex.selections.ParentIdSetSelection;
import com.lanronia.objectindex.selections.Selection;
import com.lanronia.objectindex.selections.ServerIdentifierSelection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The rules the selects rest on: escapes in the generated conditions, SelectionUtil's expansion and
 * catalog/schema split, and the database-link names of RemoteObjectsCacheUtil.
 */
public class HelpersTest
{
	private static final GenericFactory F = GenericFactory.eINSTANCE;

	@Test
	public void likePatternsEscapeTheirOwnWildcards()
	{
		// A literal %, _ or = is prefixed with = and an ESCAPE clause is added, while * becomes %,
		// so a%b_c=d* gives a=%b=_c==d%.
		assertEquals(" AND((OBJ_NAME LIKE 'a=%b=_c==d%' ESCAPE '='))", WhereClauseGenerator.generate(named("a%b_c=d*")));
		// A backslash keeps * literal, and with nothing escaped no ESCAPE clause is written: x\*y*
		// gives x*y%.
		assertEquals(" AND((OBJ_NAME LIKE 'x*y%'))", WhereClauseGenerator.generate(named("x\\*y*")));
		// The quote is doubled for SQL, an escaped backslash stays one backslash and ? becomes _,
		// so o'k\\? gives o''k\_.
		assertEquals(" AND((OBJ_NAME LIKE 'o''k\\_'))", WhereClauseGenerator.generate(named("o'k\\\\?")));
		ObjectIdentifierSelection upper = named("ab?");
		// Case-insensitive matching wraps the column in UPPER and upper-cases the pattern.
		upper.setCaseSensitive(false);
		assertEquals(" AND((UPPER(OBJ_NAME) LIKE 'AB_'))", WhereClauseGenerator.generate(upper));
	}

	@Test
	public void identifiersAreExpandedPerTypeWithTablesFirst()
	{
		ObjectIdentifierSelection untyped = named("orders");
		ObjectIdentifierSelection typed = new ObjectIdentifierSelection(F.createObjectIdentifier(EnumObjectType.INDEX, "ix", null, null));
		Selection s = CompositeSelection.and(Arrays.<Selection>asList(
				new ObjectTypeSetSelection(Arrays.asList(EnumObjectType.VIEW, EnumObjectType.TABLE, EnumObjectType.FUNCTION)), untyped, typed));
		List<EnumObjectType> types = new ArrayList<EnumObjectType>();
		for (ObjectIdentifier oid : SelectionUtil.getObjectIdentifiers(s))
			types.add(oid.getType_());
		// The typed INDEX identifier comes first; the untyped one is repeated for each type of the
		// type set, with TABLE moved ahead of VIEW and FUNCTION, which keep their given order.
		assertEquals(Arrays.asList(EnumObjectType.INDEX, EnumObjectType.TABLE, EnumObjectType.VIEW, EnumObjectType.FUNCTION), types);
		// A wildcard in a name means the identifiers are not fully named.
		assertFalse(SelectionUtil.isFullyNamedObjectIdentifiers(SelectionUtil.getObjectIdentifiers(
				CompositeSelection.and(named("ord*"), typed))));
	}

	@Test
	public void catalogOrSchemaByServerType()
	{
		ObjectIdentifier table = F.createObjectIdentifier(EnumObjectType.TABLE, "t", "s", "c");
		// MariaDB answers with the catalog, PostgreSQL with the schema.
		assertEquals("c", SelectionUtil.getCatalogSchema(TestServers.mariadb(), table));
		assertEquals("s", SelectionUtil.getCatalogSchema(TestServers.postgres(), table));
		// A database on MariaDB or a schema on PostgreSQL is itself the container and gets null.
		assertNull(SelectionUtil.getCatalogSchema(TestServers.mariadb(), F.createObjectIdentifier(EnumObjectType.DATABASE, "c", null, null)));
		assertNull(SelectionUtil.getCatalogSchema(TestServers.postgres(), F.createObjectIdentifier(EnumObjectType.SCHEMA, "s", null, null)));

		ObjectIdentifierRecord parent = new ObjectIdentifierRecordImpl(7, table, "PG-TEST");
		Selection s = CompositeSelection.and(new ServerIdentifierSelection(TestServers.mariadb(), false),
				new ParentIdSetSelection(Collections.singletonList(parent)));
		// One filter list is built per requested type; each template takes catalog c, no schema,
		// and the parent record's table t as parent.
		Map<EnumObjectType, List<Filter>> filters = SelectionUtil.getParentFilters(TestServers.mariadb(), "c",
				Arrays.asList(EnumObjectType.INDEX, EnumObjectType.FOREIGNKEY), Collections.<ObjectIdentifier>emptyList(), s);
		ObjectIdentifier template = filters.get(EnumObjectType.FOREIGNKEY).get(0).getTemplate();
		assertEquals("c", template.getCatalog());
		assertNull(template.getSchema());
		assertEquals("t", template.getParent().getName());
		assertEquals(2, filters.size());
	}

	@Test
	public void databaseLinkNames()
	{
		ObjectIdentifier remote = F.createObjectIdentifier(EnumObjectType.TABLE, "EMP", RemoteObjectsCacheUtil.getSchemaNameForDBLink("LNK"), null);
		assertTrue(RemoteObjectsCacheUtil.isRemoteObject(remote));
		assertFalse(RemoteObjectsCacheUtil.isDBLinkSchema("#@#"));
		// Name and link are joined with @; reading back from a qualified link name keeps only the
		// part between the schema and @.
		assertEquals("EMP@LNK", RemoteObjectsCacheUtil.getFullNameFromIdentifier(remote));
		assertEquals("EMP", RemoteObjectsCacheUtil.getObjectNameFromDBLink("SCOTT.EMP@LNK.WORLD"));
		assertEquals(remote, RemoteObjectsCacheUtil.createObjectRoot(remote).getObjectIdentifier());
	}

	private static ObjectIdentifierSelection named(String name)
	{
		return new ObjectIdentifierSelection(F.createObjectIdentifier(null, name, null, null));
	}
}
