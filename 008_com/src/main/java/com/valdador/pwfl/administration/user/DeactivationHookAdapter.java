package com.valdador.pwfl.administration.user;

import org.springframework.core.Ordered;

public class DeactivationHookAdapter implements DeactivationHook, Ordered {
	
	/**
	 * Maximum order value, so adapters sort last among Ordered beans.
	 */
	public int getOrder() {
		return Integer.MAX_VALUE;
	}

	@Override
	public void userDeactivated(Deactivation deactivation) {
		
	}
}
