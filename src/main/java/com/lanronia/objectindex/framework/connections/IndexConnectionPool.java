/*
 * Lends IndexConnection wrappers, creating new ones on demand up to seven. When seven are in use,
 * callers block until one is released; release returns it and wakes every waiter. All state is
 * guarded by the pool's monitor. An idle connection is checked with isOk before reuse, and a dead
 * one is closed and dropped. Once shutdown starts, acquire fails; shutdown waits for every
 * borrowed connection, then closes the idle ones.
 */
package com.lanronia.objectindex.framework.connections;

import com.lanronia.objectindex.ObjectIndexException;
import com.lanronia.objectindex.engines.HSQLResources;
import com.lanronia.objectindex.framework.AbstractIndexEngine;

import java.util.LinkedList;

public class IndexConnectionPool {

	private LinkedList<IndexConnection> available, inUse;	
	private int maxConnections;
	private AbstractIndexEngine index;
	private boolean shuttingDown;
	
	public IndexConnectionPool(AbstractIndexEngine index) {
		this.index = index;
		maxConnections = 7;
		available = new LinkedList<IndexConnection>();
		inUse = new LinkedList<IndexConnection>();
		shuttingDown = false;
	}

	public synchronized void shutdown() {
		// wait until all are available again
		shuttingDown = true;
		while(!inUse.isEmpty()) {
			try {
				// Woken by release's notifyAll; an interrupt is ignored and the loop waits again.
				wait();
			} catch (InterruptedException e) {}
		}
		
		while(!available.isEmpty()) {
			available.removeFirst().close();
		}
	}
	
	public synchronized IndexConnection acquire() throws ObjectIndexException {
		if(shuttingDown)
			throw new ObjectIndexException(HSQLResources.ErrorConnecting);
		
		IndexConnection conn = getAvailableConnection();
		while(conn == null) {
			// Example: with two dead idle connections dropped and four in use, 0 + 4 < 7, so a new
			// connection is created and then taken on the next pass.
			if(available.size() + inUse.size() < maxConnections) {
				createNewConnection();
			} else {
				try {
					wait();
				} catch (InterruptedException e) {
					throw new ObjectIndexException(HSQLResources.ErrorConnecting, e);
				}
			}
			conn = getAvailableConnection();
		}
		inUse.add(conn);
		return conn; 
	}
	
	public synchronized void release(IndexConnection conn) {
		// Only connections recorded as in use are taken back, so releasing an unknown or already
		// released one does nothing.
		if(inUse.remove(conn)) {
			available.add(conn);
			notifyAll();
		}
	}
	
	private IndexConnection getAvailableConnection() {
		IndexConnection ret = null;
		// Closing and dropping a dead connection also frees its place under maxConnections.
		while(!available.isEmpty() && ret == null) {
			ret = available.removeFirst();
			if(!ret.isOk()) {
				ret.close();
				ret = null;
			}
		}
		return ret;
	}
	
	private void createNewConnection() throws ObjectIndexException {
		available.add(new IndexConnection(index));
	}
	
}
