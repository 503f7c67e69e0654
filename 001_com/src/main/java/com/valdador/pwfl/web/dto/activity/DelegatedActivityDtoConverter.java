/*
 * Builds a DelegatedActivityDto from a DelegatedActivity entity. It turns both the requesting user
 * name and the delegated user name into user DTOs through UserService and UserDtoBuilder.
 */
package com.valdador.pwfl.web.dto.activity;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.form.dto.user.UserDto;
import com.valdador.pwfl.form.dto.user.builder.UserDtoBuilder;
import com.valdador.pwfl.workflow.activity.DelegatedActivity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DelegatedActivityDtoConverter {

	@Autowired
	private UserDtoBuilder userDtoBuilder;

	@Autowired
	private UserService userService;

	public DelegatedActivityDto convertToDto(DelegatedActivity delegatedActivity) {
		DelegatedActivityDto delegatedDto = new DelegatedActivityDto();
		delegatedDto.setId(delegatedActivity.getId());
		delegatedDto.setUser(createUserDto(delegatedActivity.getUserId()));
		delegatedDto.setDelegatedUser(createUserDto(delegatedActivity.getDelegatedUser()));
		delegatedDto.setActivityId(delegatedActivity.getActivityId());
		delegatedDto.setTransferType(delegatedActivity.getTransferType());

		return delegatedDto;
	}

	/**
	 * When UserService finds no user, this returns a DTO that carries only the user name. A
	 * delegation that involves an unknown account therefore still converts instead of failing.
	 */
	private UserDto createUserDto(String username) {
		User user = userService.getUser(username, false);
		if (user != null) {
			return userDtoBuilder.build(user);
		} else {
			UserDto userDto = new UserDto();
			userDto.setUserName(username);
			return userDto;
		}
	}

}
