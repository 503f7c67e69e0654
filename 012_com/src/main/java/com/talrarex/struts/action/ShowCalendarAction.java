/*
 * Prepares the calendar page for a logged-in user. It turns the calendar form's checkboxes into a
 * task-type bitmask in the session and works out whose calendar is shown. It builds the sorted
 * list of users whose calendars the session user may open: the user's own name, direct shares, and
 * shares granted to the user's groups. It adds a colour legend entry for each process type the
 * user may view, and sets a flag telling the page whether to offer the future-tasks option. A
 * request with no session, or with no username in the session, goes to the "welcome" forward.
 */
package com.talrarex.struts.action;

import com.talrarex.database.CalendarShareTable;
import com.talrarex.database.DBManagement;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.struts.form.CalendarForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.CalendarLegend;
import com.talrarex.util.GroupInfo;
import com.talrarex.util.ProcesType;
import com.talrarex.util.SearchProcessVariable;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

public class ShowCalendarAction extends Action {

	public static Logger log = Logger.getLogger(ShowCalendarAction.class);
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		log.debug("******************************ShowCalendarAction********************");
		
		// Built from the request and used below to look up translated process names for the
		// legend.
		I18Nxpdl xpdl = new I18Nxpdl(request);
		
		//Odczytuje FORM z requesta
		CalendarForm calendarForm = null;
		
		// A failed cast is swallowed, so calendarForm stays null and the default mask below is
		// used.
		try {
			calendarForm = (CalendarForm)form;
		} catch (Exception e) {
			
		}
		
		//Pobieranie sesji
		HttpSession session = request.getSession(false);
		
