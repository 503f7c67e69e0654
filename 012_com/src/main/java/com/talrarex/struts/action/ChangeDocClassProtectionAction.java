/*
 * Handles a form submission that rewrites one user's or group's rights on one document class. It
 * reads the class id and the protection source from the request, calls Authorization.deleteRight
 * under the class's right prefix, then adds rights built from the form: the chosen access level
 * with the lower levels it implies, a release right for adding documents, and optional printing
 * and tasks rights. It then passes the condition settings to AddDocClassProtectionAction and puts
 * a success or error message on the request. The finally block reloads the class's rights list for
 * the page even when the update fails.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.ProtectionForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocClassProtection;
import com.talrarex.util.DocClassProtectorUtils;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeDocClassProtectionAction extends Action {

    private static final Logger log = LoggerFactory.getLogger(ChangeDocClassProtectionAction.class);

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        log.debug("******************************ChangeDocClassProtectionAction********************");

        ProtectionForm protectionForm = (ProtectionForm) form;
        String docclassId = request.getParameter("docclassId");

        String protectionSource =  request.getParameter("protectionSource");
        // A missing or empty parameter falls back to "standardProtection"; the same value is
        // passed to getUserRightList and put back on the request, so the next page keeps the
        // source.
        if (StringUtils.isEmpty(protectionSource)) {
            protectionSource = "standardProtection";
        }

        try {

            // The check sits inside the try so its message goes through the catch below, and the
            // finally still loads the list.
            if (StringUtils.isBlank(docclassId)) {
                throw new IllegalArgumentException( MessageHelper.getMessage("protection.docClassId.error") );
            }

            String userId = protectionForm.getUserName();
            String isGroup = protectionForm.getIsGroup();
            // new Boolean(String) is true only for "true" in any letter case; null or any other
            // text gives false, which means a user rather than a group.
            boolean bGroup = new Boolean(isGroup).booleanValue();

            // A non-numeric id throws NumberFormatException, a subclass of
            // IllegalArgumentException, so the catch shows that exception's own message and no
            // right is deleted or added.
            Long dcId = Long.valueOf(docclassId);

            //*** usunięcie wszystkich uprawnień do Klasy dokumentów do tego użytkownika ***//
            Authorization.deleteRight("System.Archive.DocClasses." + docclassId, userId, bGroup);

            // Levels are cumulative: "read" adds read; "modify" adds modify and read; "delete"
            // adds delete, modify and read. Any other level adds none of these, so after the
            // deleteRight call above no level right is granted.
            if (protectionForm.getRightLevel().compareTo("read") == 0) {

                Authorization.AddRight("System.Archive.DocClasses." + docclassId + "." + protectionForm.getRightLevel(),
                        protectionForm.getUserName(), bGroup, true);

            }
            if (protectionForm.getRightLevel().compareTo("modify") == 0) {

                Authorization.AddRight("System.Archive.DocClasses." + docclassId + "." + protectionForm.getRightLevel(),
                        protectionForm.getUserName(), bGroup, true);
                Authorization.AddRight("System.Archive.DocClasses." + docclassId + ".read",
                        protectionForm.getUserName(), bGroup, true);
            }
            if (protectionForm.getRightLevel().compareTo("delete") == 0) {

                Authorization.AddRight("System.Archive.DocClasses." + docclassId + "." + protectionForm.getRightLevel(),
                        protectionForm.getUserName(), bGroup, true);
                Authorization.AddRight("System.Archive.DocClasses." + docclassId + ".modify",
                        protectionForm.getUserName(), bGroup, true);
                Authorization.AddRight("System.Archive.DocClasses." + docclassId + ".read",
                        protectionForm.getUserName(), bGroup, true);
            }

            //*** dodawanie uprawnień do dodawania dokumentów ***//
            if (protectionForm.getAddDocumentInArchive() || protectionForm.getAddDocumentInProcess()) {
                //*** jeśli zaznaczono dodawanie w archiwum i procesie to dodaje tylko uprawnienie do .release
                if(protectionForm.getAddDocumentInArchive() && protectionForm.getAddDocumentInProcess())
                {
                    Authorization.addRight("System.Archive.DocClasses." + docclassId + ".release", protectionForm.getUserName(), bGroup);
                }
                //*** jeżeli tylko archiwum zaznaczone to archiwum, jeżeli tylko proces to proces ***//
                else if (protectionForm.getAddDocumentInArchive()) {
                    Authorization.addRight("System.Archive.DocClasses." + docclassId + ".release.archive", protectionForm.getUserName(), bGroup);
                } else if (protectionForm.getAddDocumentInProcess()) {
                    Authorization.addRight("System.Archive.DocClasses." + docclassId + ".release.process", protectionForm.getUserName(), bGroup);
                }
            }

            // The Boolean getters may return null, which counts as not granted; the null check
            // keeps unboxing from throwing.
            if (protectionForm.getPrintingRight() != null && protectionForm.getPrintingRight()) {
                Authorization.AddRight("System.Archive.DocClasses." + docclassId + ".printing",
                        protectionForm.getUserName(), bGroup, true);
            }

            if (protectionForm.getShowAllDocumentsRight() != null && protectionForm.getShowAllDocumentsRight()) {
                Authorization.AddRight("System.Archive.DocClasses." + docclassId + ".tasks",
                        protectionForm.getUserName(), bGroup, true);
            }

            // Runs only after all rights are written, with the parsed numeric id and the form's
            // logical connector for the conditions.
            AddDocClassProtectionAction.addDocumentClassProtectionDef(dcId, bGroup, protectionForm.getUserName(),
            		protectionForm.getConditionsLogicalConnection());

            String message = MessageHelper.getMessage("Pomyslnie_zmieniono_uprawnienia_do_klasy_dokumentow");
            request.setAttribute("messageType", "success");

            // Only the success path sets auditSuccess; the catch sets just the message type and
            // text.
            request.setAttribute("auditSuccess", true);

            request.setAttribute("message", message);

        }
        catch (IllegalArgumentException e) {
            request.setAttribute("messageType", "error");
            request.setAttribute("message", e.getMessage());
        }
        finally {

            // Runs after success, after a caught error, and also when another exception leaves the
            // try; a blank id is passed on unchanged.
            ArrayList<DocClassProtection> alDocClassProtection = DocClassProtectorUtils.getUserRightList(request, docclassId, protectionSource);

            request.setAttribute("alDocClassProtection", alDocClassProtection);
            request.setAttribute("protectionSource", protectionSource);
        }
        // Reached after success or a caught IllegalArgumentException; any other exception leaves
        // the method once the finally block has run.
        return mapping.findForward("showNewDocClassProtections");
    }

}
