package com.lanronia.objectindex;

/**
 * Subclass of {@link ObjectIndexRuntimeException} that represents the exception
 * thrown when the {@link ObjectIndex} is not initialized.
 */
public class NotInitializedException extends ObjectIndexRuntimeException {

	/**
	 * Fixed so that serialized instances stay compatible when the class is recompiled.
	 */
	private static final long serialVersionUID = 2538302520432029861L;

	public NotInitializedException() {
		// The message text is looked up in the Messages bundle by this key.
		super(Messages.getString("NotInitializedException.0")); //$NON-NLS-1$
	}
}
