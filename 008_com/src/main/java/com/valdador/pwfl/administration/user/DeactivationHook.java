package com.valdador.pwfl.administration.user;

import java.util.List;
import java.util.Locale;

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

	/**
	 * Adds the further transfers the hook offers to the deactivation window's list.
	 */
	public void onWindowOpen(Locale locale, List<ExtraTransfer> extraTransfers);
}
