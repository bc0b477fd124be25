/*
 * Gathers the outcome of one object-selector request so another thread can block until it arrives.
 * onSelect stores the records; onSelect, onEnd and onCancel each mark the results ready and wake
 * waiters, all under this object's monitor. onThrow only records the error and wakes no one.
 * getSearchRecords can wait once for readiness, and reset clears all state so the instance can
 * serve another request.
 */
package com.lanronia.objectindex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class SimpleObjectSelectorRequestCallback implements ObjectSelectorRequestCallback
{
    /**
     * Starts as an empty immutable list, so a caller gets an empty collection before any onSelect.
     */
    private Collection<ObjectIdentifierRecord> fSearchResults = Collections.emptyList();
    private Collection<Throwable> fThrowables = new ArrayList<Throwable>();
    private boolean fResultsReady = false;

    @Override
    public void onSelect( Request request, Collection<ObjectIdentifierRecord> oidRecords )
    {
        synchronized (this)
        {
            fResultsReady = true;
            fSearchResults = oidRecords;
            this.notifyAll();
        }
    }

    @Override
    public void onBegin( Request request )
    {   
    }

    @Override
    public void onEnd( Request request )
    {        
        synchronized (this)
        {
            fResultsReady = true;
            this.notifyAll();
        }
    }

    @Override
    public void onCancel( Request request )
    {
        synchronized (this)
        {
            fResultsReady = true;
            this.notifyAll();
        }
    }

    @Override
    public void onThrow( Request request, Throwable e )
    {
        synchronized (this)
        {
            // Errors are only collected here; the ready flag is not set, so a waiter keeps waiting
            // until onEnd, onCancel or its timeout.
            fThrowables.add( e );
        }
    }

    public Collection<ObjectIdentifierRecord> getSearchRecords( boolean waitForResults, long waitTimeOut )
    {
        synchronized (this)
        {
            // Waits once, for at most waitTimeOut ms; 0 waits until notified. An interrupt or
            // timeout returns whatever results are held, possibly empty; an interrupt stays set on
            // the thread.
            if ( waitForResults && !fResultsReady )
            {
                try
                {
                    this.wait( waitTimeOut );
                }
                catch ( InterruptedException ignore )
                {
                    Thread.currentThread().interrupt();
                }
            }
            return fSearchResults;
        }
    }
    
    public Collection<ObjectIdentifierRecord> getSearchRecords()
    {
        // Does not wait; returns whatever records are held right now.
        return getSearchRecords(false, 0);
    }
    
    public Collection<Throwable> getErrors()
    {
        // Returns the live list, not a copy; reset clears it in place.
        return fThrowables;
    }

    public void reset()
    {
        synchronized (this)
        {
            // Restores the starting state so the next request's onSelect or onEnd is needed before
            // a waiter stops waiting.
            fSearchResults = Collections.emptyList();
            fThrowables.clear();
            fResultsReady = false;
        }
    }
}
