/*
 * Struts action that edits an existing user, either attaching one position or changing contact
 * data, password, block state, login and domain. Administrators only: the "System.Admin" right
 * must return 0. A positionId parameter short-circuits everything else and returns the new
 * position list. Otherwise the form fields are validated, and on success the password change and
 * profile update happen immediately, while a login or domain change is queued as a scheduled task.
 * In every path that does not return early, the result is reported through "message"/"messageType"
 * attributes, and UsersAdminAction.execute renders the user list.
 */
package com.talrarex.struts.action;

import com.talrarex.database.scheduledTasks.ScheduledTaskCategory;
import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.database.scheduledTasks.dao.ScheduledTaskCategoryDAO;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.struts.form.UserDataForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.PositionInfo;
import com.talrarex.util.SessionManager;
import com.talrarex.util.Tools;
import com.talrarex.util.scheduledTasks.ScheduledTaskService;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.UserValidator;
import com.valdador.pwfl.administration.user.security.service.BlockedUserService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.util.ServletUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Klasa ChangeUserAction jest klasy akcji Struts do zmiany danych uzytkownika.
 */
public class ChangeUserAction extends Action {

    private static final Logger log = LoggerFactory.getLogger(ChangeUserAction.class);
    /**
     * These two constants are the only "messageType" values this action sets, and the view
     * distinguishes outcomes by them.
     */
    private static final String SUCCESS_MESSAGE = "success";
    private static final String ERROR_MESSAGE = "error";

