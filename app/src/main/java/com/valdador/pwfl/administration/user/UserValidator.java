package com.valdador.pwfl.administration.user;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * The rules for the data of a user account.
 */
public final class UserValidator {

	/** A user name: no blanks and none of / \ ' " & % # + ; the domain is put before it with "/". */
	private static final Pattern USER_NAME = Pattern.compile("[^/\\\\'\"&%#+\\s]+");
	private static final Pattern PERSON_NAME = Pattern.compile("[^'\"&%#\\\\+<>]*");
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	private UserValidator() {
	}

	public static boolean isUserNameValid(String userName) {
		return userName != null && USER_NAME.matcher(userName).matches();
	}

	/** An empty address is valid: a user need not have one. */
	public static boolean isEmailValid(String email) {
		return StringUtils.isEmpty(email) || EMAIL.matcher(email).matches();
	}

	public static boolean isUserFirstNameValid(String firstName) {
		return firstName == null || PERSON_NAME.matcher(firstName).matches();
	}

	public static boolean isUserLastNameValid(String lastName) {
		return lastName == null || PERSON_NAME.matcher(lastName).matches();
	}

	public static boolean doesUserExists(User user) {
		return user != null;
	}
}
