package com.valdador.pwfl.administration.user;

/**
 * User creation hook. All hooks have before and after method. Use before method
 * if you need to inject user property value. Use after method if you need to
 * perform some action after user is created.
 * 
 * <note type="implement">
 *
 *         This interface is not intended to be implemented by clients.
 *         Implementors should extend {@link UserCreationHookAdapter} instead.
 *
 * </note>
 *
 */
public interface UserCreationHook {

	/**
	 * Method run before creating a user.
	 */
	public void beforeUserCreation(User user);

	/**
	 * Method run after creating a user.
	 */
	public void userCreated(User user);
}