	/**
	 * @param mapping - The ActionMapping used to select this instance.
	 * @param form - The ActionForm bean for this request (if any)
	 * @return powrot do zarządzania użytkownikami
	 * @throws java.lang.Exception
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
			throws Exception 
	{ 
		log.trace("******************** ChangeUserAction ********************");
		
		HttpSession session = request.getSession(false);

		
		UserService userService = ServiceFactory.getUserService();
		StructureService p =ServiceFactory.getStructureService();
		// Block state is handled by a Spring bean, while user and structure services come from
		// ServiceFactory.
		BlockedUserService blockedUserService = SpringContext.getBean(BlockedUserService.class);
		
		try 
		{
			// success starts true and each failed check clears it. Each failure overwrites
			// message, so only the text of the last failing check reaches the page.
			Boolean success = true;
			String message = "";
			
			String loggedUserName = (String)session.getAttribute("username");
	    	
	    	if(!checkLoggedUserRights(loggedUserName))
			{
	    		message = MessageHelper.getMessage("Nie_posiadasz_uprawnien_do_zmiany_danych_uzytkownika");
				request.setAttribute("messageType", ERROR_MESSAGE);
				request.setAttribute("message", message);
				log.debug(message);
			}
	    	else 
	    	{
				UserDataForm userDataForm = (UserDataForm)form;
		    	
	    		// Boolean.valueOf yields true only for the text "true", in any letter case. A
	    		// missing parameter therefore means false for both flags.
	    		boolean clearPassword = Boolean.valueOf(request.getParameter("removePassword"));
	    		boolean removeDomain = Boolean.valueOf(request.getParameter("removeDomain"));
	    		Long newPositionId = ServletUtils.readLong(request.getParameter("positionId"));

		    	String domainName = userDataForm.getDomainName(); 
		    	String username = Tools.decodeJavaUTF8String(userDataForm.getUserName());

		    	// fullName identifies the account in every service call below, e.g. domain "corp"
		    	// and name "jan" give "corp/jan". Without a domain it is just "jan".
		    	String fullName = prepareFullName(domainName, username);
		    	//dodawanie stanowiska uzytkownika
		    	if (newPositionId != null)
		    	{
		    		// Adding a position returns straight to the position fragment, so no other
		    		// form field is saved in this request.
		    		p.addPositionToUser(fullName, newPositionId);
		    		request.setAttribute("positionInfo", getPositionsForUser(fullName));
					return mapping.findForward("showNewUserPositions");
		    	}
		    	

		    	//zmiana emaila, domeny, passworda i loginu w bazie systemowej

				String newEmail = userDataForm.getUserEmail();
				String newDomain = userDataForm.getNewDomainName();
				String newPassword = userDataForm.getUserPassword();
				String newConfPassword = userDataForm.getUserConfPassword();
				String newFirstName = userDataForm.getUserFirstName();
				String newLastName = userDataForm.getUserLastName();
				String newUsername = userDataForm.getUserNewName();
				String newConfUsername = userDataForm.getUserConfNewName();

				if (!UserValidator.isEmailValid(newEmail)) {
					message = MessageHelper.getMessage("Nieprawidlowy_adres_email") + ".";
					success = false;
				}
				boolean shouldChangePassword = false;
				if(StringUtils.isNotEmpty(newPassword))	{
					shouldChangePassword = true;
					// A non-empty password is refused for a domain account before the confirmation
					// is even compared.
					if(StringUtils.isNotEmpty(domainName)){
						message = MessageHelper.getMessage("Z_tego_poziomu_nie_mozna_zmienic_hasla_uzytkownika_domenowego");
						success = false;
					}
					else if (!newPassword.equals(newConfPassword)) {
						message = MessageHelper.getMessage("Nowe_haslo_i_potwierdzenie_hasla_musza_byc_takie_same");
						success = false;
					}
				}
                boolean shouldChangeUsername = false;
				if(StringUtils.isNotEmpty(newUsername)){
                    shouldChangeUsername = true;
					if (!UserValidator.isUserNameValid(newUsername)) {
						message = MessageHelper.getMessage("Nazwa_uzytkownika_zawiera_nieodpowiednie_znaki").replace("\"/\" , ", "");
						success = false;
					}
					else if (!newUsername.equals(newConfUsername)) {
						message = MessageHelper.getMessage("Nowa_nazwa_uzytkownika_i_jej_potwierdzenie_musza_byc_takie_same");
						success = false;
					}
					else if(UserValidator.doesUserExists(userService.getUser(prepareNewFullUsername(domainName, username, newDomain, newUsername, removeDomain)))) {
						message = MessageHelper.getMessage("Uzytkownik_juz_istnieje", new Object[] { newUsername }) + ".";
						success = false;
					}
				}

				// A domain change is requested either by entering a new domain or by ticking
				// removeDomain on a user that currently has one. Ticking it for a user without a
				// domain changes nothing.
				boolean shouldChangeDomain = StringUtils.isNotEmpty(newDomain) || (StringUtils.isNotEmpty(domainName) && removeDomain);

				if(success){
					if (shouldChangeUsername || shouldChangeDomain) {
						String newFullUsername = prepareNewFullUsername(domainName, username, newDomain, newUsername, removeDomain);
						// Renaming is not done here: it is scheduled, and only when the computed
						// name really differs. For example, re-entering the same name schedules
						// nothing.
						if (!newFullUsername.equals(fullName)) {
							createChangeUsernameSheduledTask(loggedUserName, fullName, newFullUsername);
							message = MessageHelper.getMessage("Dane_uzytkownika") + " " + fullName + " " + MessageHelper.getMessage("zostana_zmienione") + ".";
						}

					}
					if (shouldChangePassword || clearPassword)
					{
						// clearPassword takes precedence: even if a new password was typed, an
						// empty password is stored.
						if (clearPassword) {
							newPassword = "";
						}
						log.debug("Changing password for user {}", fullName);
						userService.changeUserPassword(fullName, newPassword);
						// After a password change, that user's sessions are invalidated so old
						// logins stop working.
						SessionManager.invalidateSession(fullName, true);
					}

					// defaultIfEmpty keeps the "will be changed" text from a scheduled rename.
					// Otherwise it falls back to the generic saved message.
					message = StringUtils.defaultIfEmpty(message, MessageHelper.getMessage("Dane_uzytkownika_zostaly_zmienione"));
					// The user is reloaded with its groups, and updateUser receives the full
					// record with only the number, names and email replaced.
					User user = userService.getUser(fullName, "groups");
					
					user.setNumber(userDataForm.getUserNumber());
					user.setFirstName(newFirstName);
					user.setLastName(newLastName);
					user.setEmail(newEmail);

					log.debug("Updating user {}", user.getUserName());
					userService.updateUser(user);
					log.debug("User {} updated", user.getUserName());
					
					boolean isUserBlocked = blockedUserService.isUserBlocked(user);
					// The form's Boolean is compared to the current state, so blockUserByAdmin or
					// unblockUser runs only when the checkbox actually changed.
					if (!userDataForm.getUserBlocked().equals(isUserBlocked))
					{
						if (userDataForm.getUserBlocked())
						{
							blockedUserService.blockUserByAdmin(user);
						}
						else
						{
							blockedUserService.unblockUser(user);
						}
					} 
					
					request.setAttribute("auditSuccess", true);
					request.setAttribute("messageType", SUCCESS_MESSAGE);						
					// An admin who changed their own password has just lost their session in
					// invalidateSession, so they are redirected to the login page instead of the
					// list.
					if ((shouldChangePassword || clearPassword) && loggedUserName.equals(fullName))
					{
						return new ActionForward("/LoginManual.do", true);
					}
				}
				else {
					request.setAttribute("messageType", ERROR_MESSAGE);
				}
				request.setAttribute("message", message);
				log.debug(message);
	    	}
			
		}
		catch ( IllegalArgumentException ex ) 
		{			
			log.error(ex.getMessage(), ex);
			request.setAttribute("message", ex.getMessage());
			request.setAttribute("messageType", ERROR_MESSAGE);
		}
		catch (Exception ex)		
		{
			log.error(ex.getMessage(), ex);				
			request.setAttribute("message", MessageHelper.getMessage("Wystapil_blad_podczas_modyfikacji_danych_uzytkownika"));
			request.setAttribute("messageType", ERROR_MESSAGE);
		}

		// Every path except the two early returns ends here, letting UsersAdminAction build the
		// list view with the attributes set above.
		UsersAdminAction usersAdminAction = new UsersAdminAction();
		return usersAdminAction.execute(mapping, form, request, response);
	}

	/**
	 * Loads the user's positions with their related higher position, unit and roles, and labels
	 * each as "symbol - localized name". For example, symbol "A1" and name key "Manager" give "A1
	 * - Manager".
	 */
	private List<PositionInfo> getPositionsForUser(String fullName)
	{
		PositionFinder positionFinder = FinderFactory.getPositionFinder();
		I18NCustom customi18n = new I18NCustom(LocaleContextHolder.getLocale());
		List<Position> positions = positionFinder.findByUserName(fullName, "higherPosition","organizationalUnit","roles");
		return positions.stream().map(position ->
		{
			String positionNameTMP = customi18n.getString(position.getName());
			String positionSymbolTMP = position.getSymbol();

			PositionInfo positionInfo = new PositionInfo();
			positionInfo.setM_sPositionId(position.getId().toString());
			positionInfo.setM_sPositionName(positionSymbolTMP + " - " + positionNameTMP);
			return positionInfo;
		}).collect(Collectors.toList());
	}
	
