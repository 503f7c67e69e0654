package com.valdador.pwfl.security.rights;

/**
 * Read-right checks on documents by user login; one overload also takes a path to check.
 */
public interface DocumentRightService {

	/**
	 * Checks whether the given {@code userLogin} user has rights to read the document with given {@code documentId}
	 * 
	 * @param userLogin
	 * @param documentId
	 * @return true if an user has rights
	 */
	boolean hasRightsToReadFile(String userLogin, Long documentId);
	
	/**
	 * Checks whether the given {@code userLogin} user has rights to read the document with given {@code documentId} for the given {@code path}
	 * 
	 * @param userLogin
	 * @param documentId
	 * @param path
	 * @return true if an user has rights
	 */
	boolean hasRightsToReadFile(String userLogin, Long documentId, String path);

}
