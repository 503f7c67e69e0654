/*
 * Runs an LDAP user import as a scheduled task, offered in four overloads of one method that share
 * the same task name and description. Each of the three older overloads, marked deprecated, fills
 * the parameters it lacks with fixed values and forwards to the next larger one, so every call
 * ends in the thirteen-parameter version. That version turns the textual flags into booleans and
 * passes everything to LDAPManager.addUsersFromLdap. A license-limit exception is caught and
 * logged as a warning instead of being passed on.
 */
package com.talrarex.CUF.util.PlannedExternalTask;

import com.talrarex.ldap.LDAPManager;
import com.talrarex.util.scheduledTasks.AbstractAdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.AdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.TaskParam;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.license.exceptions.TooManyUsersException;

import org.apache.log4j.Logger;

public class ImportFromLDAP extends AbstractAdvancedTask {
	
	
	/**
	 * Public and static, so all overloads share one logger and other classes can reach it.
	 */
	public static Logger	log						= Logger.getLogger(ImportFromLDAP.class);
	
	/**
	 * Oldest form, with nine parameters and no import filter. It passes an empty string as the
	 * filter, so the call resolves to the ten-parameter overload below and not to itself.
	 */
	@com.valdador.pwfl.util.annotation.Deprecated
	@AdvancedTask(name = "ldapImport.scheduledtask.name", description = "ldapImport.scheduledtask.description", cancelable = false, translator = AdvancedTask.Translator.I18N)
	public void importFromLDAP(
		@TaskParam(name = "Nazwa_domeny") String domainName,
		@TaskParam(name = "DN_path", description = "ldapImport.DN_path.desc") String DNPath,
		@TaskParam(name = "ldapImport.defaultGroup", description = "ldapImport.defaultGroup_desc") String domainGroup,
		@TaskParam(name = "ldapImport.toDefaultGroup", description = "ldapImport.toDefaultGroup_desc") String toDefaultGroup,
		@TaskParam(name = "ldapImport.toLDAPGroup", description = "ldapImport.toLDAPGroup_desc") String toLDAPGroup,
		@TaskParam(name = "ldapImport.createGroup", description = "ldapImport.createGroup_desc") String createGroup,
		@TaskParam(name = "ldapImport.synchronize", description = "ldapImport.synchronize_desc") String synchronize,
		@TaskParam(name = "ldapImport.defaultUser", description = "ldapImport.defaultUser_desc") String defaultUser,
		@TaskParam(name = "ldapImport.excludedGroups", description = "ldapImport.excludedGroups_desc") String excludedGroups) {

		//to keep compatibility with old version
		importFromLDAP(domainName, DNPath, "", domainGroup, toDefaultGroup, toLDAPGroup, createGroup, synchronize, defaultUser, excludedGroups);
		
	}
	
	/**
	 * Ten-parameter form without the deactivation setting; it puts the fixed value "<all>" in that
	 * slot and forwards to the eleven-parameter overload. All values are strings, so a change in
	 * the target's argument order would still compile; any such change must be repeated here by
	 * hand.
	 */
	@com.valdador.pwfl.util.annotation.Deprecated
	@AdvancedTask(name = "ldapImport.scheduledtask.name", description = "ldapImport.scheduledtask.description", cancelable = false, translator = AdvancedTask.Translator.I18N)
	public void importFromLDAP(
		@TaskParam(name = "Nazwa_domeny") String domainName,
		@TaskParam(name = "DN_path", description = "ldapImport.DN_path.desc") String DNPath,
		@TaskParam(name="importFilter", description="ldapImport.importFilter.desc") String formFilter,
		@TaskParam(name = "ldapImport.defaultGroup", description = "ldapImport.defaultGroup_desc") String domainGroup,
		@TaskParam(name = "ldapImport.toDefaultGroup", description = "ldapImport.toDefaultGroup_desc") String toDefaultGroup,
		@TaskParam(name = "ldapImport.toLDAPGroup", description = "ldapImport.toLDAPGroup_desc") String toLDAPGroup,
		@TaskParam(name = "ldapImport.createGroup", description = "ldapImport.createGroup_desc") String createGroup,
		@TaskParam(name = "ldapImport.synchronize", description = "ldapImport.synchronize_desc") String synchronize,
		@TaskParam(name = "ldapImport.defaultUser", description = "ldapImport.defaultUser_desc") String defaultUser,
		@TaskParam(name = "ldapImport.excludedGroups", description = "ldapImport.excludedGroups_desc") String excludedGroups) {

		//to keep compatibility with old version
		importFromLDAP(domainName, DNPath, formFilter, domainGroup, toDefaultGroup, toLDAPGroup, createGroup, synchronize, "<all>",defaultUser, excludedGroups);
		
	}
	
