/*
 * Maps each index database type to its resources file name, fixed per constant; H2 and H2TCP share
 * one name.
 */
package com.lanronia.objectindex.framework;

public enum EnumIndexDatabaseType {
	DERBY("DerbyResources"), //$NON-NLS-1$
    BLACKFISH("BlackfishResources"), //$NON-NLS-1$
    HSQL("HSQLResources"), //$NON-NLS-1$
    H2("H2Resources"), //$NON-NLS-1$
    H2TCP("H2Resources"), //$NON-NLS-1$
    SQLITE("SqliteResources"); //$NON-NLS-1$
	
	private String resourcesFileName;
	
	EnumIndexDatabaseType(String resourcesFileName) {
		this.resourcesFileName = resourcesFileName;
	}
	
	public String getResourcesFileName () {
		return resourcesFileName;
	}
}
