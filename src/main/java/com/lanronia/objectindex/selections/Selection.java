package com.lanronia.objectindex.selections;

/**
 * For the ObjectIndex, this is the abstract base class used by the {@link IndexEngine} to describe any 
 * ObjectTypeSetSelection statement, an IdSetSelection statement, a ObjectIdentifierSelection statement,
 * a composite statement, or others.
 */
public abstract class Selection {
}
