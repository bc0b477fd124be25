/*
 * Declares scope locking for requests, where a scope is a server, a catalog schema and a list of
 * object types. RequestScope holds one such scope and decides through isConflicting whether two
 * scopes overlap.
 */
package com.lanronia.objectindex.framework.requests;

import com.lanronia.dbconnection.ServerIdentifier;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.LinkedList;

public interface RequestManager {

    public void lockScope(RequestScope scope) throws InterruptedException;

    public void releaseScope(RequestScope scope);

    public static class RequestScope implements Cloneable {

    	private ServerIdentifier server;
		private String catalogSchema;
        private LinkedList objectTypes;

        public RequestScope(ServerIdentifier server, String catalogSchema, Collection objectTypes) {
        	
        	this.server = server;
            this.catalogSchema = catalogSchema;
            
            if(objectTypes != null)
                this.objectTypes = new LinkedList(objectTypes);
        }

        public Object clone() {

            // The server is cloned and the type list copied (the constructor copies it again); the
            // catalogSchema String is shared.
            return new RequestScope((ServerIdentifier) ((server != null) ? server.clone() : null),
            						catalogSchema,
            					  	(LinkedList) ((objectTypes != null) ? objectTypes.clone() : null));
        }
 
        /**
         * A null server on either side conflicts with everything, different servers never
         * conflict, schemas must match with null equal only to null, and a null type list overlaps
         * any list; otherwise scopes conflict when they share a type, e.g. [A, B] and [B, C] share
         * B and conflict.
         */
        public boolean isConflicting(RequestScope rs) {

            if((this.server == null) || (rs.server == null))
                return true;
            
            if(!this.server.equals(rs.server))
                return false;
            
            if(!((this.catalogSchema == null && rs.catalogSchema == null) ||
            	 (this.catalogSchema != null && this.catalogSchema.equals(rs.catalogSchema))))
                return false;

            if((this.objectTypes == null) || (rs.objectTypes == null))
                return true;

            // retainAll works on a copy so this scope's own type list is left intact.
            LinkedList objectTypes = (LinkedList) this.objectTypes.clone();
            
            objectTypes.retainAll(rs.objectTypes);
            
            return !objectTypes.isEmpty();
        }

        public String toString() {

            return MessageFormat.format("ServerIdentifier: [{0}]  CatalogSchema: [{1}]  Types: [{2}]",
            							new Object[]{ this.server, this.catalogSchema, this.objectTypes });
        }
    }
}
