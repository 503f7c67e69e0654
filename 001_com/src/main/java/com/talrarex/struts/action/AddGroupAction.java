/*
 * Creates a workflow user group from the submitted form through Shark's user-group administration,
 * after checking that the name is non-empty, has none of a set of special characters and is not
 * already taken. The result is reported to the view through the "messageType" and "message"
 * request attributes. Whether creation succeeds or fails, the user's page size and the current
 * group list are then loaded and the request goes to "showNewGroups". A request with no existing
 * session goes straight to "disconnect".
 */
package com.talrarex.struts.action;

import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.GroupDataForm;
import com.talrarex.util.GroupInfo;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.util.ServiceFactory;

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
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;

public class AddGroupAction extends Action {

    public static Logger log = Logger.getLogger(AddGroupAction.class);

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        log.trace("******************** AddGroupAction.ActionForward ********************");
        I18N oMessage = new I18N(request);
        // Passing false means no new session is created, so an expired session goes to
        // "disconnect" before any group work is done.
        HttpSession session = request.getSession(false);
        if (session == null) {
            return mapping.findForward("disconnect");
        }
        String userName = (String)session.getAttribute("username");

        GroupDataForm groupData = (GroupDataForm)form;
        // Each failing branch sets this localized text before it throws, so the catch block can
        // show it. It stays null if another call, such as doesGroupExist, throws instead.
        String message = null;

        UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();
        log.debug("Name: " + groupData.getGroupName());
        log.debug("Descr: " + groupData.getGroupDescr());
        try {
            if (groupData.getGroupName() == null || groupData.getGroupName().length() == 0) {
                message = oMessage.getString("Grupa_uzytkownikow_musi_posiadac_nazwe");
                throw new IllegalArgumentException("Grupa użytkowników musi posiadać niepustą nazwę.");
            } else if (!groupData.getGroupName().matches("[^'\"&%#\\\\+]*")) {
                message = oMessage.getString("Nazwa_grupy") + " " + oMessage.getString("nie_moze_zawierac_znakow_specjalnych");
                throw new IllegalArgumentException("Nazwa grupy zawiera znaki specjalne");
            } else if (uga.doesGroupExist(groupData.getGroupName())) {
                message = oMessage.getString("Taka_grupa_juz_istnieje");
                throw new IllegalArgumentException("Nazwa grupy musi być unikalna w systemie");
            } else {
                log.debug("Dodaje grupę do systemu: " + groupData.getGroupName());
                try {
                    uga.createGroup(groupData.getGroupName(), groupData.getGroupDescr());
                } catch (BaseException e) {
                    message = oMessage.getString("Wystapil_nieoczekiwany_blad");
                    // The error is rethrown with a generic message so that the outer catch records
                    // it like the validation failures.
                    throw e;
                }
                log.debug("Dodano: " + groupData.getGroupName());
                request.setAttribute("messageType", "success");
                request.setAttribute("message", oMessage.getString("Grupa_zostala_dodana"));
                // "auditSuccess" is set only on this path, after createGroup has returned.
                request.setAttribute("auditSuccess", true);
            }
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            request.setAttribute("messageType", "error");
            request.setAttribute("message", message);
        }

        // This runs after both success and failure, so the group list page always gets its page
        // size and data.
        UserSettingsService uss = ServiceFactory.getUserSettingsService();
        int pageSize = uss.getUserPageSize(userName);
        request.setAttribute("pageSize", pageSize);

        GroupAdminAction groupAdminAction = new GroupAdminAction();
        List<GroupInfo> alGroupList = groupAdminAction.GetGroupList(request);
        request.setAttribute("groupsInfo", alGroupList);
        return mapping.findForward("showNewGroups");

    }
}
