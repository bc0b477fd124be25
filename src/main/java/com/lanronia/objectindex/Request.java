/*
 * Describes a queued index request: its current status, the callback that receives its outcome,
 * and a way to block until it ends. The int constants are distinct single-bit values from 0x0002
 * to 0x0080, so several can be combined with bitwise OR and tested with AND. EnumRequestStatus
 * fixes the five lifecycle states with numeric values 1 to 5.
 */
package com.lanronia.objectindex;

import com.lanronia.dbconnection.utils.EnumTypeBase;

public interface Request {
	int INCLUDE_COLUMNS    = 0x0002;
	int INCLUDE_USES	   = 0x0004;
	int INCLUDE_USED_BY	   = 0x0008;
	int SELECT_DECLARATIONS= 0x0010;
	int SELECT_USED_BY	   = 0x0020;
	int SELECT_USES		   = 0x0040;
	int SELECT_ALL		   = 0x0080;

	EnumRequestStatus getStatus();
    RequestCallback getCallback();
    
    public void waitForTerminate() throws InterruptedException;

    /**
     * The private constructor limits the status set to these five constants; each display name is
     * looked up through Messages by key when the class loads.
     */
    final class EnumRequestStatus extends EnumTypeBase
    {
        public static final EnumRequestStatus QUEUED = new EnumRequestStatus( 1, Messages.getString("Request.0") ); //$NON-NLS-1$
        public static final EnumRequestStatus EXECUTING = new EnumRequestStatus( 2, Messages.getString("Request.1") ); //$NON-NLS-1$
        public static final EnumRequestStatus FINISHED = new EnumRequestStatus( 3, Messages.getString("Request.2") ); //$NON-NLS-1$
        public static final EnumRequestStatus CANCELLED = new EnumRequestStatus( 4, Messages.getString("Request.3") ); //$NON-NLS-1$
        public static final EnumRequestStatus ERROR = new EnumRequestStatus( 5, Messages.getString("Request.4") ); //$NON-NLS-1$
    
        private EnumRequestStatus( int val, String name ) 
        {
            super( val, name );
        }
    }
}
