/*
 * Creates users and groups through UserService and records both for cleanup. Users created without
 * a group name go into TestGroup with password "pass"; TestGroup is created first if it does not
 * exist. Cleanup deactivates an active user before deleting it, and deletes groups by name.
 */
package com.valdador.pwfl.it.impl.resource;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.exception.GroupAlreadyExistException;
import com.valdador.pwfl.it.extension.remote.RemoteService;
import com.valdador.pwfl.it.resource.UserCreator;

import org.springframework.beans.factory.annotation.Autowired;

@RemoteService
public class UserCreatorImpl extends AbstractResourceCreator implements UserCreator {

	private final String DEFAULT_GROUP = "TestGroup";
	private final String DEFAULT_PASS = "pass";

	@Autowired
	private UserService userService;

	public UserCreatorImpl() {
		super(User.class, UserGroup.class);
	}

	@Override
	public User createUser(String userName) {
		User user = new User(userName, DEFAULT_PASS);
		return createUser(user);
	}

	@Override
	public User createUser(User user) {
		// When TestGroup is missing, it is created and recorded before the user. removeAll then
		// reaches the UserGroup entries before the User entries, so the group is deleted before
		// the user.
		createDefaultGroup();
		return createUser(user, DEFAULT_GROUP);
	}

	@Override
	public User createUser(User user, String groupName) {
		try {
			userService.createUser(user, groupName);
			resourceCreated(user);
			return user;
		} catch (Exception e) {
			// Any service failure is rethrown unchecked, so callers need no try block.
			throw new RuntimeException(e);
		}
	}

	private void createDefaultGroup() {
		UserGroup group = userService.getGroup(DEFAULT_GROUP);
		if (group == null) {
			createGroup(DEFAULT_GROUP);
		}
	}

	@Override
	public UserGroup createGroup(String name) {
		try {
			UserGroup group = new UserGroup(name);
			userService.createGroup(group);
			resourceCreated(group);
			return group;
		} catch (GroupAlreadyExistException e) {
			// An existing group of the same name makes this throw. createDefaultGroup avoids that
			// by checking first.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void deleteResource(Object resource) throws Exception {
		if (resource instanceof User) {
			// Reloads the user by name to read its current active state, so the recorded object's
			// state is not relied on.
			User user = userService.getUser(((User) resource).getUserName());
			if (user.isActive()) {
				userService.deactivateUser(user.getUserName());
			}
			userService.deleteUser(user.getUserName());
		} else if (resource instanceof UserGroup) {
			userService.deleteGroup(((UserGroup) resource).getName());
		}
	}
}
