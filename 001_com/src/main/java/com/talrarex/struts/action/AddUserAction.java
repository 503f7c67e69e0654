/*
 * Struts action that creates a system user from a UserDataForm and then redisplays the paged user
 * list. Checks run in a fixed order: license capacity, non-blank name, name syntax, matching
 * passwords, and a chosen group. Each failed check only stores an error "message" with
 * "messageType" "error". When all checks pass, UserService creates the user in the chosen group,
 * and StructureService then attaches any listed positions. Every outcome, success or error, falls
 * through to the same list-building code and the "showNewUsers" forward, so the view reads the
 * request attributes to tell which case happened.
 */
package com.talrarex.struts.action;

import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.UserDataForm;
import com.talrarex.util.UserInfo;
import com.talrarex.util.UsersDisplayTagUtils;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.UserValidator;
import com.valdador.pwfl.administration.user.exception.EmptyUserNameException;
import com.valdador.pwfl.administration.user.exception.InvalidUserException;
import com.valdador.pwfl.administration.user.exception.UserAlreadyExistException;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Klasa AddUserAction jest klasy akcji Struts do dodawania uzytkownika systemu.
 */
public class AddUserAction extends Action 
{
	private static final Logger log = org.apache.log4j.Logger.getLogger(AddUserAction.class);
	/**
	 * @param mapping - The ActionMapping used to select this instance.
	 * @param form - The ActionForm bean for this request (if any)
	 * @param request - server request
	 * @param response - server response
	 * @return wiadomosc o dodaniu użytkownika
	 * @throws java.lang.Exception
	 */
	@SuppressWarnings("unchecked")
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
			throws Exception {
			 log.debug("******************************AddUserAction********************");
			 	I18N oMessage = new I18N(request);
			 	UserDataForm userData = (UserDataForm) form;
		    	HttpSession session = request.getSession(false);
		    	// The logged-in name is read only to look up that admin's own page size for the
		    	// list shown afterwards.
		    	String sessionUsername=(String)session.getAttribute("username");
		    	String domainName = userData.getDomainName();
		    	String username = userData.getUserName();
		    	String password = userData.getUserPassword();
		    	//pobranie instnacji do UserService
		    	UserService us = ServiceFactory.getUserService();
		    	
		    	// License capacity is checked before any form validation, so a full license
		    	// reports the maximum user count even for an otherwise invalid form.
		    	if( LicenseVerificator.isNextUserAllowed() ) { 
			 	if(StringUtils.isNotBlank(username)){
			 		// The name is lower-cased before validation and before the domain prefix is
			 		// added, so "Jan" and "jan" become the same account.
			 		username = username.toLowerCase();
			 		if(UserValidator.isUserNameValid(username)){
			    		if(StringUtils.isNotBlank(domainName)){
			    			// The domain becomes a slash-separated prefix, e.g. domain "corp" and
			    			// name "jan" give "corp/jan". The validator above saw only "jan".
			    			username = domainName + "/" + username;
			    		}
				    	if(userData.getUserPassword().equals(userData.getUserConfPassword()))
					    {
				    		//Dodawanie uzytkownika
				    		if(StringUtils.isNotBlank(userData.getUserGroupName())){
				    			try{
									User user = new User(username, password);
									user.setFirstName(userData.getUserFirstName());
									user.setLastName(userData.getUserLastName());
									user.setEmail(userData.getUserEmail());
									user.setNumber(userData.getUserNumber());

									// The group name is handed to createUser together with the
									// user, which is why a blank group is rejected before this try
									// block.
									us.createUser(user, userData.getUserGroupName());
									
									
									// Position ids arrive as one semicolon-separated string, e.g.
									// "12;15" becomes [12, 15]. A null or blank value skips
									// position assignment.
									String userPositionIds = userData.getUserPositionsId();
									if(userPositionIds!=null && userPositionIds.trim().compareToIgnoreCase("") != 0){

										String[] userPositionIdsTab= userPositionIds.split(";");
										List<Long>  pIds  = new ArrayList<Long>();
										for (String sPid : userPositionIdsTab) {
											// A non-numeric id throws NumberFormatException here,
											// after createUser has already run. The user therefore
											// stays created without positions, and the generic
											// error message is shown.
											pIds.add(new Long(sPid));
										}
										StructureService ps = ServiceFactory.getStructureService();
										ps.addPositionsToUser(username, pIds);
									}
				
									// The success message uses the final name, including any
									// domain prefix, e.g. "corp/jan".
									request.setAttribute("message",oMessage.getString("Uzytkownik") + " " +
										username + " " + oMessage.getString("zostal_dodany")+ ".");
									request.setAttribute("messageType", "success");
									request.setAttribute("successfullyAdded", "true");								
									request.setAttribute("auditSuccess", true);
				    			}
								catch(UserAlreadyExistException e){
									log.error(e.getMessage(), e);
									request.setAttribute("message", e.getMessageTranslated());
									request.setAttribute("messageType", "error");
								}
				    			catch(NumberFormatException e){
									log.error(e.getMessage(), e);
									request.setAttribute("message", MessageHelper.getMessage("Wystapil_nieoczekiwany_blad"));
									request.setAttribute("messageType", "error");
				    			}
				    			catch(IllegalArgumentException e){
									EmptyUserNameException ex = new EmptyUserNameException("Nazwa użytkownika nie może być pusta.");
									request.setAttribute("message", ex.getMessageTranslated());
									request.setAttribute("messageType", "error");
				    			}
								catch(InvalidUserException e){
									log.error(e.getMessage(), e);
									request.setAttribute("message", e.getMessageTranslated());
									request.setAttribute("messageType", "error");
								}
								catch(Exception e){
									log.error(e.getMessage(), e);
									request.setAttribute("message", MessageHelper.getMessage("Wystapil_nieoczekiwany_blad"));
									request.setAttribute("messageType", "error");
								}
								
				    		}else{
					    		request.setAttribute("message",oMessage.getString("Nalezy_wybrac_grupe_do_ktorej_nalezy_uzytkownik")+".");
					    		request.setAttribute("messageType", "error");
				    		}
					    }else{
				    		request.setAttribute("message",oMessage.getString("Podane_hasla_nie_sa_identyczne")+".");
				    		request.setAttribute("messageType", "error");
					    }
			    	}
			    	else{
			    		// A literal fragment is stripped from the localized text so the shown list
			    		// of disallowed characters matches this form's input.
			    		request.setAttribute("message",oMessage.getString("Nazwa_uzytkownika_zawiera_nieodpowiednie_znaki").replace("\"/\" , ", "")+".");
			    		request.setAttribute("messageType", "error");
			    	}
			 	}
			 	else{
			 		EmptyUserNameException e = new EmptyUserNameException("Nazwa użytkownika nie może być pusta.");
					request.setAttribute("message", e.getMessageTranslated());
					request.setAttribute("messageType", "error");
			 	}
		    	}
		    	else {
		    		 		request.setAttribute("message",oMessage.getString("Licencja_systemu_nie_pozwala_na_liczbe_uzytkownikow_powyzej")+" "+ 
		    		 				LicenseAccessor.getInstance().getMaxUsers()+".");
		    		 		request.setAttribute("messageType", "error");
		    	}
			 
			 	log.debug(request.getAttribute("message"));
			 	
			 	// From here on the code runs for every outcome: it reloads the user list so the
			 	// page always shows the current users next to the message.
			 	Integer pageSize = ServiceFactory.getUserSettingsService().getUserPageSize(sessionUsername);
				
				CountedResult<UserInfo> allUsersList = UsersDisplayTagUtils.getUserList(request,pageSize);
				
				Long maxPageSize = allUsersList.getTotal();
				// For a display-tag export the page size is widened to the total count, so the
				// export contains every user rather than one page.
				if (UsersDisplayTagUtils.isDisplayTagExport(request)) {
					
					pageSize = maxPageSize.intValue();
				}
				request.setAttribute("iMaxPageSize",String.valueOf(allUsersList.getTotal()));
				request.setAttribute("iPageSize",pageSize.toString());
				request.setAttribute("usersInfo", allUsersList.getData());
		    	
		    	// continueAdd is copied back from the request so the view can reopen the add form
		    	// after saving.
		    	request.setAttribute("continueAdd", request.getParameter("continueAdd"));
		    	return mapping.findForward("showNewUsers");
			 	
	}
}
