package com.valdador.pwfl.tenancy.synchronization.users;

import com.google.common.collect.Lists;
import com.valdador.pwfl.administration.user.User;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A user of the reference database with the names of its groups and positions; the password is
 * the one stored there.
 */
@Getter
@Setter
public class UserSnapshot {

	private String userName;

	private String password;

	private String firstName;

	private String lastName;

	private String email;

	private String number;

	private boolean active = true;

	private List<String> groups = Lists.newArrayList();

	private List<String> positions = Lists.newArrayList();

	public User newUser() {
		User user = new User(userName, password);
		updateUser(user);
		return user;
	}

	public void updateUser(User user) {
		user.setFirstName(firstName);
		user.setLastName(lastName);
		user.setEmail(email);
		user.setNumber(number);
	}
}
