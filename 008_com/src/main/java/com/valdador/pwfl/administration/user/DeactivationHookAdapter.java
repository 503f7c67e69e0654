/*
 * Supplies empty hook callbacks so subclasses override only what they need.
 */
package com.valdador.pwfl.administration.user;

import java.util.List;
import java.util.Locale;

import org.springframework.core.Ordered;

public class DeactivationHookAdapter implements DeactivationHook, Ordered {
	
	/**
	 * Integer.MAX_VALUE is the lowest Spring precedence, so this hook sorts after hooks with
	 * smaller order values.
	 */
	public int getOrder() {
		return Integer.MAX_VALUE;
	}

	@Override
	public void userDeactivated(Deactivation deactivation) {
		
	}

	/**
	 * Leaves extraTransfers untouched, adding no further transfers.
	 */
	@Override
	public void onWindowOpen(Locale locale, List<ExtraTransfer> extraTransfers) {
	}
}
