/*
 * Serves the user-views tab. Without a "type" parameter it renders the tab shell, with a flag
 * saying whether the user may see every view. Type "completed" pages through the user's activity
 * statuses using displaytag paging and sorting parameters. Any other type lists saved search
 * views, either every view or the user's views of that type, with translated names and
 * descriptions. The tableRequest parameter chooses between the table fragment and the full page. A
 * request with no session, or with no user in the session, goes to "disconnect".
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.database.workflow.activities.ActivityStatusExtended;
import com.talrarex.database.workflow.activities.ActivityStatusManagerExtended;
import com.valdador.pwfl.workflow.activity.ActivityStatusType;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.util.Authorization;
import com.talrarex.util.Tools;
import com.talrarex.util.UsersManagement;

import java.sql.SQLException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.displaytag.util.ParamEncoder;

public class ShowUserViewsAction extends Action {

	public static final Logger LOG = Logger.getLogger(ShowUserViewsAction.class);
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		LOG.trace("******************** ShowUserViewsAction ********************");
		
		HttpSession session = request.getSession(false);
		if(session == null || session.getAttribute("username") == null) {
			return mapping.findForward("disconnect"); // Nie ma sesji lub nie ma usera w sesji
		}
		
		new I18Nxpdl(request);
		I18NCustom customI18n = new I18NCustom(request);
		
		String sUserName = (String)session.getAttribute("username");
		String type = request.getParameter("type");
		// With no type, the shell page is shown, and the tab content is presumably fetched later
		// with a type parameter.
		if (type == null) {
			request.setAttribute("ViewPrivate", "true");
			request.setAttribute("ViewPublic", "true");
			request.setAttribute("ViewAll", showAllViews(sUserName));
			request.setAttribute("activeTab", "ShowUserViews.do");
			return mapping.findForward("showUserViews");
		}
		// The page size comes from the user's own settings and is used both for the status query
		// and as an attribute for the page.
		int pageSize = UsersManagement.getUserDefinedPageSize(sUserName);
		int totalCount = 0;
		
		//zakładki 'zakonczone zadania' i inne zakładki pochodnych tabel
		if (type.compareToIgnoreCase("completed") == 0) {
			
			// parametry stronicowania i sortowania tabeli displaytag: p - strona, o - kierunek, s - kolumna
			ParamEncoder paramEncoder = new ParamEncoder("statusesTable");
			// ParamEncoder turns "statusesTable" plus a short key into the parameter name
			// displaytag uses for that table.
			String pageNumber = request.getParameter(paramEncoder.encodeParameterName("p"));
			String orderProperty = request.getParameter(paramEncoder.encodeParameterName("o"));
			String sortProperty = request.getParameter(paramEncoder.encodeParameterName("s"));
			String statusType = request.getParameter("status_type");
			
			int firstResult = 0;
			if (!Tools.isNullOrEmpty(pageNumber)) {
				// Page numbers start at 1. For example, page 3 with a page size of 20 gives
				// firstResult (3-1)*20 = 40. A non-numeric value throws NumberFormatException.
				firstResult = (Integer.parseInt(pageNumber)-1)*pageSize;
			}
			boolean orderAscending = false;
			if (!Tools.isNullOrEmpty(orderProperty)) {
				// Only the displaytag order value 2 means ascending. Any other value, or no value,
				// gives descending.
				orderAscending = Integer.parseInt(orderProperty) == 2;
			}
			if (Tools.isNullOrEmpty(sortProperty)) {
				sortProperty = "createDate";
			}
			List<ActivityStatusExtended> statuses;
			if (Tools.isNullOrEmpty(statusType)) {
				statuses = ActivityStatusManagerExtended.getAllActivitiesCurrentStatusWithNames(sUserName, firstResult, pageSize, sortProperty, orderAscending);
				totalCount = ActivityStatusManagerExtended.countAllActivitiesCurrentStatus(sUserName).intValue();
			} else {
				// Filtering uses a single status type. The count below uses the same filter, so
				// totalCount matches the paged list.
				ActivityStatusType[] activityStatusTypes = new ActivityStatusType[] {
						ActivityStatusType.createActivityStatus(statusType)
				};
				statuses = ActivityStatusManagerExtended.getActivitiesCurrentStatusWithNames(sUserName, activityStatusTypes, firstResult, pageSize, sortProperty, orderAscending);
				totalCount = ActivityStatusManagerExtended.countActivitiesCurrentStatus(sUserName, activityStatusTypes).intValue();
			}
			
			request.setAttribute("completedTasksView", "true");
			request.setAttribute("status_type", statusType);
			request.setAttribute("statuses", statuses);
			request.setAttribute("pageSize", pageSize);
			request.setAttribute("totalCount", totalCount);
			request.setAttribute("firstResult", firstResult);
			
		} else {
			//zakładki z widokami uzytkownika, grupy i wszystkie ( widoki publiczne i prywatne )
			DBManagement dbManagement = new DBManagement(request);
			List<UserSearchViewTable> alUserViews = null;
			// "all" returns every saved view regardless of owner, and the page is told through
			// showAllViews.
			if(type.compareToIgnoreCase("all") == 0) {
				alUserViews = dbManagement.GetAllUserSearchViews();
				request.setAttribute("showAllViews", true);
			}
			else {
				alUserViews = dbManagement.GetAllUserSearchViewsForUserWithType(sUserName, type);
				request.setAttribute("showAllViews", false);
			}
			
			// totalCount stays 0 when the lookup returns null.
			if (alUserViews != null)
				totalCount = alUserViews.size();
			
			for (UserSearchViewTable userView:alUserViews) {
				// The stored name and description are used as i18n keys and replaced in place by
				// their translations before the list is shown.
				userView.setViewDescr(customI18n.getString(userView.getViewDescr()));
				userView.setViewName(customI18n.getString(userView.getViewName()));
			}
			request.setAttribute("iMaxPageSize", String.valueOf(totalCount));
			request.setAttribute("iPageSize", String.valueOf(pageSize));
			request.setAttribute("alUserViews", alUserViews);
		}
		
		// Boolean.valueOf gives false for a missing parameter, so the full page is the default.
		Boolean tableRequest = Boolean.valueOf(request.getParameter("tableRequest"));
		request.setAttribute("activeTab", "ShowUserViews.do");
		if (tableRequest) {
			return mapping.findForward("showTypedUserViewsTable");
		} else {
			return mapping.findForward("showTypedUserViews");
		}
	}
	
	
	/**
	 * Returns "true" only when the "System" right check gives 0. A SQLException is logged and the
	 * result stays "false". The value is a string because it is stored as a request attribute for
	 * the page.
	 */
	private String showAllViews(String sUserName) {
		String showAllViews = "false";
		try {
			int iRes=Authorization.checkRight("System",sUserName,false,false);
	        if(iRes == 0)
	        	showAllViews = "true";
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
		}
		return showAllViews;
	}

}
