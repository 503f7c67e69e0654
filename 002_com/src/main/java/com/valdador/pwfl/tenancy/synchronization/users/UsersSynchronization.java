/*
 * Applies a batch of user snapshots. Each named user is looked up with its groups loaded and
 * created from the snapshot if absent. The user is then added to every listed group and to each
 * listed position that can be found. Only newly created users get their attributes, password and
 * active flag copied from the snapshot; existing users keep theirs. The constructor switches off
 * the Hibernate-transaction start for this run.
 */
package com.valdador.pwfl.tenancy.synchronization.users;

import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.tenancy.synchronization.Synchronization;

import java.lang.reflect.Field;
import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;

public class UsersSynchronization extends Synchronization<UserMapping> {

	@Autowired
	private UserService userService;

	@Autowired
	private StructureService structureService;

	public UsersSynchronization(UserMapping mapping) {
		super(mapping);
		setStartHibernateTransaction(false);
	}

	@Override
	protected void doSynchronize() throws Exception {
		for (UserSnapshot userSnapshot : mapping.getUsers()) {
			// Loads the user with its "groups" association; null means the user does not exist
			// yet.
			User user = userService.getUser(userSnapshot.getUserName(), "groups");
			if (user == null) {
				user = createUser(userSnapshot);
			}
			// Groups are added again even for a new user that createUser already placed in its
			// first group.
			for (String group : userSnapshot.getGroups()) {
				userService.addUserToGroup(user.getUserName(), group);
			}
			for (String position : userSnapshot.getPositions()) {
				Position pos = structureService.getPosition(position);
				// Positions the structure service does not know are skipped without failing the
				// batch.
				if (pos != null) {
					structureService.addPositionToUser(user.getUserName(), pos.getId());
				}
			}
		}
	}

	private User createUser(UserSnapshot userSnapshot) throws Exception {
		User user = userSnapshot.newUser();
		// With no groups, the user is created with empty id lists. Otherwise it is created in the
		// first listed group only, and doSynchronize adds the rest.
		if (userSnapshot.getGroups().isEmpty()) {
			userService.createUser(user, Collections.<Long>emptyList(), Collections.<Long>emptyList());
		} else {
			userService.createUser(user, userSnapshot.getGroups().get(0));
		}
		// Re-read after creation, with groups, so the update below and the returned user work on
		// the stored record.
		user = userService.getUser(user.getUserName(), "groups");
		updateUser(user, userSnapshot);
		return user;
	}

	private void updateUser(User user, UserSnapshot userSnapshot) throws Exception {
		userSnapshot.updateUser(user);
		setPassword(user, userSnapshot.getPassword());
		userService.updateUser(user);
		// Activation changes only when the stored flag differs from the snapshot, and goes through
		// the dedicated service calls rather than updateUser.
		if (user.isActive() != userSnapshot.isActive()) {
			if (!userSnapshot.isActive()) {
				userService.deactivateUser(user.getUserName());
			} else {
				userService.activateUser(user.getUserName());
			}
		}
	}

	// The password field has no public setter, so it is written via reflection
	private void setPassword(User user, String password) {
		try {
			// getDeclaredField looks only at the runtime class itself, so a User subclass without
			// its own password field ends up in the catch below.
			Field pass = user.getClass().getDeclaredField("password");
			pass.setAccessible(true);
			pass.set(user, password);
		} catch (Exception e) {
			throw new IllegalStateException("Nie udało się zmienić hasła użytkownika");
		}
	}
}
