/*
 * Converts system messages between entity and DTO in both directions. The entity keeps a list of
 * groups, while the DTO keeps one group id as a string. toDto keeps only the list's first group.
 * toEntity loads that group again through UserService, and a blank id gives an empty list.
 */
package com.valdador.pwfl.web.support;

import com.valdador.pwfl.administration.systemMessage.SystemMessage;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.web.dto.administration.systemMessages.SystemMessageDto;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A system message and its DTO: the message's group is known in the DTO by its id, none meaning all
 * users.
 */
@Component
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class SystemMessageMapper {

	/**
	 * Used only by toEntity to turn the DTO's group id back into a UserGroup.
	 */
	private final UserService userService;

	public SystemMessageDto toDto(SystemMessage systemMessage) {
		SystemMessageDto dto = new SystemMessageDto();
		dto.setId(systemMessage.getId());
		dto.setMessage(systemMessage.getMessage());
		dto.setMessageType(systemMessage.getMessageType());
		dto.setStartDate(systemMessage.getStartDate());
		dto.setFinishDate(systemMessage.getFinishDate());
		dto.setEnabled(systemMessage.isEnabled());
		dto.setAfterLogin(systemMessage.isAfterLogin());
		// A null or empty group list leaves the DTO's group id null; with groups whose ids are 7
		// and 9, groupId becomes "7" and 9 is dropped.
		if (systemMessage.getGroups() != null && !systemMessage.getGroups().isEmpty()) {
			dto.setGroupId(String.valueOf(systemMessage.getGroups().get(0).getObjectId()));
		}
		return dto;
	}

	public SystemMessage toEntity(SystemMessageDto dto) {
		List<com.valdador.pwfl.administration.user.UserGroup> groups = new ArrayList<>();
		if (StringUtils.isNotBlank(dto.getGroupId())) {
			// The id is not trimmed, so " 7" passes the blank check but makes Long.valueOf throw
			// NumberFormatException, as "abc" does.
			groups.add(userService.getGroup(Long.valueOf(dto.getGroupId())));
		}
		// The groups list is always set: empty, never null, when no group id was given.
		return SystemMessage.builder()
				.id(dto.getId())
				.message(dto.getMessage())
				.messageType(dto.getMessageType())
				.startDate(dto.getStartDate())
				.finishDate(dto.getFinishDate())
				.groups(groups)
				.enabled(dto.isEnabled())
				.afterLogin(dto.isAfterLogin())
				.build();
	}
}
