/*
 * Adds a user or group to the list of those the logged-in user shares a calendar with, then
 * reloads that list. The target must be non-empty, differ from the current user, and exist in the
 * user service as a group when isGroup is "TRUE" or as a user when "FALSE"; any other isGroup
 * value fails the existence test. A new share entry is written only when no entry for the same
 * owner, target and kind exists yet. Without a session username it forwards to "disconnect".
 */
package com.talrarex.struts.action;

import com.talrarex.database.CalendarShareTable;
import com.talrarex.database.DBManagement;
import com.talrarex.struts.form.UserCalendarShareForm;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *
 * Klasa Action dodająca nowy obiekt na liście udostepnien kalendarzy
 *
 */

public class AddUserCalendarShareAction extends Action
{
	public static Logger log = Logger.getLogger(AddUserCalendarShareAction.class);
	/**
        *
        * Metoda odpowiedzialna za sprawdzenie czy uzytkownik lub grupa istnieje w
        * naszej bazie danych. Jesli tak, dodaje ja do udostepnionych kalendarzy
        *
        */

	@Override
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		log.info("******************************AddUserCalendarShareAction********************");

		HttpSession session = request.getSession(false);

		if( session!=null && session.getAttribute("username")!=null )
		{
			String username = (String)session.getAttribute("username");
			UserCalendarShareForm userForm = (UserCalendarShareForm)form;
			String shareUser = userForm.getUserName();
			// One DBManagement instance serves the duplicate check, the insert and the final
			// reload.
			DBManagement dbm = new DBManagement();

			// An empty target matches neither branch, so the list is reloaded with no message.
			if(!StringUtils.isEmpty(shareUser) && !shareUser.equals(username))
			{
				boolean usGrExistInBase = false;

				UserService us = ServiceFactory.getUserService();

				if(userForm.getIsGroup().equalsIgnoreCase("TRUE"))
					usGrExistInBase = (us.getGroup(shareUser) != null);
				else
					if(userForm.getIsGroup().equalsIgnoreCase("FALSE"))
						usGrExistInBase = (us.getUser(shareUser) != null);
					else
						usGrExistInBase = false;

				if(usGrExistInBase)
				{
					//Sprawdzane jest czy nie zostal juz dodany go do tablicy CALENDAR_SHARE
					boolean isSharedExists = dbm.isCalendarShareExists(username, shareUser, userForm.getIsGroup());

					if(!isSharedExists)
					{
						CalendarShareTable calendarShare = new CalendarShareTable(username, shareUser,  userForm.getIsGroup());
						dbm.addUserCalendarShare(calendarShare);
						request.setAttribute("message", MessageHelper.getMessage("Uzytkownik_lub_grupa_zostal_dodany"));
						request.setAttribute("messageType", "success");
					}
					else
					{
						request.setAttribute("messageType", "warning");
						request.setAttribute("message", MessageHelper.getMessage("Uzytkownik_lub_grupa_juz_jest_dodany"));
					}
				}
				else
				{
					request.setAttribute("messageType", "warning");
					request.setAttribute("message", MessageHelper.getMessage("Uzytkownik_lub_grupa_nie_istnieje"));
				}
			}
			else
				if(shareUser != null && shareUser.equals(username))
				{
					request.setAttribute("messageType", "warning");
					request.setAttribute("message", MessageHelper.getMessage("Uzytkownik_nie_moze_sam_sobie_udostepnic_kalendarza"));
				}

			// The list is reloaded on every path, so the page always shows the current shares of
			// the logged-in user.
			ArrayList<CalendarShareTable> alSharedUser = dbm.GetAllUserCalendarShare(username);
			request.setAttribute("alSharedUser", alSharedUser);
			return mapping.findForward("showNewUserCalendarShare");
		}
		else
		{
			return mapping.findForward("disconnect");
		}
	}

}
