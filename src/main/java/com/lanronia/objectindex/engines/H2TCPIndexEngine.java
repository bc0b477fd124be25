/*
 * Runs the H2 engine with only its URL templates swapped: the parent's connect and createDatabase
 * fill the overridden getConnectUrl and getNewConnectUrl templates with the database path, so
 * every URL adds AUTO_SERVER=TRUE.
 */
package com.lanronia.objectindex.engines;

import com.lanronia.objectindex.framework.IndexEngine;

public class H2TCPIndexEngine extends H2IndexEngine implements IndexEngine {

    private static final String BASE_CONNECT_URL = "jdbc:h2:{0};AUTO_SERVER=TRUE";
    private static final String CONNECT_URL = "jdbc:h2:{0};AUTO_SERVER=TRUE;ifexists=true";
    private static final String CONNECT_NEW_DATABASE_URL = "jdbc:h2:{0};AUTO_SERVER=TRUE;ifexists=false";
   
    public H2TCPIndexEngine() {
		
	}
    
    /**
     * With ifexists=true a missing database makes the connect fail, and the parent's
     * initializeDatabase then calls createDatabase, which uses getNewConnectUrl.
     */
    @Override
    protected String getConnectUrl() {
		return CONNECT_URL;
	}

	@Override
	protected String getNewConnectUrl() {
		return CONNECT_NEW_DATABASE_URL;
	}

}
