package com.lanronia.objectindex;

/**
 * Subclass of {@link ObjectIndexRuntimeException} that represents the 
 * exception thrown when the {@link ObjectIndex} is already initialized.
 */
public class AlreadyInitializedException extends ObjectIndexRuntimeException {

	/**
	 * Fixed so that serialized instances stay compatible when the class is recompiled.
	 */
	private static final long serialVersionUID = 7626101252814578321L;

	public AlreadyInitializedException() {
		// The message text is looked up in the Messages bundle by this key.
		super(Messages.getString("AlreadyInitializedException.0")); //$NON-NLS-1$
	}
}
