/*
 * Toggles a saved search view between private and public, then shows the session user's full list
 * of views. The view is loaded by the viewId request parameter, and only its owner or an admin may
 * change it; anyone else goes to the welcome page.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.util.Authorization;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PublicUserViewsAction extends Action {

    public PublicUserViewsAction() {
        super();
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        // Passing false creates no new session, so a visitor without one is sent to the disconnect
        // forward.
        HttpSession session = request.getSession(false);

        if(session == null){
            return mapping.findForward("disconnect");
        } else {
            if (session.getAttribute("username") != null)
            {
                String sUserName=(String)session.getAttribute("username");
                String sViewId=request.getParameter("viewId");


                DBManagement dbm = new DBManagement();
                UserSearchViewTable userSearchViewTable = dbm.getUserSearchView(sViewId);
                // When no view matches viewId, nothing is changed and the list below is still
                // shown.
                if (userSearchViewTable != null) {
                    if (!sUserName.equals(userSearchViewTable.getUserName()) && !Authorization.checkIsUserAdmin(sUserName)) {
                        return mapping.findForward("welcome");
                    }
                    String sAccessLevel = userSearchViewTable.getAccessLevel();

                    // toggle between private and public
                    if(sAccessLevel.compareTo("private")==0) {
                        userSearchViewTable.setAccessLevel("public");
                    }

                    // This test reads the level saved before the first branch ran, so a view just
                    // set to public is not flipped back; any other level is saved unchanged.
                    if ( sAccessLevel.compareTo("public" )==0)
                    {
                        userSearchViewTable.setAccessLevel("private");
                    }

                    dbm.changeUserSearchView(userSearchViewTable);
                }

                // The list belongs to the session user, so an admin who toggled someone else's
                // view sees their own views.
                ArrayList alUserViews=dbm.GetAllUserSearchViewsForUserWithType(sUserName, "all");
                request.setAttribute("alUserViews", alUserViews);

                return mapping.findForward("showUserViews");
            } else {
                return mapping.findForward("disconnect");
            }
        }
    }
}
