package com.valdador.pwfl.workflow.activity.transfer.replacement.dto;

import com.valdador.pwfl.workflow.activity.transfer.replacement.domain.UserInfoType;

import lombok.Data;

/**
 * A user information type by its value, with its text for the user.
 */
@Data
public class UserInfoTypeDto {
	private final String value;
	private String text;

	public static UserInfoTypeDto from(UserInfoType type) {
		return new UserInfoTypeDto(type.getValue());
	}
}
