/*
 * Runs a request as a Runnable and tracks its status from QUEUED through EXECUTING to one of
 * FINISHED, CANCELLED or ERROR. Each move out of QUEUED happens under this object's monitor, calls
 * the optional callback, then calls notifyAll so threads in waitForTerminate recheck the status.
 * Subclasses do the work in runImpl and call checkCancelRequested to abort with
 * RequestCancelledException, and any other throwable is logged through the index engine's log and
 * ends in ERROR.
 */
package com.lanronia.objectindex.framework.requests;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.objectindex.Request;
import com.lanronia.objectindex.RequestCallback;
import com.lanronia.objectindex.framework.IndexEngine;

import java.util.Collection;
import java.util.LinkedList;

public abstract class RequestImpl implements Request, Runnable {

    private RequestCallback callback;
    private EnumRequestStatus status;
    private IndexEngine index;
        
	protected ServerIdentifier serverIdentifier;
    protected String catalogSchema;
    /**
     * Copied into a new list so later changes to the caller's collection don't reach the request;
     * stays null when none is given.
     */
    protected LinkedList objectTypes;
    protected boolean cancelRequested;

    protected RequestImpl(IndexEngine index, ServerIdentifier svrId, String catalogSchema, Collection objectTypes, RequestCallback callback) {
        this.index = index;
        this.serverIdentifier = svrId;
        this.catalogSchema = catalogSchema;
        if(objectTypes != null)
            this.objectTypes = new LinkedList(objectTypes);
        this.callback = callback;
        this.status = EnumRequestStatus.QUEUED;
        this.cancelRequested = false;
    }

    /**
     * @return The status of the execution of this request.
     */
    public synchronized EnumRequestStatus getStatus() {
        return this.status;
    }
    
    public synchronized void waitForTerminate() throws InterruptedException {
    	// A loop rather than one wait, because notifyAll also fires on the move to EXECUTING and
    	// wait can return spuriously; wait releases the monitor so the running thread can change
    	// status.
    	while(!isTerminated())
    		this.wait();
    }
        
    public RequestCallback getCallback() {
    	return this.callback;
    }

    public void run() {

    	try{
	    	// The check and the move to EXECUTING share one lock, so a request already CANCELLED
	    	// is never begun.
	    	synchronized (this) {
	        	if(this.status == EnumRequestStatus.CANCELLED)
	                return;
	        	
				this.callOnBegin();
	    	}
	    	
	        // Runs outside the lock so getStatus and waitForTerminate callers are not blocked
	        // during the work.
	        this.runImpl();
	        
	        this.callOnEnd();
    	}
    	
    	catch(final RequestCancelledException e) {
			this.callOnCancel();
		}
		
		catch(final Throwable e) {
			this.callOnThrow(e);
		}
    }

    protected abstract void runImpl() throws Exception;

    protected void checkCancelRequested() throws RequestCancelledException {
        if(this.cancelRequested)
            throw new RequestCancelledException();
    }

    /**
     * Not synchronized itself; its only caller, waitForTerminate, already holds the monitor.
     */
    private boolean isTerminated() {

    	return ((this.status == EnumRequestStatus.FINISHED) ||
    			(this.status == EnumRequestStatus.CANCELLED) ||
    			(this.status == EnumRequestStatus.ERROR) );
    }

    private synchronized void callOnBegin() {
    	
        this.status = EnumRequestStatus.EXECUTING;

        if(this.callback != null)
            this.callback.onBegin(this);
        
        this.notifyAll();
    }

    private synchronized void callOnEnd() {

    	this.status = EnumRequestStatus.FINISHED;
    	
        if(this.callback != null)
            this.callback.onEnd(this);
        
        this.notifyAll();
    }

    private synchronized void callOnCancel() {
    	
        this.status = EnumRequestStatus.CANCELLED;
        
        if(this.callback != null)
            this.callback.onCancel(this);
        
        this.notifyAll();
    }

    private synchronized void callOnThrow(Throwable th) {
    	
        this.index.getLog().logThrowable(th);
    	this.status = EnumRequestStatus.ERROR;

        if(this.callback != null) {
        	// Callback errors are swallowed because this runs inside run's last catch block, where
        	// a new throwable would escape run and skip notifyAll.
        	try{
        		this.callback.onThrow(this, th);
        	}
        	catch(Throwable ex){
        		// protect ObjectIndex from a bad callback
        	}
        }
        
        this.notifyAll();
    }
}
