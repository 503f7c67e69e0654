/*
 * Supplies the list of users that a data chooser shows.
 */
package com.valdador.pwfl.client.userfinder;

import com.valdador.pwfl.administration.user.User;

import java.util.List;

public interface ClientUserFinder {
	public List<User> getFindUsers();
}
