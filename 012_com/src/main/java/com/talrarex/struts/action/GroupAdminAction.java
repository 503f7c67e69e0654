/*
 * Lists user groups for the admin screen, optionally filtered by the name and description saved in
 * the session's "searchGroupForm". Filter values become criteria on UserGroup in a Hibernate
 * DetachedCriteria, and each match is copied into a GroupInfo carrying name and description.
 * execute decides whether the saved form survives, then publishes the list with the user's page
 * size and a one-shot status message. It picks the forward from the "internal" parameter.
 */
package com.talrarex.struts.action;

import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.SearchGroupForm;
import com.talrarex.util.GroupInfo;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserGroupFinder;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.hibernate.HibernateFilter;
import com.valdador.pwfl.search.hibernate.SimpleHibernateFilter;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.criterion.DetachedCriteria;

public class GroupAdminAction extends Action {

	public static Logger log = Logger.getLogger(GroupAdminAction.class);	
	
	private I18N oMessage = new I18N();

	/**
	 * Both fields are static, so one value is shared by every request. execute shows sMessage and
	 * clears it unless bExternal was set, then always resets bExternal.
	 */
	public static String sMessage = "";
	public static boolean bExternal = false;
	
	/**
	 * Without a saved search form the map is null, no filters are built, and every group is
	 * returned.
	 */
	public List<GroupInfo> GetGroupList(HttpServletRequest request) throws Exception{
	
		HttpSession session = request.getSession(false);
		HashMap<String,String> hmGroupData = getSearchForm(request);
		
		
		return GetGroupList(request,hmGroupData);
	}
		
	/**
	 * Zwraca listę grup spełniających żądane kryteria
	 * @param request
	 * @param hmGroupData Mapa danych po których ma być filtrowane grupy.
	 * @return
	 * @throws Exception
	 */
	public List<GroupInfo> GetGroupList(HttpServletRequest request,HashMap<String,String> hmGroupData) throws Exception {
		// Each filter is added to one criteria, so a group must match all of them.
		List<GroupInfo> result = new ArrayList<>();
		UserGroupFinder userGroupFinder = FinderFactory.getUserGroupFinder();
		FinderFactory.getUserFinder();

		List<HibernateFilter> filters = prepareFilters(hmGroupData);

		DetachedCriteria dc = DetachedCriteria.forClass(UserGroup.class);
		filters.forEach(filter -> dc.add(filter.buildCriterion()));

		List<UserGroup> groups = userGroupFinder.findByCriteria(dc);
		groups.forEach(group -> {
			GroupInfo info = new GroupInfo();
			info.setM_sGroupName(group.getName());
			info.setM_sGroupDescription(group.getDescription());

			result.add(info);
		});
		return result;
	}

	/**
	 * Returns null, not an empty map, when no form is in the session; prepareFilters then builds
	 * no filters.
	 */
	private HashMap<String,String> getSearchForm(HttpServletRequest request) {
		HashMap<String,String> hmUserData = new HashMap<>();
		HttpSession session = request.getSession(false);
		SearchGroupForm searchUserForm = (SearchGroupForm) session.getAttribute("searchGroupForm");
		if (null!=searchUserForm){
			hmUserData.put("name", searchUserForm.getSearchGroupName());
			hmUserData.put("description", searchUserForm.getSearchGroupDesc());
			return hmUserData;
		}
		return null;
	}

	/**
	 * Runs the same query and conversion as GetGroupList with a given map; the request argument is
	 * not read.
	 */
	public List<GroupInfo> getGroups(HttpServletRequest request, HashMap<String, String> hmUserData) {
		List<GroupInfo> result = new ArrayList<>();
		UserGroupFinder userGroupFinder = FinderFactory.getUserGroupFinder();
		FinderFactory.getUserFinder();

		List<HibernateFilter> filters = prepareFilters(hmUserData);

		DetachedCriteria dc = DetachedCriteria.forClass(UserGroup.class);
		filters.forEach(filter -> dc.add(filter.buildCriterion()));

		List<UserGroup> groups = userGroupFinder.findByCriteria(dc);
		groups.forEach(group -> {
			GroupInfo info = new GroupInfo();
			info.setM_sGroupName(group.getName());
			info.setM_sGroupDescription(group.getDescription());

			result.add(info);
		});
		return result;
	}

	/**
	 * Only the "name" and "description" keys are read; other keys are ignored.
	 */
	private List<HibernateFilter> prepareFilters(HashMap<String, String> hmUserData) {
		List<HibernateFilter> filters = new ArrayList<>();
		if (hmUserData != null) {
			filters = addFilter(filters, "name", hmUserData.get("name"));
			filters = addFilter(filters, "description", hmUserData.get("description"));
		}
		return filters;
	}

	/**
	 * A blank String adds no filter. "*" acts as a wildcard turned into "%", so "adm*" becomes
	 * "adm%" before DBUtils.valueForLike and a case-insensitive ILIKE. Values that are not Strings
	 * get an exact EQ filter. The same list is returned for chaining.
	 */
	private List<HibernateFilter> addFilter(List<HibernateFilter> filters, String property, Object value) {
		if (value instanceof String) {
			String sValue = (String) value;
			if (StringUtils.isNotBlank(sValue)) {

				if (sValue.contains("*"))
					sValue = sValue.replace("*", "%");
				filters.add(new SimpleHibernateFilter(property, DBUtils.valueForLike(sValue), FilterOperator.ILIKE));
			}
		} else
			filters.add(new SimpleHibernateFilter(property, value, FilterOperator.EQ));
		
		return filters;
	}
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		
		log.debug("******************************GroupAdminAction********************");
								
		HttpSession session = request.getSession(false);
		// Without a session the "disconnect" forward is returned before the username is read.
		if (session == null) {
			return mapping.findForward("disconnect");
		}
	    String userName = (String) session.getAttribute("username");
	    log.debug("message:"+sMessage);
	    // Boolean.valueOf gives false for a missing or non-"true" parameter, so a normal entry
	    // drops the saved form and lists all groups, while internal calls keep it and reuse the
	    // last filter.
	    boolean internal = Boolean.valueOf(request.getParameter("internal"));
	    
	    if(!internal){
	    	session.removeAttribute("searchGroupForm");
	    }

		List<GroupInfo> alGroupList = GetGroupList(request);
		request.setAttribute("message", sMessage);
		if(bExternal == false){
			sMessage = "";
		}
		bExternal = false;
		
		UserSettingsService uss = ServiceFactory.getUserSettingsService();
		int pageSize = uss.getUserPageSize(userName);
		
		request.setAttribute("defaultTab", "group");
		request.setAttribute("pageSize", pageSize);
		  
		request.setAttribute("groupsInfo", alGroupList);
		// Internal requests get the "groupsTable" forward; all others get "showGroupAdm".
		if(internal){
			return mapping.findForward("groupsTable");
		}
		else{
			return mapping.findForward("showGroupAdm");
		}
	}
}
