package com.valdador.pwfl.security.rights;

import com.valdador.pwfl.util.exception.ServiceException;

/**
 * Application-wide administrative check that may throw ServiceException rather than return a
 * result.
 */
public interface RightService {

	/**
	 * Checks whether the given {@code userLogin} user has rights administrative for all applications
	 * 
	 * @param userLogin
	 * @return true if an user has rights
	 * @throws ServiceException
	 */
	boolean hasFullAdminRights(String userLogin) throws ServiceException;
}