		// getSession(false) never creates a session, so a visitor without one falls through to
		// "welcome".
		if(session != null && session.getAttribute("username") != null)
		{
			ActionForward af = null;
		    
			ArrayList procColorList = new ArrayList();
			
			log.debug("OK1");
			
			if(calendarForm != null)
			{
				log.debug(calendarForm.getUserName());
				log.debug(calendarForm.getOpenTask());
				log.debug(calendarForm.getCloseTask());
				log.debug(calendarForm.getDeadline());
				log.debug(calendarForm.getFutureTask());
				
				//Odczytuje parametry ustawien kalendarza
				session.setAttribute("CalendarUser", calendarForm.getUserName());
				
				
				// maska bitowa: 1 - otwarte, 2 - zamkniete, 4 - terminy, 8 - zadania przyszle
				int iTaskMask = 0;
				
				// A checked box arrives as "on" and adds its bit. For example, open tasks plus
				// deadlines give 1 + 4 = 5, and all four boxes give 15.
				if(calendarForm.getOpenTask() != null && calendarForm.getOpenTask().compareTo("on") == 0)
					iTaskMask = 1;
				
				if(calendarForm.getCloseTask() != null && calendarForm.getCloseTask().compareTo("on") == 0)
					iTaskMask += 2;
				
				if(calendarForm.getDeadline() != null && calendarForm.getDeadline().compareTo("on") == 0)
					iTaskMask += 4;
				
				if(calendarForm.getFutureTask() != null && calendarForm.getFutureTask().compareTo("on") == 0)
					iTaskMask += 8;
				
				session.setAttribute("TaskMask", new Integer(iTaskMask));
			}
			else
			{
				// Without a form, only open tasks (bit 1) are shown, and CalendarUser keeps
				// whatever an earlier request stored.
				session.setAttribute("TaskMask", new Integer(1));
			}
			
		    log.debug("OK2");
			
			String sUserName = (String)session.getAttribute("username");
			
			// Read back from the session rather than from the form, so a calendar user picked in
			// an earlier request is reused.
			String sCalendarUser = (String)session.getAttribute("CalendarUser");
			
			log.debug("sCalendarUser:" + sCalendarUser);
			
			// A missing or empty choice falls back to the logged-in user's own calendar.
			if(sCalendarUser == null || sCalendarUser.compareTo("") == 0)
				sCalendarUser = sUserName;
			    
			log.debug("sCalendarUser:" + sCalendarUser);
			
			// The display name is taken from Shark's user administration and is exposed to the
			// page as "userName".
			String sRealName = Shark.getInstance().getAdminInterface().getUserGroupAdministration().getUserRealName(sCalendarUser);
			
			// Kept as a string because it goes into the session for the page. It only becomes
			// "true" inside the process-type loop.
			String showFutureTasksOption = "false"; // czy jakikolwiek proces ma opcje futureTasks pusta lub ustawiona na 'true'
			
			List list = new ArrayList();
			
			// The list starts with the user's own name. Entries are not de-duplicated, so an owner
			// shared both directly and through a group appears twice.
			list.add(sUserName);
			
			DBManagement dbm = new DBManagement();
			
			//Pobiera liste uzytkownikow do ktorych nasz uzytkownik ma dostep do ich kalendarza
			ArrayList alUserList = dbm.GetUserSharedCalendars(sUserName);
			
			for (int i = 0;i < alUserList.size();i++)
			{
				CalendarShareTable calendarShareTable = (CalendarShareTable)alUserList.get(i);
				
				list.add(calendarShareTable.getOwnerId());
				
			}
			
			//Pobiera liste grup do ktorych nalezy uzytkownik
			EditUserAction editUserAction = new EditUserAction();
			
			ArrayList alGroupList = editUserAction.GetGroupsForUser(sUserName);
			
			//Dla kazdej grupy pobiera jej liste uzytkownikow do ktorych nasza grupa ma dostep do ich kalendarza
			for (int i = 0;i < alGroupList.size();i++)
			{
				GroupInfo groupsInfo = (GroupInfo)alGroupList.get(i);
				
				// The group name is passed to the same lookup used for user names, so shares
				// granted to a group are found the same way as shares granted to a user.
				ArrayList alGroupUserList = dbm.GetUserSharedCalendars(groupsInfo.getM_sGroupName());
				
				for (int j = 0;j < alGroupUserList.size();j++)
				{
					CalendarShareTable calendarShareTable = (CalendarShareTable)alGroupUserList.get(j);
					
					list.add(calendarShareTable.getOwnerId());
				}
				
			}
			
			// Natural-order sort of a raw list, so every entry must be comparable with the others.
			Collections.sort(list);
			
			//Pobranie dostepnych procesow dla uzytkownika (jesli nie maja prawa widoku blokujemy calkowity)
			List<ProcesType> alProcTypes = SearchProcessVariable.SearchProcessesTypes(request);
			
			//Pobranie informacji o kolorach procesow do kalendarza
			for (int i = 0; i < alProcTypes.size(); i++) 
			{
				ProcesType procType = alProcTypes.get(i);
				
				// Only error code 0 grants the view right. Any other code leaves this process type
				// out of the legend.
				int errcode = Authorization.CheckRight("System.Workflow.Processes.view." + procType.getSProcTypeId(), sUserName, false);
				
				if(errcode == 0)
				{
					WorkflowProcess wp = SharkFunctions.getWorkflowProcessByDefId(procType.getSProcTypeId(), procType.getSPackageId());
					
					// Process types whose workflow definition cannot be found get no legend entry.
					if(wp != null)
					{
						String sProcDefName = xpdl.getString( XpdlKey
								.forPackage(procType.getSPackageId())
								.forProcess(procType.getSProcTypeId()).getKey() );
						
						String sColor = "";
						
						// A PROCESS_COLOR extended attribute supplies the legend colour as is.
						// Otherwise a fixed translucent rgba colour is used.
						if(wp != null && wp.getExtendedAttributes().containsElement("PROCESS_COLOR"))
						{
							ExtendedAttribute ea = wp.getExtendedAttributes().getFirstExtendedAttributeForName("PROCESS_COLOR");
							sColor = ea.getVValue();
						}
						else
						{
							sColor = "rgba(60, 90, 152, 0.3)";
						}
						
						CalendarLegend calLegend = new CalendarLegend(sColor,sProcDefName);
						procColorList.add(calLegend);
					}
				}
		
		    	// This runs for every process type, whether or not the user has the view right. A
		    	// null, empty or case-insensitive "true" futureTasks value switches the option on.
		    	String sFutureTasks = dbm.GetProcessData(procType.getSProcTypeId(), "", "futureTasks");
		
		    	if(Tools.isNullOrEmpty(sFutureTasks) || sFutureTasks.equalsIgnoreCase("true"))
		    	{
		    		showFutureTasksOption = "true";
		    	}
				
			}
			
			// The legend and display name are request-scoped. The calendar user, user list and
			// option flag go to the session, where later requests can read them.
			request.setAttribute("procColorList", procColorList);
			request.setAttribute("userName",sRealName);
			
			session.setAttribute("calendarUser", sCalendarUser);
			session.setAttribute("userList", list);
			session.setAttribute("showFutureTasksOption", showFutureTasksOption);
			
			//Wyrzuca na ekran strone
			request.setAttribute("activeTab", "ShowCalendar.do");
			
			af = mapping.findForward("showCalendar");
			
			return af;
		}
		else
		{
			//Wyrzuca na ekran strone
			return mapping.findForward("welcome");
		}
	}
	
}
