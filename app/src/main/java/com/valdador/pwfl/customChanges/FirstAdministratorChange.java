/*
 * Runs as a Liquibase custom change that creates an initial administrator account. It reads the
 * user name and password from the workflow engine's properties, skips with a warning when either
 * is blank, and does nothing when that user already exists, so running it again changes nothing.
 * Otherwise it creates the user with no groups or positions and only then grants the right. Setup,
 * file access and validation do nothing.
 */
package com.valdador.pwfl.customChanges;

import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.Collections;

import liquibase.change.custom.CustomTaskChange;
import liquibase.database.Database;
import liquibase.exception.CustomChangeException;
import liquibase.exception.ValidationErrors;
import liquibase.resource.ResourceAccessor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.Shark;

/**
 * The first administrator of a fresh database: the user the engine settings name
 * (DEFAULT_ADMINISTRATOR_USERNAME, with the password DEFAULT_ADMINISTRATOR_PASSWORD) is made with
 * the right to the whole system, unless a user of that name exists.
 */
@Slf4j
public class FirstAdministratorChange implements CustomTaskChange {

	@Override
	public void execute(Database database) throws CustomChangeException {
		String userName = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME");
		String password = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_PASSWORD");
		// isAnyBlank treats null as blank too, so a missing property skips the change with a
		// warning rather than failing the migration.
		if (StringUtils.isAnyBlank(userName, password)) {
			log.warn("No first administrator: DEFAULT_ADMINISTRATOR_USERNAME or DEFAULT_ADMINISTRATOR_PASSWORD is not set");
			return;
		}
		UserService userService = ServiceFactory.getUserService();
		// An existing user of that name is left as is, and no right is added to it.
		if (userService.getUser(userName, true) != null) {
			return;
		}
		try {
			userService.createUser(new User(userName, password), Collections.emptyList(), Collections.emptyList());
		} catch (Exception e) {
			// Any failure while creating the user becomes a CustomChangeException, which makes
			// Liquibase fail this change.
			throw new CustomChangeException("The first administrator " + userName + " could not be made", e);
		}
		// Runs only after createUser has returned, so the user exists when the right is added.
		Authorization.addRight("System", userName, false);
		log.info("Made the first administrator {}", userName);
	}

	@Override
	public String getConfirmationMessage() {
		return "First administrator made";
	}

	@Override
	public void setUp() {
	}

	@Override
	public void setFileOpener(ResourceAccessor resourceAccessor) {
	}

	@Override
	public ValidationErrors validate(Database database) {
		return new ValidationErrors();
	}
}
