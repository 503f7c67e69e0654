/*
 * Declares conversion of User objects into UserDto objects, singly or as a list.
 */
package com.valdador.pwfl.form.dto.user.builder;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.form.dto.user.UserDto;

import java.util.List;

public interface UserDtoBuilder {
	
	List<UserDto> build(List<User> users);
	
	UserDto build(User user);

}
