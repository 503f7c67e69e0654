/*
 * Removes a user from a group when the request comes from the group's page, then returns that
 * group's refreshed member list. It shares the static deleteUserFromGroup with
 * DeleteGroupFromUserAction, so the last-group, private-view and withViews rules apply here too.
 * Only the follow-up list and the forward differ.
 */
package com.talrarex.struts.action;

import com.valdador.pwfl.web.util.SessionUtils;

import java.net.URLDecoder;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteUserFromGroupAction extends Action {

    public DeleteUserFromGroupAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        HttpSession session = request.getSession(false);
        // Without a session holding a username the caller goes to disconnect, and nothing changes.
        if(session != null && session.getAttribute("username") != null) {
            String groupId = URLDecoder.decode(request.getParameter("groupId"), "UTF-8");
            String userId = URLDecoder.decode(request.getParameter("userId"), "UTF-8");
            DeleteGroupFromUserAction.deleteUserFromGroup(userId, groupId, request, response);
            EditGroupAction editGroupAction = new EditGroupAction();
            ArrayList alUserList = editGroupAction.GetUsersForGroup(groupId, request, SessionUtils.getLoggedUserName());
            request.setAttribute("userList", alUserList);
            return mapping.findForward("showNewGroupUsers");
        } else {
            return mapping.findForward("disconnect");
        }
    }
}
