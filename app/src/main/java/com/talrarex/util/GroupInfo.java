package com.talrarex.util;

import lombok.Getter;
import lombok.Setter;

/**
 * One row of a groups' list on the administration screens: the group's name and description.
 */
@Getter
@Setter
public class GroupInfo {

	private String m_sGroupName;
	private String m_sGroupDescription;
}
