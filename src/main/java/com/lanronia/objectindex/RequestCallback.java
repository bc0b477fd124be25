package com.lanronia.objectindex;

/**
 * Interface that represents a callback that can be made to perform work
 * in the operation lifecycle of the {@link ObjectSelector}.
 */
public interface RequestCallback {

	/**
	 * Called by the system prior to the processing of the request.
	 * 
	 * @param request the {@link Request} object whose lifecycle this
	 *                {@link RequestCallback} object is associated with
	 */
	void onBegin(Request request);
	
	/**
	 * Called by the system at the end of the processing of the request.
	 * 
	 * @param request the {@link Request} object whose lifecycle this
	 *                {@link RequestCallback} object is associated with
	 */
	void onEnd(Request request);
	
	/**
	 * Called by the system whenever the request is cancelled.
	 * 
	 * @param request the {@link Request} object whose lifecycle this
	 *                {@link RequestCallback} object is associated with
	 */
	void onCancel(Request request);
	
	/**
	 * Called by the system whenever a Throwable is thrown during the
	 * processing of the request.
	 *
	 * @param request the {@link Request} object whose lifecycle this
	 *                {@link RequestCallback} object is associated with
	 * @param t the Throwable that was thrown 
	 */
	void onThrow(Request request, Throwable t);
}
