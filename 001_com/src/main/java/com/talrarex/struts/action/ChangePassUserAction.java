/*
 * Changes a user's password for a logged-in session. It sets the new password through Shark's
 * user-group administration only when the form's password and confirmation match. It then passes a
 * localized success or error message and an external flag to UsersAdminAction, whose forward it
 * returns. Requests without a "username" session attribute go to "welcome".
 */
package com.talrarex.struts.action;

import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.UserDataForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;

public class ChangePassUserAction extends Action {

    public static Logger log = org.apache.log4j.Logger
            .getLogger(ChangePassUserAction.class);

    @Override
    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        log.debug("******************************ChangePassUserAction********************");

        I18N oMessage = new I18N(request);
        UserDataForm userData = (UserDataForm) form;

        // Passing false never creates a session, so a request without a session counts as not
        // logged in.
        HttpSession session = request.getSession(false);
        if (session != null && session.getAttribute("username") != null) {
            // The target account comes from the form, not from the session's username.
            String username = userData.getUserName();
            UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();
            log.debug("username:" + username);

            UsersAdminAction userAdminAction = new UsersAdminAction();
            String userPassword = userData.getUserPassword();
            String userConfPassword = userData.getUserConfPassword();
            // compareTo returns 0 exactly when the strings are equal; a null password from the
            // form would throw a NullPointerException here.
            if (userPassword.compareTo(userConfPassword) == 0) {
                uga.setPassword(username, userData.getUserPassword());
                userAdminAction.setSMessage(oMessage.getString("Haslo_uzytkownika")+" "+username+" "+oMessage.getString("zostalo_zmienione")+"." );
                userAdminAction.setSMessageType("success");
            } else {
                userAdminAction.setSMessage(oMessage.getString("Haslo_uzytkownika_i_potwierdzenie_hasla_sa_rozne")+"."+oMessage.getString("Haslo_uzytkownika")+" "+username+" "+oMessage.getString("nie_zostalo_zmienione")+"." );
                userAdminAction.setSMessageType("error");
            }

            userAdminAction.setBExternal(true);

            log.debug(userAdminAction.getSMessage());

            // The same mapping, form, request and response are passed on, so the delegated
            // action's forward becomes this action's result.
            return userAdminAction.execute(mapping, form, request, response);
        } else {
            return mapping.findForward("welcome");
        }

    }
}
