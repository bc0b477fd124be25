package com.lanronia.objectindex.framework;

import com.lanronia.objectindex.ObjectIndexException;
import com.lanronia.objectindex.engines.HSQLIndexEngine;

/**
 * Factory class used to create a new IndexEngine instance.
 *
 *
 */
public final class IndexEngineFactory {

    /**
     * Returns the created engine.
     */
    public static IndexEngine getEngine() throws ObjectIndexException {
        // Every call returns a new HSQL engine, whatever database type is wanted.
        return new HSQLIndexEngine();
    }

    /**
     * The type of database the engines of this factory use.
     */
    public static EnumIndexDatabaseType getEngineId() {
        return EnumIndexDatabaseType.HSQL;
    }

    // no instances allowed
    private IndexEngineFactory() {
    }

}
