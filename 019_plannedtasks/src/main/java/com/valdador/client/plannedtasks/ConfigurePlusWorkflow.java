/*
 * Scheduled task that adds a user named administrator to the SharkGroup group, with the password
 * taken from the Shark engine property CONFIGURE_ADMINISTRATOR_PASSWORD, and then sets that
 * group's name and description to Administratorzy. Both steps share one try block, so if creating
 * the user fails, the group update is skipped and only the error is logged.
 */
package com.valdador.client.plannedtasks;

import com.talrarex.util.scheduledTasks.AbstractAdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.AdvancedTask;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.util.ServiceFactory;

import org.enhydra.shark.Shark;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tworzy uzytkownika administrator z hasłem z ustawienia CONFIGURE_ADMINISTRATOR_PASSWORD (domyślnie administrator).
 */
public class ConfigurePlusWorkflow extends AbstractAdvancedTask{
	private static final Logger log = LoggerFactory.getLogger(ConfigurePlusWorkflow.class);
	UserService userService = ServiceFactory.getUserService();

	@AdvancedTask(description = "Dodaje uzytkownika administrator z hasłem administrator")
	public void configureSytem() {
		try {
			// Properties.getProperty yields null when the property is not set, and that null goes
			// straight into the User constructor.
			User admin = new User("administrator", Shark.getInstance().getProperties().getProperty("CONFIGURE_ADMINISTRATOR_PASSWORD"));
			admin.setEmail("admin@company.example");
			admin.setFirstName("Administartor");
			admin.setLastName("Systemu");
			userService.createUser(admin, "SharkGroup");
			log.debug("W systemie dodano nowego uzytkownika - administrator");
			
			UserGroup ug = new UserGroup("SharkGroup");
			ug.setDescription("Administratorzy");
			ug.setName("Administratorzy");
			userService.updateGroup(ug);
			log.debug("Zmieniono nazwę grupy SharkGroup na Administratorzy");

		}catch(Exception e) {
			log.error("*** Problem z stworzeniem uzytkownika administrator", e);
		}
	}
}