	/**
	 * Queues a rename task for the scheduler instead of renaming directly. The task names the
	 * class and method the scheduler invokes, and passes the old name, new name and requesting
	 * admin as ordered String parameters 0, 1 and 2.
	 */
	public void createChangeUsernameSheduledTask(String loggedUsername, String fullName, String newFullName){
		
		Calendar calendar = Calendar.getInstance();
		// Only the hour is set, so minutes and seconds stay as now. A call at 10:15 schedules
		// 23:15 today.
		calendar.set(Calendar.HOUR_OF_DAY, 23);

		ScheduledTaskCategory category = ScheduledTaskCategoryDAO.getByName("System");
        ScheduledTasksTable task = new ScheduledTasksTable
                (MessageHelper.getMessage("Zmiana_loginu_uzytkownika"),
                        MessageHelper.getMessage("Zaplanowana_zmiana_nazwy_uzytkownika"), true,
                        "com.talrarex.util.UsersManagement", "ChangeUserLogin", calendar.getTime(), null, null, (long) 360 * 24 * 3600 * 1000);
        task.setCategory(category);

        List<ScheduledTasksParametersTable> params = new ArrayList<ScheduledTasksParametersTable>();
        params.add(new ScheduledTasksParametersTable(task, String.class.getName(), fullName, 0));
        params.add(new ScheduledTasksParametersTable(task, String.class.getName(), newFullName, 1));
        params.add(new ScheduledTasksParametersTable(task, String.class.getName(), loggedUsername, 2));
        task.setScheduled_tasks_parameters(params);
        ScheduledTaskService.addScheduledTask(task);
	}

	private boolean checkLoggedUserRights(String loggedUserName) throws java.sql.SQLException
	{
		try
		{
			// Permission is granted only when checkRight returns 0.
			return Authorization.checkRight("System.Admin", loggedUserName, false, false) == 0;
		}
		catch (Throwable throwable)
		{
			throw throwable;
		}
	}

	/**
	 * Joins domain and name with "/" only when the domain is not blank, e.g. ("corp", "jan") gives
	 * "corp/jan" and ("", "jan") gives "jan".
	 */
	private String prepareFullName(String domainName, String userName)
	{
		String fullName = userName;
		if(StringUtils.isNotBlank(domainName))
		{
			fullName = domainName + "/" + userName;
		}
		return fullName;
	}

	/**
	 * Builds the name the user will have after the edit: removeDomain wins over a new domain, and
	 * blank new values keep the old ones. For example, ("corp", "jan", "hq", "", false) gives
	 * "hq/jan", and ("corp", "jan", "hq", "adam", true) gives "adam".
	 */
	private String prepareNewFullUsername(String domainName, String userName, String newDomainName, String newUserName, boolean removeDomain)
	{
		if(removeDomain)
		{
			domainName = "";
		}
		else if(StringUtils.isNotBlank(newDomainName))
		{
			domainName = newDomainName;
		}

		if(StringUtils.isNotBlank(newUserName))
		{
			userName = newUserName;
		}

		return prepareFullName(domainName, userName);
	}
	
}
