/*
 * Holds one process-wide index engine and lazily builds a selector and a populator over it, all
 * kept in static fields guarded by the class lock. initialize must come first: it turns the
 * enabled flag on and configures the engine. While disabled, the selector and populator getters
 * create nothing and return whatever is held, null before first use or after disable, and the size
 * queries return 0. Asking for the selector also creates the populator, because the selector is
 * built over both. disable shuts all three down and clears them, so a later initialize starts from
 * scratch.
 */
package com.lanronia.objectindex;

import com.lanronia.objectindex.engines.ObjectSelectorImpl;
import com.lanronia.objectindex.framework.IndexEngine;
import com.lanronia.objectindex.framework.IndexEngineFactory;
import com.lanronia.objectindex.framework.IndexPopulatorImpl;

public final class ObjectIndex 
{    
    /**
     * Created by the factory on demand, either in initialize or in getIndexEngine.
     */
    private static IndexEngine engine;
    private static ObjectSelector selector;
    private static IndexPopulator populator;
    private static boolean isEnabled = false;
    
    private ObjectIndex() {}
    
    /**
     * The flag is set before the engine is fetched because getIndexEngine creates nothing while
     * disabled. If the factory or engine initialize throws, the index stays enabled.
     */
    public static synchronized void initialize( String location, int maxObjects, int maxResults, 
            boolean enableMeta, IndexedTypesEnum ... typesToIndex ) 
        throws ObjectIndexException
    {
        isEnabled = true;
        if ( engine == null )
        {
            engine = IndexEngineFactory.getEngine();
        }
        // Runs on every call, so a second initialize reconfigures the existing engine instead of
        // making a new one.
        engine.initialize( location, maxObjects, maxResults, enableMeta, typesToIndex );
    }
    
    public static synchronized ObjectSelector getObjectSelector()
    {
        if ( isEnabled )
        {   
            if ( selector == null )
            {
                if ( getIndexEngine() != null )
                {
                    // getIndexPopulator is called here, so the selector and later callers of
                    // getIndexPopulator share one populator.
                    selector = new ObjectSelectorImpl( getIndexEngine(), getIndexPopulator() );
                }
            }
        }
        return selector;
    }
    
    public static synchronized IndexPopulator getIndexPopulator()
    {
        if ( isEnabled )
        {   
            if ( populator == null )
            {
                if ( getIndexEngine() != null )
                {
                    populator = new IndexPopulatorImpl( getIndexEngine() );
                }
            }
        }
        return populator;
    }

    /**
     * Not synchronized itself, but every caller is, so the null check and assignment do not race.
     * A factory failure is printed and swallowed, leaving engine null, which the callers treat as
     * no engine.
     */
    private static IndexEngine getIndexEngine()
    {
        try 
        {
            if ( isEnabled )
            {
                if ( engine == null )
                {
                    engine = IndexEngineFactory.getEngine();
                }
            }
        } 
        catch ( ObjectIndexException e ) 
        {
            e.printStackTrace();
        }
        return engine;
    }

    public static synchronized void disable() 
    {
        if ( isEnabled )
        {
            // The engine, if one was obtained, is shut down first, then populator and selector; all
            // three are reset to null so a later initialize builds fresh ones.
            if ( engine != null )
            {
                engine.shutdown();
            }
            engine = null;
            if ( populator != null )
            {
                populator.shutdown();
                populator = null;
            }
            if ( selector != null )
            {
                selector.shutdown();
                selector = null;
            }
            isEnabled = false;
        }
    }
    
    public static synchronized boolean isEnabled()
    {
        return isEnabled;
    }

    public static synchronized int getIndexSize() 
    {
        // 0 when disabled or when no engine could be obtained; otherwise the engine's configured
        // maximum.
        return (isEnabled && getIndexEngine() != null) ? getIndexEngine().getMaxObjects() : 0;
    }
    
    public static synchronized int getResultSize() 
    {
        return (isEnabled && getIndexEngine() != null) ? getIndexEngine().getMaxResults() : 0;
    }
}
