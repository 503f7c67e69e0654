/*
 * Copies users into DTOs one by one; the list form calls the single-user form for each element.
 */
package com.valdador.pwfl.form.dto.user.builder;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.form.dto.user.UserDto;
import com.valdador.pwfl.form.stereotype.Builder;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the login and the names of each user, in list order.
 */
@Builder("userDtoBuilder")
public class UserDtoBuilderImpl implements UserDtoBuilder {

	@Override
	public List<UserDto> build(List<User> users) {
		// The result is a new list of the same size as the input, so an empty input gives an empty
		// list.
		List<UserDto> dtos = new ArrayList<>();
		for (User user : users) {
			dtos.add(build(user));
		}
		return dtos;
	}

	@Override
	public UserDto build(User user) {
		// The DTO gets just these three values read from the user.
		UserDto dto = new UserDto();
		dto.setUserName(user.getUserName());
		dto.setFirstName(user.getFirstName());
		dto.setLastName(user.getLastName());
		return dto;
	}

}
