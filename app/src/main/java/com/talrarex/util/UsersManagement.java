package com.talrarex.util;

import com.valdador.pwfl.util.ServiceFactory;

/**
 * Users' settings the administration screens read.
 */
public class UsersManagement {

	/** The number of rows a page of a list holds for the user (the user's page size setting). */
	public static int getUserDefinedPageSize(String userName) {
		return ServiceFactory.getUserSettingsService().getUserPageSize(userName);
	}
}
