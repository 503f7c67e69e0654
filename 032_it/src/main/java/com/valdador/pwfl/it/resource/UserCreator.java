package com.valdador.pwfl.it.resource;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;

/**
 * Only createUser(User, String) sets a password; the other overloads do not.
 */
public interface UserCreator extends ResourceManager {

	/**
	 * Create and reserve user for current testCase.
	 * 
	 */
	User createUser(String userName);

	/**
	 * Create and reserve user for current testCase.
	 * 
	 */
	User createUser(User user);

	/**
	 * Create and reserve user for current testCase. Same as
	 * {@link #createUser(User)} but additionaly sets password.
	 * 
	 */
	User createUser(User user, String password);

	/**
	 * Create and reserve group for current testCase.
	 * 
	 */
	UserGroup createGroup(String name);

}
