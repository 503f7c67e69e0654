/*
 * Builds the list of user groups for the group administration screen. Search criteria come from a
 * `searchGroupForm` object in the session and are turned into LIKE filters on name and
 * description. The filters are added to a Hibernate criteria query, and each resulting `UserGroup`
 * is copied into a `GroupInfo`. `execute` puts the list, the user's page size and a one-shot
 * message into the request, then forwards to either the table fragment or the full page. The
 * message and its keep flag are static, so they are shared by every request that reaches this
 * class.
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
     * Message shown on the next rendering; other code can set it, and `execute` clears it after
     * showing it unless `bExternal` is set.
     */
    public static String sMessage = "";
    /**
     * When true, the next `execute` keeps `sMessage` for a further request; `execute` always
     * resets this flag to false.
     */
    public static boolean bExternal = false;


    /**
     * Metoda pobiera liste grup z fromy
     * @param request
     * @return List
     */
    @SuppressWarnings("unchecked")
    public List<GroupInfo> GetGroupList(HttpServletRequest request) throws Exception{
        // The session is not used here; the form lookup reads the session itself.
        HttpSession session = request.getSession(false);

        //tworzymy nowy form rozrózniaj¹cy mozliwe szukane dane przez Admnistratora
        HashMap<String, String> hmGroupData=getSearchForm(request);

        // When the session holds no search form, the criteria map is null and the overload returns
        // every group unfiltered.
        return GetGroupList(request, hmGroupData);        
    }

    /**
     * Metoda pobiera liste grup spelniajacych kryteria wyszukiwania
     * @param request
     * @return
     */
    public List<GroupInfo> GetGroupList(HttpServletRequest request, HashMap<String, String> hmUserData) throws Exception{

    	List<GroupInfo> result = new ArrayList<>();
    	UserGroupFinder userGroupFinder = FinderFactory.getUserGroupFinder();
    	FinderFactory.getUserFinder();
    	List<HibernateFilter> filters = prepareFilters(hmUserData);
    	DetachedCriteria dc = DetachedCriteria.forClass(UserGroup.class);
    	// All filters go into one criteria object, so they are combined together: a group must
    	// match every filter given.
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
     * Metoda tworzy formularz szukanej grupy w formie HashMap
     * @param request
     * @return
     */
    private HashMap<String, String> getSearchForm(HttpServletRequest request){

        HashMap<String, String> hmUserData = new HashMap<String, String>();
        HttpSession session = request.getSession(false);
        SearchGroupForm searchUserForm = (SearchGroupForm)session.getAttribute("searchGroupForm");

        if(searchUserForm!=null){
            hmUserData.put("name", searchUserForm.getSearchGroupName());
            hmUserData.put("description", searchUserForm.getSearchGroupDesc());
           
            return hmUserData;
        } else {
            // Returning null rather than an empty map makes `prepareFilters` build no filters at
            // all.
            return null;
        }
    }

    /**
     * Metoda pobierająca listę grup wykorzystywana w przekierowaniu, gdzie lista
     * jest potrzebna
     * @param request
     * @param hmUserData - kryteria wyszukiwania
     * @return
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

    private List<HibernateFilter> prepareFilters(HashMap<String, String> hmUserData) {
    	List<HibernateFilter> filters = new ArrayList<>();
    	// Only the `name` and `description` keys are read; any other key in the map is ignored.
    	if(hmUserData != null) {
    		filters = addFilter(filters, "name", hmUserData.get("name"));
    		filters = addFilter(filters, "description", hmUserData.get("description"));
    	}
    	return filters;
    }
    
    /**
     * Blank strings add no filter, so an empty search field does not narrow the result.
     */
    private List<HibernateFilter> addFilter(List<HibernateFilter> filters, String property, Object value){
		if(value instanceof String) {
			String sValue = (String)value;
			if(StringUtils.isNotBlank(sValue)) {
				// The user's `*` wildcard becomes the SQL `%`; for example, `adm*` is matched as
				// `adm%` with LIKE.
				if(sValue.contains("*")) sValue = sValue.replace("*", "%");
				filters.add(new SimpleHibernateFilter(property, DBUtils.valueForLike(sValue), FilterOperator.LIKE));
			}
		} else {
			// Values that are not strings get an exact-match filter instead of LIKE.
			filters.add(new SimpleHibernateFilter(property, value, FilterOperator.EQ));
		}
		return filters;
    }

    @SuppressWarnings("unchecked")
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        log.debug("******************************GroupAdminAction********************");
        HttpSession session = request.getSession(false);
        // Without an existing session, the user name and search form cannot be read, so the user
        // is sent to `disconnect`.
        if (session == null) {
            return mapping.findForward("disconnect");
        }
        String userName = (String) session.getAttribute("username");

        // The message is read before any reset, so a message set by an earlier request is shown in
        // this one.
        log.debug("message:" + sMessage);
        List<GroupInfo> alGroupList = GetGroupList(request);
        request.setAttribute("message", sMessage);
        if (!bExternal) {
            sMessage = "";
        }
        bExternal = false;
        UserSettingsService uss = ServiceFactory.getUserSettingsService();
        int pageSize = uss.getUserPageSize(userName);
    	request.setAttribute("defaultTab", "group");
    	request.setAttribute("pageSize", pageSize);
    	request.setAttribute("groupsInfo", alGroupList);
    	// `Boolean.valueOf` yields false for a missing or non-`true` parameter, so the full page
    	// is the default.
    	boolean internal = Boolean.valueOf(request.getParameter("internal"));
    	if(internal) 
    		return mapping.findForward("groupsTable");
        return mapping.findForward("showGroupAdm");
    }
}
