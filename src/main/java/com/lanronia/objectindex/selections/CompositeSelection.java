package com.lanronia.objectindex.selections;

import com.lanronia.objectindex.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 *
 * This is the base class used to aggregate (potentially nested) selections
 * into a single selection<br>
 * It supports the notions of And, Or, and Not<br>
 */
public abstract class CompositeSelection extends Selection
{
	/**
	 * Children are kept in insertion order; duplicates are allowed because this is a List.
	 */
	private List<Selection> selections = new ArrayList<Selection>();

	/**
	 * Add a selection to this Composite
	 * @param selection A Selection
	 */
	public void add(Selection selection)
	{
		// Null is rejected before it reaches the list; the message text comes from the package
		// resource bundle.
		if (selection==null)
		{
			throw new NullPointerException(Messages.getString("CompositeSelection.0")); //$NON-NLS-1$
		}
		
		selections.add(selection);
	}
	
	/**
	 * Add a collection of selections
	 * @param ids A collection of Selections.
	 */
	public void add(Collection<Selection> ids)
	{
		// Each element goes through add(Selection), so the null check applies per element; a null
		// part-way through throws with the earlier elements already added.
		for (Object obj : ids)
		{
			// The raw Collection overload of or() reaches here too, so a non-Selection element
			// throws ClassCastException.
			Selection selection = (Selection)obj;
			add(selection);
		}
	}
	
	/**
	 * Gets the Selection list
	 * @return A List of Selection objects
	 */
	public List<Selection> getSelections()
	{
		// Returns the live list, not a copy; changes made through it affect this composite
		// directly.
		return selections;
	}
	
	/**
	 * @return The number of selections
	 */
	public int size()
	{
		return selections.size();
	}

	/**
	 * Gets an iterator to the selections
	 * @return An Iterator to the selections
	 */
	public Iterator<Selection> iterator()
	{
		return selections.iterator();
	}
	
	/**
	 * A convenience method used to create an AND selection
	 * @param selection1 A selection
	 * @param selection2 A second selection
	 * @return an And selection
	 */
	public static And and(Selection selection1, Selection selection2)
	{
		// Children are added in argument order; either argument being null throws
		// NullPointerException.
		And and = new And();
		and.add(selection1);
		and.add(selection2);
		
		return and;
	}

	/**
	 * A convenience method used to create an AND selection
	 * @param selections A list of selections to be aggregated, and'ed
	 * @return an And selection
	 */
	public static And and(Collection<Selection> selections)
	{
		And and = new And();
		and.add(selections);
		
		return and;
	}
	
	/**
	 * A convenience method used to create an OR selection
	 * @param selection1 A selection
	 * @param selection2 A second selection
	 * @return an Or selection
	 */
	public static Or or(Selection selection1, Selection selection2)
	{
		Or or = new Or();
		or.add(selection1);
		or.add(selection2);
		
		return or;
	}
	
	/**
	 * A convenience method used to create an OR selection
	 * @param selections A list of selections to be aggregated, or'ed
	 * @return an Or selection
	 */
	public static Or or(Collection selections)
	{
		Or or = new Or();
		or.add(selections);
		
		return or;
	}
	
	/**
	 * A convenience method used to create a Not selection
	 * @param selection A selection
	 * @return a Not selecion
	 */
	public static Not not(Selection selection)
	{
		// The single operand becomes the only child; the collection overload puts several children
		// under one Not.
		Not not = new Not();
		not.add(selection);
		
		return not;
	}
	
	/**
	 * A convenience method used to create a Not selection
	 * @param selections A collection of selections
	 * @return a Not selecion
	 */
	public static Not not(Collection<Selection> selections)
	{
		Not not = new Not();
		not.add(selections);
		
		return not;
	}

	/**
	 * A not Composite Selection
	 */
	public static class Not extends CompositeSelection
	{
		
	}
	/**
	 * An Or Composite Selection
	 */
	public static class Or extends CompositeSelection
	{
		
	}
	/**
	 * An And Composite Selection
	 */
	public static class And extends CompositeSelection
	{
		
	}
}
