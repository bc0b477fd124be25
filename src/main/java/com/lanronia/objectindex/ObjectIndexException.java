/*
 * Checked exception for index failures, such as those initialize declares, with a message and an
 * optional cause.
 */
package com.lanronia.objectindex;

public class ObjectIndexException extends Exception 
{
    private static final long serialVersionUID = 8952680425656268911L;

    public ObjectIndexException( String s ) 
    {
        super( s );
    }

    public ObjectIndexException( String s, Throwable t ) 
    {
        super( s, t );
    }
}
