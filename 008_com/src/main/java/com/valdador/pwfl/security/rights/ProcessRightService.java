package com.valdador.pwfl.security.rights;

import com.valdador.pwfl.util.exception.ServiceException;

/**
 * Per-application rights on process instances. The create and delete checks name the application
 * by wfName and may throw ServiceException. The view check uses appTag and declares no checked
 * exception. hasRightsToDeleteAllProcessTypes covers every application at once.
 */
public interface ProcessRightService {

	/**
	 * Checks whether the given {@code userLogin} user has rights to delete an instance for the given {@code wfName} application
	 * 
	 * @param userLogin
	 * @param wfName
	 * @return true if an user has rights
	 * @throws ServiceException
	 */
	boolean hasRightsToDeleteProcess(String userLogin, String wfName) throws ServiceException;

	/**
	 * Checks whether the given {@code userLogin} user has rights to delete an instance for all applications
	 * 
	 * @param userLogin
	 * @return true if an user has rights
	 */
	boolean hasRightsToDeleteAllProcessTypes(String userLogin);

	/**
	 * Checks whether the given {@code userLogin} user has rights to create an instance for the given {@code wfName} application
	 * 
	 * @param userLogin
	 * @param wfName
	 * @return true if an user has rights
	 * @throws ServiceException
	 */
	boolean hasRightsToCreateProcess(String userLogin, String wfName) throws ServiceException;
	
	/**
	 * Checks whether the given {@code userLogin} user has rights to view an instance for the given {@code appTag} application
	 * 
	 * @param userLogin
	 * @param appTag
	 * @return true if an user has rights
	 */
	boolean hasRightsToViewProcess(String userLogin, String appTag);
}
