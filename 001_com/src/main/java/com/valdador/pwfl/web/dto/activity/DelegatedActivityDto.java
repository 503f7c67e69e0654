/*
 * Describes one delegation of an activity from a user to a delegated user, with its transfer type;
 * instances sort in ascending id order.
 */
package com.valdador.pwfl.web.dto.activity;

import com.valdador.pwfl.form.dto.user.UserDto;
import com.valdador.pwfl.workflow.assignment.TransferType;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DelegatedActivityDto implements Comparable<DelegatedActivityDto>{
	
	private Long id;
	private UserDto user;
	private String activityId;
	private UserDto delegatedUser;
	private TransferType transferType;
	
	/**
	 * Both ids must be non-null, or the comparison throws a NullPointerException.
	 */
	public int compareTo(DelegatedActivityDto dto) {
		return id.compareTo(dto.id);
	}
}
