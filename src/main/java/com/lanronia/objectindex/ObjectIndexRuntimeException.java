/*
 * Unchecked counterpart of ObjectIndexException, with a message and an optional cause, for
 * failures that need not be declared.
 */
package com.lanronia.objectindex;

public class ObjectIndexRuntimeException extends RuntimeException 
{
    private static final long serialVersionUID = -6955643037340930882L;

    public ObjectIndexRuntimeException( String s ) 
    {
        super( s );
    }

    public ObjectIndexRuntimeException( String s, Throwable t ) 
    {
        super( s, t );
    }
}
