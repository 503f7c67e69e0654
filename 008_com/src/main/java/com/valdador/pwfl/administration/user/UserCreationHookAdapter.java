package com.valdador.pwfl.administration.user;

import org.springframework.core.Ordered;

/**
 * Simple adapter class for creating hooks for creating user. Default execution {@link #getOrder() order} is maximal
 * possible, what make sure that hook will be executed as last.
 *
 */
public abstract class UserCreationHookAdapter implements UserCreationHook, Ordered {

	@Override
	public void beforeUserCreation(User user) {
		// do nothing
	}

	@Override
	public void userCreated(User user) {
		// do nothing
	}

	@Override
	public int getOrder() {
		// Integer.MAX_VALUE places this hook last among Ordered hooks; override getOrder to run
		// earlier.
		return Integer.MAX_VALUE;
	}
}
