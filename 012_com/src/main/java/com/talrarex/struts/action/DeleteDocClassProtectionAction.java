/*
 * Removes all rights of one user or group to a document class, for administrators only. It deletes
 * the matching entry in the authorization tree, the user's condition protection rows and the
 * document class protection held by the protection service. It then rebuilds the protection list
 * for the class, clears the cached rights tree of that user or group and shows the list with a
 * success message.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassConditionProtectionTable;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocClassProtection;
import com.talrarex.util.DocClassProtectorUtils;
import com.talrarex.util.Tools;
import com.valdador.pwfl.archive.DocumentProtectionService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteDocClassProtectionAction extends Action{

    public static Logger log = org.apache.log4j.Logger.getLogger(DeleteDocClassProtectionAction.class);
    public ActionForward execute( ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response )
    {

        log.debug("******************************DeleteDocClassProtectionAction********************");
        // getSession() creates a session if none exists; a user that is not an administrator is
        // sent to "welcome" and nothing is deleted.
        if (!Authorization.checkIsUserAdmin((String) request.getSession().getAttribute("username"))) {
            return mapping.findForward("welcome");
        }


        String docclassId = request.getParameter("docclassId");
        /** Pobranie z URL'a identyfikatora z którego następuje zmiana
         */
        String protectionSource = request.getParameter("protectionSource");

        // Without a source parameter the page is treated as the standard protection view.
        if(StringUtils.isEmpty(protectionSource)) {
            protectionSource = "standardProtection";
        }

        String userId = request.getParameter("userId");
        // The user or group id may hold diacritics and arrives encoded, so it is decoded before
        // any lookup or delete.
        userId = Tools.decodeJavaUTF8String(userId);
        String isGroup = request.getParameter("isGroup");
        // true only for the string "true" in any case; null or any other value means a user, not a
        // group.
        boolean bGroup = (new Boolean(isGroup)).booleanValue();
        /*usunięcie dotychczasowych uprawnień*/
        Authorization.deleteRight("System.Archive.DocClasses." + docclassId, userId, bGroup);

        DBManagement dbm = new DBManagement();
        // This query takes the raw isGroup string, while the other calls use the parsed boolean.
        List<DocClassConditionProtectionTable> alDocClassProt = dbm.GetDocClassConditionProtectionForUser(userId,isGroup,docclassId);
        for (int i=0; i < alDocClassProt.size(); i++){
            DocClassConditionProtectionTable docClassProt = alDocClassProt.get(i);
            // Null rows are skipped; each remaining condition protection is deleted by its id.
            if(docClassProt!=null){
                dbm.deleteDocClassConditionProtection(docClassProt.getId().toString());
            }
        }

        DocumentProtectionService dps = SpringContext.getBean(DocumentProtectionService.class);
        dps.deleteDocumentClassProtection(userId, bGroup, Long.valueOf(docclassId));


        // The list is built after all deletions, so it shows the rights that are left.
        ArrayList<DocClassProtection> alDocClassProtection = DocClassProtectorUtils.getUserRightList(request, docclassId, protectionSource);
        request.setAttribute("alDocClassProtection", alDocClassProtection);
        /*czyszczenie drzewa uprawnień*/
        Authorization.clearRightsTree(userId);

        /*komunikat o powodzeniu zmiany praw dla klasy dokumentów*/
        String message = MessageHelper.getMessage("Pomyslnie_usunieto_uprawnienia_do_klasy_dokumentow");

        // Success is set without a check, because every failure above throws out of execute.
        request.setAttribute("messageType", "success");
        request.setAttribute("auditSuccess", true);
        request.setAttribute("message",message);
        request.setAttribute("protectionSource", protectionSource);
        return mapping.findForward("showNewDocClassProtections");

    }
}
