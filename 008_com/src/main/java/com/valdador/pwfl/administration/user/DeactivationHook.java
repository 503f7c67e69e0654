package com.valdador.pwfl.administration.user;

/**
 * <note type="implement">
 *
 *         This interface is not intended to be implemented by clients.
 *         Implementors should extend {@link DeactivationHookAdapter} instead.
 *
 * </note>
 *
 */
public interface DeactivationHook {
	
	/**
	 * Receives the Deactivation built for the user being deactivated.
	 */
	public void userDeactivated(Deactivation deactivation);
}
