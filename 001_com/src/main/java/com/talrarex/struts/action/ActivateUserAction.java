/*
 * Activates the user named in the request and then adds that user to the requested group through
 * the user service. It writes a success or error message onto the request, then rebuilds the paged
 * user list and forwards to "showNewUsers". A failed activation does not stop the list from being
 * rebuilt, so the same view shows the error. A request with no existing session is sent to
 * "disconnect" before any parameter is read.
 */
package com.talrarex.struts.action;

import com.talrarex.util.UserInfo;
import com.talrarex.util.UsersDisplayTagUtils;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.exception.ServiceException;

import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ActivateUserAction extends Action {

    public static Logger log = Logger.getLogger(ActivateUserAction.class);

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        log.debug("******************************ActivateUserAction********************");
        // getSession(false) returns null instead of creating a session, so a request without one
        // goes straight to "disconnect".
        HttpSession session = request.getSession(false);
        if (session == null) {
            return mapping.findForward("disconnect");
        }

        String username = (String) session.getAttribute("username");
        String userToActivate = request.getParameter("userId");
        // The id is URL-decoded and then stripped of every single quote, so "o'neil" becomes
        // "oneil". That cleaned value is what gets activated and what appears in the message.
        userToActivate = URLDecoder.decode(userToActivate, "UTF-8");
        userToActivate = userToActivate.replaceAll("[']", "");

        String groupToAttach = request.getParameter("groupToAttach");
        // The group name is only URL-decoded; quotes in it are kept.
        groupToAttach = URLDecoder.decode(groupToAttach, "UTF-8");

        try {
            // Activation runs before group attachment, so if activation throws, the user is not
            // added to the group.
            activateUserAndAttachToGroup(userToActivate, groupToAttach);
            request.setAttribute("auditSuccess", true);
            log.debug("Activate OK");
            request.setAttribute("messageType", "success");
            request.setAttribute("activateMessage", MessageHelper.getMessage("Uzytkownik") + " " + userToActivate + " "
                    + MessageHelper.getMessage("zostal_aktywowany") + ".");
        } catch (ServiceException e) {
            request.setAttribute("messageType", "error");
            request.setAttribute("activateMessage",
                    MessageHelper.getMessage("Licencja_systemu_nie_pozwala_na_liczbe_uzytkownikow_powyzej") + " "
                            + LicenseAccessor.getInstance().getMaxUsers() + ".");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            request.setAttribute("messageType", "error");
            request.setAttribute("activateMessage", e.getMessage() != null ? e.getMessage() : e.toString());
        }

        // pobranie informacji o wybranej przez uzytkownika liczbie wierszy na liscie
        Integer pageSize = ServiceFactory.getUserSettingsService().getUserPageSize(username);

        CountedResult<UserInfo> allUsersList = UsersDisplayTagUtils.getUserList(request, pageSize);

        Long maxPageSize = allUsersList.getTotal();

        // For a display-tag export, the page size reported to the view becomes the total count, so
        // with 250 users iPageSize is "250" rather than the user's own setting.
        if (UsersDisplayTagUtils.isDisplayTagExport(request)) {
            pageSize = maxPageSize.intValue();
        }

        // The view receives both sizes as strings and the current page's rows as usersInfo.
        request.setAttribute("iMaxPageSize", String.valueOf(allUsersList.getTotal()));
        request.setAttribute("iPageSize", pageSize.toString());
        request.setAttribute("usersInfo", allUsersList.getData());

        return mapping.findForward("showNewUsers");
    }

    private void activateUserAndAttachToGroup(String userName, String groupName) throws Exception {
        UserService us = ServiceFactory.getUserService();
        us.activateUser(userName);
        us.addUserToGroup(userName, groupName);
    }

}
