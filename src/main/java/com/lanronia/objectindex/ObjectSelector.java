package com.lanronia.objectindex;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.selections.Selection;

/**
 * Interface that represents the object selection facet. This is mostly used
 * to select objects by name.
 */
public interface ObjectSelector {

	/**
	 * Selects object information using the specified {@link Selection}; the
	 * results are sent to the {@link ObjectSelectorRequestCallback}.
	 * The <code>recursive</code> parameter is a boolean that indicates whether
	 * the method should recursively drill-down into containers. The 
	 * {@link Request} for the operation will be returned.
	 * 
	 * @param selection the {@link Selection} used to gather information from
	 *                  the object index 
	 * @param recursive a boolean indicating whether to select recursively 
	 *                  (all sub Objects will be obtained also)
	 * @param callback the object used to make a call-back into the call-site
	 */
	Request select(Selection selection, boolean recursive,
			 	   ObjectSelectorRequestCallback callback);

	/**
	 * Selects object information using the specified {@link Selection}; the
	 * results are sent to the {@link ObjectSelectorRequestCallback}.
	 * The <code>flags</code> parameter is a integer set that indicates what 
	 * information will be included during the operation. The possible values 
	 * are:<br>
	 * <ul>
	 * 	<li><code>{@link Request#INCLUDE_COLUMNS}</code>: the columns will be contained 
	 *     in the returned {@link ObjectIdentifierRecord}s.
	 *  <li><code>{@link Request#INCLUDE_USES}</code>: the uses will be contained in the 
	 *     returned {@link ObjectIdentifierRecord}s.
	 * 	<li><code>{@link Request#INCLUDE_USED_BY}</code>: the used by's will be contained 
	 * 	   in the returned {@link ObjectIdentifierRecord}s.
	 * 	<li><code>{@link Request#SELECT_DECLARATIONS}</code>: only selects the
	 * 	declarations contained within the selected object.
	 * 	<li><code>{@link Request#SELECT_USED_BY}</code>: only selects the objects
	 * 	that use the selected object and the information they contain
	 * 	depends on the flags specified.
	 * 	<li><code>{@link Request#SELECT_USES}</code>: only selects the objects
	 * 	that are used by the selected object and the information they
	 * 	contain depends on the flags specified.
	 * 	<li><code>{@link Request#SELECT_ALL}</code>: selects any object returned
	 * 	from the selection and you can tune the result using the flags.
	 * </ul>
	 * 
	 * @param selection the {@link Selection} that returns information from
	 *                  the object index
	 * @param flags a bit-field flag indicating what other information to 
	 *              get as a result of the selection
	 * @param callback the {@link ObjectSelectorRequestCallback} used for 
	 *                 making a call-back into the call-side.
	 */
	Request select(Selection selection, int flags,
			 	   ObjectSelectorRequestCallback callback);

	/**
	 * Returns the names of the schemas for the specified catalog and the
	 * specified {@link ServerIdentifier}; the results are sent to the 
	 * {@link ObjectSelectorRequestCallback}. The {@link Request} 
	 * for the operation will be returned.
	 * 
	 * @param serverID the {@link ServerIdentifier} whose catalog/schema 
	 *				   names will be returned
	 * @param catalogName the name of the catalog whose schema names will 
	 *                    be returned
	 * @param callback the {@link ObjectSelectorRequestCallback} used for 
	 *                 making a call-back into the call-side
	 */
	Request getSchemas(ServerIdentifier serverID, String catalogName,
			 		   ObjectSelectorRequestCallback callback);

	/**
	 * Returns the schema for the specified object; the 
	 * results are sent to the {@link ObjectSelectorRequestCallback}. The
	 * {@link Request} for the operation will be returned.
	 * 
	 * @param serverID the {@link ServerIdentifier} for the schema
	 * @param objectID the {@link ObjectIdentifier} whose schema will be
	 *                 returned
	 * @param callback the {@link ObjectSelectorRequestCallback} used for 
	 *                 making a call-back into the call-side
	 */
	Request getSchema(ServerIdentifier serverID, ObjectIdentifier objectID,
			 		  ObjectSelectorRequestCallback callback);

	/**
	 * Returns the names of the catalogs for the specified 
	 * {@link ServerIdentifier}; the results are sent to the 
	 * {@link ObjectSelectorRequestCallback}. The
	 * {@link Request} for the operation will be returned.
	 * 
	 * @param serverID the {@link ServerIdentifier} whose catalog names
	 * 				   will be returned
	 * @param callback the {@link ObjectSelectorRequestCallback} used for 
	 *                 making a call-back into the call-side
	 */
	Request getCatalogs(ServerIdentifier serverID,
			 		    ObjectSelectorRequestCallback callback);

	/**
	 * Shuts-down the {@link ObjectSelector}. This method is called by
	 * the framework whenever the index is disabled and should not
	 * normally be called directly.
	 */
	void shutdown();
	
	/**
	 * Resets the object selector.
	 */
	void reset();
}
