package com.valdador.pwfl.client.userfinder;

import com.valdador.pwfl.administration.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The users a finder finds as a list of the program's variables: their logins joined by ";".
 */
public class ClientMPMFormatUserFinder {

	private final ClientUserFinder finder;

	public ClientMPMFormatUserFinder(ClientUserFinder finder) {
		this.finder = finder;
	}

	public String getMPMFormat() {
		List<String> logins = new ArrayList<String>();
		for (User user : finder.getFindUsers()) {
			logins.add(user.getUserName());
		}
		return String.join(";", logins);
	}
}