	/**
	 * Eleven-parameter form from before the two skip flags; it forwards "false" for both
	 * skipSubstitutions and skipNotifications, and the final overload parses these to false.
	 */
	@com.valdador.pwfl.util.annotation.Deprecated
	@AdvancedTask(name = "ldapImport.scheduledtask.name", description = "ldapImport.scheduledtask.description", cancelable = false, translator = AdvancedTask.Translator.I18N)
	public void importFromLDAP(
		@TaskParam(name = "Nazwa_domeny") String domainName,
		@TaskParam(name = "DN_path", description = "ldapImport.DN_path.desc") String DNPath,
		@TaskParam(name="importFilter", description="ldapImport.importFilter.desc") String formFilter,
		@TaskParam(name = "ldapImport.defaultGroup", description = "ldapImport.defaultGroup_desc") String domainGroup,
		@TaskParam(name = "ldapImport.toDefaultGroup", description = "ldapImport.toDefaultGroup_desc") String toDefaultGroup,
		@TaskParam(name = "ldapImport.toLDAPGroup", description = "ldapImport.toLDAPGroup_desc") String toLDAPGroup,
		@TaskParam(name = "ldapImport.createGroup", description = "ldapImport.createGroup_desc") String createGroup,
		@TaskParam(name = "ldapImport.synchronize", description = "ldapImport.synchronize_desc") String synchronize,
		@TaskParam(name = "ldapImport.deactivationUsersFromGroups", description = "ldapImport.deactivationUsersFromGroups_desc") String deactivationUsersFromGroups,
		@TaskParam(name = "ldapImport.defaultUser", description = "ldapImport.defaultUser_desc") String defaultUser,
		@TaskParam(name = "ldapImport.excludedGroups", description = "ldapImport.excludedGroups_desc") String excludedGroups) {

		//to keep compatibility with old version
		importFromLDAP(domainName, DNPath, formFilter, domainGroup, toDefaultGroup, toLDAPGroup, createGroup, synchronize, deactivationUsersFromGroups, defaultUser, excludedGroups, "false", "false");
		
	}
	
	
	/**
	 * Current form and the end of every delegation chain. Only the six flags are parsed here;
	 * deactivationUsersFromGroups, defaultUser and excludedGroups go on as text.
	 */
	@AdvancedTask(
		name = "ldapImport.scheduledtask.name", 
		description = "ldapImport.scheduledtask.description", 
		cancelable = false,
		translator = AdvancedTask.Translator.I18N
	)
    public void importFromLDAP(			
		@TaskParam(name = "Nazwa_domeny") String domainName,
		@TaskParam(name = "DN_path", description = "ldapImport.DN_path.desc") String DNPath,
		@TaskParam(name="importFilter", description="ldapImport.importFilter.desc") String formFilter,
		@TaskParam(name = "ldapImport.defaultGroup", description = "ldapImport.defaultGroup_desc") String domainGroup,
		@TaskParam(name = "ldapImport.toDefaultGroup", description = "ldapImport.toDefaultGroup_desc") String toDefaultGroup,
		@TaskParam(name = "ldapImport.toLDAPGroup", description = "ldapImport.toLDAPGroup_desc") String toLDAPGroup,
		@TaskParam(name = "ldapImport.createGroup", description = "ldapImport.createGroup_desc") String createGroup,
		@TaskParam(name = "ldapImport.synchronize", description = "ldapImport.synchronize_desc") String synchronize,
		@TaskParam(name = "ldapImport.deactivationUsersFromGroups", description = "ldapImport.deactivationUsersFromGroups_desc") String deactivationUsersFromGroups,
		@TaskParam(name = "ldapImport.defaultUser", description = "ldapImport.defaultUser_desc") String defaultUser,
		@TaskParam(name = "ldapImport.excludedGroups", description = "ldapImport.excludedGroups_desc") String excludedGroups,
		@TaskParam(name = "ldapImport.skipSubstitutions", description = "ldapImport.skipSubstitutions_desc") String skipSubstitutions,
		@TaskParam(name = "ldapImport.skipNotifications", description = "ldapImport.skipNotifications_desc") String skipNotifications
	) {
		
		// Logs the raw text of the parameters before parsing, so the values a scheduled run
		// received can be compared with how they were read.
		log.debug("************************ importFromLDAP(domainName=" + domainName
				+ ", DN_path=" + DNPath
				+ ", importFilter=" + formFilter
				+ ", defaultGroup=" + domainGroup
				+ ", toLDAPGroup=" + toLDAPGroup
				+ ", createGroup=" + createGroup
				+ ", synchronize=" + synchronize
				+ ", deactivationUsersFromGroups=" + deactivationUsersFromGroups
				+ ", defaultUser=" + defaultUser
				+ ", excludedGroups=" + excludedGroups
				+ ", skipSubstitutions=" + skipSubstitutions
				+ ", skipNotifications=" + skipNotifications
				+ ") *************************");
		
     	// Only TooManyUsersException is caught; any other exception from the import leaves the
     	// method.
     	try {

			//pobieranie danych z LDAP'a i utworzenie ich w bazie danych
			{
				// Boolean.parseBoolean gives true only for "true" in any letter case. Null, an
				// empty string, "yes" or "1" all give false, so a missing or misspelled flag
				// quietly turns that option off. For example, "TRUE" gives true and "tak" gives
				// false.
				boolean synchronizeBool = Boolean.parseBoolean(synchronize);
				boolean toDefaultGroupBool = Boolean.parseBoolean(toDefaultGroup);
				boolean toLDAPGroupBool = Boolean.parseBoolean(toLDAPGroup);
				boolean createGroupBool = Boolean.parseBoolean(createGroup);
				boolean skipSubstitutionsBool = Boolean.parseBoolean(skipSubstitutions);
				boolean skipNotificationsBool = Boolean.parseBoolean(skipNotifications);
				
				// One call does the whole import. Its arguments keep the order of this method's
				// own parameters, with the six flags replaced by their parsed values.
				LDAPManager.addUsersFromLdap(domainName, DNPath, formFilter, domainGroup, toDefaultGroupBool, toLDAPGroupBool, createGroupBool, synchronizeBool, deactivationUsersFromGroups, defaultUser, excludedGroups, skipSubstitutionsBool, skipNotificationsBool);
			}
			
		} catch (TooManyUsersException e) {
			// The license limit is read from LicenseAccessor only at this point. The method then
			// returns normally, so a run stopped by the user limit throws no exception and leaves
			// only this warning.
			log.warn("Użytkownicy nie zostali zaimportowani. Licencja systemu nie pozwala na liczbę użytkowników powyżej "+LicenseAccessor.getInstance().getMaxUsers());
		}

    }
}
