// Stand-in for the host's library class of the same name (not served by any registry).
package com.lanronia.dbobject.core;

/**
 * A read that runs when executed and gives one object.
 */
public interface Executable
{
	Object execute();
}
