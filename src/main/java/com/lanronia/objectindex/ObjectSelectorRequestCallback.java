package com.lanronia.objectindex;

import java.util.Collection;

/**
 * Interface that represents the {@link RequestCallback} for operations on the
 * {@link ObjectSelector}.
 */
public interface ObjectSelectorRequestCallback extends RequestCallback {

	/**
	 * Called when a selection is performed.
	 *
	 * @param request the {@link Request} that performed the selection
	 * @param records the object records selected
	 */
	void onSelect(Request request, Collection<ObjectIdentifierRecord> records);
}
