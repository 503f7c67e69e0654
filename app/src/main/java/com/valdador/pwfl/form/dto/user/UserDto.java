package com.valdador.pwfl.form.dto.user;

import lombok.Getter;
import lombok.Setter;

/**
 * A user as the user table of a form lists it: login, first and last name.
 */
@Getter
@Setter
public class UserDto {

	private String userName;
	private String firstName;
	private String lastName;

}
