/*
 * Loads one saved search view, picked by the "viewId" request parameter, for display on the
 * "showUserView" page. The view's id, name and description go into the form, while its sharing
 * entries, the logged user's page size, the view's variable distinctions and its comparators go
 * into request attributes. Any exception is logged and rethrown unchecked, so a failed load
 * returns no forward.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewProtectionTable;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.database.variableDistinguish.VariableDistinguishDB;
import com.valdador.pwfl.distinction.VariableDistinguishTable;
import com.talrarex.struts.form.UserViewForm;
import com.talrarex.util.UsersManagement;
import com.valdador.pwfl.web.support.distinction.DistinctionUtil;
import com.valdador.pwfl.web.support.distinction.dto.ComparatorDto;
import com.valdador.pwfl.web.util.SessionUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProtectionUserViewsAction extends Action
{
    public static Logger log = Logger.getLogger(ProtectionUserViewsAction.class);

    public ProtectionUserViewsAction()
    {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            String userName = SessionUtils.getLoggedUserName();
            UserViewForm userViewForm = (UserViewForm)form;
            String viewId = request.getParameter("viewId");
			DBManagement dbm = new DBManagement();
			UserSearchViewTable usv = dbm.getUserSearchView(viewId);
			// When no view matches the id, the form is left unchanged, yet the sharing,
			// distinction and comparator lists below are still loaded for that same id.
			if(usv!=null){
				userViewForm.setUserViewId(viewId);
				userViewForm.setUserViewName(usv.getViewName());
				// The description falls back to the view name when it is null or empty, so the
				// page always has a text to show.
				if(usv.getViewDescr()!=null&& usv.getViewDescr().compareToIgnoreCase("")!=0)
					userViewForm.setUserViewDescr(usv.getViewDescr());
				else
					userViewForm.setUserViewDescr(usv.getViewName());
			}
			
			List<UserSearchViewProtectionTable> alSharedUser = dbm.getUserSearchViewProtection(viewId);
            request.setAttribute("alSharedUser", alSharedUser);
            request.setAttribute("pageSize", UsersManagement.getUserDefinedPageSize(userName));
	        request.setAttribute("viewId",viewId);
        	List<VariableDistinguishTable> alVariableDistinguish = VariableDistinguishDB.getAllVariablesDistinguish(viewId);
			// This is called before the list is stored, so the stored list is the same object the
			// helper received.
			DistinctionUtil.formatConditionsToDisplay(alVariableDistinguish);
	        request.setAttribute("alVariableDistinguish", alVariableDistinguish);
	        List<ComparatorDto> comparators = DistinctionUtil.getComparators(viewId);
	        request.setAttribute("comparators", comparators);
			
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            // Wrapping in an unchecked exception passes the failure to the framework instead of
            // forwarding.
            throw new RuntimeException(e);
        }
        return mapping.findForward("showUserView");
    }
}
