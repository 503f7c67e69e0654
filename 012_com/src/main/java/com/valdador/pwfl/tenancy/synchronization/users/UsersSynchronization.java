/*
 * Creates users from the mapping and attaches them to groups and existing positions. A user not
 * found by name is created, reloaded with its groups, and then given the snapshot's fields,
 * password and active state. An existing user is not updated: it is only added to the listed
 * groups and positions on each run.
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

public class UsersSynchronization extends Synchronization<UserMapping>{

	@Autowired
	private UserService userService;
	
	@Autowired
	private StructureService structureService;
	
	public UsersSynchronization(UserMapping mapping) {
		super(mapping);
	}

	@Override
	protected void doSynchronize() throws Exception {
		for (UserSnapshot userSnapshot : mapping.getUsers()){
			//Create user if missing, then add groups and positions.
			User user = userService.getUser(userSnapshot.getUserName(), "groups");
			if (user == null){
				user = createUser(userSnapshot);
			}
			
			//Add user to groups
			for (String group : userSnapshot.getGroups()){
				// Every listed group is added, including the first one already passed to
				// createUser for a new user.
				userService.addUserToGroup(user.getUserName(), group);
			}
			
			//Add user to positions that exists
			for (String position : userSnapshot.getPositions()){
				Position pos = structureService.getPosition(position);
				// An unknown position symbol is skipped without logging.
				if (pos != null){
					structureService.addPositionToUser(user.getUserName(), pos.getId());
				}
			}
		}
	}
	
	/**
	 * The user's first group is passed to createUser; a snapshot with no groups creates the user
	 * without one.
	 */
	private User createUser(UserSnapshot userSnapshot) throws Exception{
		User user = userSnapshot.newUser();
		if (userSnapshot.getGroups().isEmpty()) {
			userService.createUser(user, Collections.<Long>emptyList(), Collections.<Long>emptyList());
		} else {
			userService.createUser(user, userSnapshot.getGroups().get(0));
		}
		// The user is reloaded by name with its groups, so the update works on the stored entity
		// instead of the snapshot's new object.
		user = userService.getUser(user.getUserName(), "groups");
		
		updateUser(user, userSnapshot);
		
		return user;
	}
	
	private void updateUser(User user, UserSnapshot userSnapshot) throws Exception {
		userSnapshot.updateUser(user);
		
		//Set password too
		setPassword(user, userSnapshot.getPassword());
		
		// The password has been written into the private field by reflection, so it is part of the
		// object passed to updateUser.
		userService.updateUser(user);
		
		// The stored flag is compared with the snapshot's, and only a difference calls
		// deactivateUser or activateUser.
		if (user.isActive() != userSnapshot.isActive()){
			if (!userSnapshot.isActive()){
				userService.deactivateUser(user.getUserName());
			} else {
				userService.activateUser(user.getUserName());
			}
		}
	}
	
	//This method is very dangerous and ugly 
	private void setPassword(User user, String password){
		try {
			// getDeclaredField looks only at the runtime class itself. A subclass without its own
			// password field therefore ends in the IllegalStateException below.
			Field passwordField = user.getClass().getDeclaredField("password");
			passwordField.setAccessible(true);
			passwordField.set(user, password);
		} catch (Exception e) {
			throw new IllegalStateException("Nie udało się zmienić hasła użytkownika");
		}
	}

}
