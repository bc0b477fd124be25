package com.lanronia.objectindex.selections;

import com.lanronia.objectindex.Request;

/**
 * 
 * The SelectRequest interface extends both {@link Runnable} and {@link Request} in order to provide additional functionality for {@link Request} objects
 * specifically designed for performing selects.
 *
 * @see Request
 * @see Runnable
 * @see com.lanronia.objectindex.engines.requests.SelectRequestImpl
 */
public interface SelectRequest extends Request, Runnable {

}
