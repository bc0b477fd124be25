/*
 * Builds an id set from the records' ids while keeping the records themselves, in the given order,
 * behind a read-only view.
 */
package com.lanronia.objectindex.selections;

import com.lanronia.objectindex.ObjectIdentifierRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParentIdSetSelection extends IntSetSelection
{
	private List<ObjectIdentifierRecord> oidRecords = new ArrayList<ObjectIdentifierRecord>();

	public ParentIdSetSelection(List<ObjectIdentifierRecord> oidRecords)
	{
		// The field's initial list is replaced and filled element by element, so later changes to
		// the caller's list do not reach it.
		this.oidRecords = new ArrayList<ObjectIdentifierRecord>();
		for (ObjectIdentifierRecord record : oidRecords)
		{
			this.add(record.getId());
			this.oidRecords.add(record);
		}
	}

	public List<ObjectIdentifierRecord> getOidRecords()
	{
		return Collections.unmodifiableList(oidRecords);
	}
}
