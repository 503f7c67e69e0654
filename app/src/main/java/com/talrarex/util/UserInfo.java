package com.talrarex.util;

import lombok.Getter;
import lombok.Setter;

/**
 * One row of a users' list on the administration screens: the user's name, first and last name,
 * e-mail, whether the account is active, and a value the list carries along (e.g. the group the
 * list shows).
 */
@Getter
@Setter
public class UserInfo {

	private String m_sUserName;
	private String m_sUserFirstName;
	private String m_sUserLastName;
	private String m_sUserEmail;
	private boolean m_bUserActive;
	private String m_sSpecialValue;
}
