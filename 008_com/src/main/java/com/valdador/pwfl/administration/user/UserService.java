package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.administration.user.exception.GroupAlreadyExistException;
import com.valdador.pwfl.administration.user.exception.GroupNotFoundException;
import com.valdador.pwfl.administration.user.exception.UserAlreadyExistException;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;

import java.util.List;

/**
 * Users are addressed by their unique user name or by their Long database ID, and groups by name
 * or ID. The joins varargs may be left empty.
 */
public interface UserService {

	/**
	 * The method creates a user.
	 * 
	 * @param user     user to be created.
	 * @param password unencrypted password.
	 * @throws UserAlreadyExistException thrown if user with key already exists.
	 * @throws GroupNotFoundException    thrown if the group to which the user to be
	 *                                   added is not found
	 */
	public void createUser(final User user, final String password)
			throws UserAlreadyExistException, GroupNotFoundException;

	/**
	 * The method creates a user.
	 * 
	 * @param user     user to be created.
	 * @param groupIds list of unique user's group IDs.
	 * @param roleIds  list of user's role IDs.
	 * @throws UserAlreadyExistException thrown if user with key already exists.
	 * @throws GroupNotFoundException    thrown if the group to which the user to be
	 *                                   added is not found
	 */
	public void createUser(final User user, final List<Long> groupIds, final List<Long> roleIds)
			throws UserAlreadyExistException, GroupNotFoundException;

	/**
	 * Deactivates user.
	 * 
	 * @param userName     unique user's key.
	 */
	public void deactivateUser(final String userName);

	/**
	 * Same as deactivateUser(String), but also passes a reason for the deactivation.
	 */
	public void deactivateUser(final String userName, String reason);

	/**
	 * Same as the reason variant, with an added logout flag passed to the implementation.
	 */
	public void deactivateUser(final String userName, String reason, boolean logout);

	/**
	 * Takes all deactivation details as one Deactivation object instead of separate arguments.
	 */
	public void deactivateUser(final Deactivation deactivation);

	/**
	 * Deletes user from the database
	 * 
	 * @param userName unique user's key.
	 * @throws UserNotFoundException thrown if user with key doesn't exists.
	 */
	public void deleteUser(final String userName) throws UserNotFoundException;

	/**
	 * The method updates a user.
	 * 
	 * @param user user to be updated.
	 * @throws UserNotFoundException thrown if user doesn't exist.
	 */
	public void updateUser(final User user) throws UserNotFoundException;

	/**
	 * Adds the user to groups
	 * 
	 * @param userName   unique user's key
	 * @param groupNames list of group names
	 * @throws UserNotFoundException  thrown if user doesn't exist.
	 * @throws GroupNotFoundException thrown if the group to which the user to be
	 *                                added is not found
	 */
	public void addUserToGroups(final String userName, final List<String> groupNames)
			throws UserNotFoundException, GroupNotFoundException;

	/**
	 * Adds the user to group
	 * 
	 * @param userName  unique user's key
	 * @param groupName unique group's key
	 * @throws UserNotFoundException  thrown if user doesn't exist.
	 * @throws GroupNotFoundException thrown if the group to which the user to be
	 *                                added is not found
	 */
	public void addUserToGroup(final String userName, final String groupName)
			throws UserNotFoundException, GroupNotFoundException;

	/**
	 * Detaches the user from group
	 * 
	 * @param userName  unique user's key
	 * @param groupName unique name's key
	 * @throws UserNotFoundException thrown if user doesn't exist
	 */
	public void removeUserFromGroup(final String userName, final String groupName) throws UserNotFoundException;

	/**
	 * Detaches the user from groups
	 * 
	 * @param userName   unique user's key
	 * @param groupNames list of unique group's names
	 * @throws UserNotFoundException thrown if user doesn't exist
	 */
	public void removeUserFromGroups(final String userName, final List<String> groupNames)
			throws UserNotFoundException;

	/**
	 * Bulk detaches users from group
	 * @param groupId unique group's key
	 * @param usersIds list of unique users keys
	 */
	public GroupUsersDetachResult detachUsersFromGroup(final Long groupId,  final List<Long> usersIds);

	/**
	 * Detaches all users from the group
	 * @param groupId unique group's key
	 */
	public GroupUsersDetachResult detachAllUsersFromGroup(final Long groupId);

	/**
	 * Activates the user
	 * 
	 * @param userName unique user's key.
	 */
	public void activateUser(final String userName);

	/**
	 * @return true if the account with username is active (not changing password)
	 */
	public boolean isActive(final String userName);

	/**
	 * Returns the user recognized by user name or e-mail address in SILD.
	 * 
	 * @param userName unique user's key
	 * @returns user recognized by user name or e-mail address
	 */
	public User getUser(final String userName, String... joins);

	/**
	 * Returns the user recognized by user id in SILD.
	 * 
	 * @param userId unique user's key
	 * @returns user recognized by user id
	 */
	public User getUser(final Long userId, String... joins);

	/**
	 * Variant of getUser(String, String...) with an incInactive flag, so the caller decides
	 * whether inactive accounts are included.
	 */
	public User getUser(final String userName, boolean incInactive, String... joins);

	/**
	 * Long-ID counterpart of the incInactive lookup above.
	 */
	public User getUser(final Long userId, boolean incInactive, String... joins);

	/**
	 * Changes user's password
	 * 
	 * @param userName unique user's key
	 * @param password new unencrypted password
	 * @throws UserNotFoundException thrown if user doesn't exist
	 */
	public void changeUserPassword(final String userName, final String password) throws UserNotFoundException;

	/**
	 * Returns the group recognized by id
	 * 
	 * @param groupId unique group's key
	 * @returns group recognized by group id
	 */

	public UserGroup getGroup(final Long groupId, String... joins);

	/**
	 * Returns group recognized by unique key, it could be group human readable id
	 * or group database representation
	 * 
	 * @returns group recognized by unique key
	 */
	public UserGroup getGroup(final String groupName, String... joins);

	/**
	 * Creates the group
	 * 
	 * @param group group to be created
	 * @throws GroupAlreadyExistException
	 */
	public void createGroup(final UserGroup group) throws GroupAlreadyExistException;

	/**
	 * Deletes group
	 * 
	 * @param groupName name of the group to be deleted
	 * @throws GroupNotFoundException
	 */
	public void deleteGroup(final String groupName) throws GroupNotFoundException;

	/**
	 * Updates the group
	 * 
	 * @param group to be updated
	 * @throws GroupNotFoundException
	 */
	public void updateGroup(final UserGroup group) throws GroupNotFoundException;

	/**
	 * createUser and changeUserPassword take unencrypted passwords; this hashes a plain password
	 * the same way callers need it.
	 */
	public String hashPassword(final String password);

}
