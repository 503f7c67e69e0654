/*
 * Deletes an organizational unit on an administrator's request and then rebuilds the unit list.
 * The showClearedData parameter picks the route, trimmed and compared ignoring case. The values
 * "clearedPositions" and "clearedOrganizationalUnits" forward straight to those views without
 * deleting, and any other value or none performs the delete. After a delete attempt the stored
 * search form and cleared-data session attributes are reset. OrganizationalUnitsAction then fills
 * the request, and its own forward is ignored in favour of showNewOrgUnits.
 */
package com.talrarex.struts.action;

import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.web.util.ServletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteOrgUnitAction extends Action {

    public static Logger log = Logger.getLogger(DeleteOrgUnitAction.class);

    public DeleteOrgUnitAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        log.debug("******************************DeleteOrgUnitAction********************");
        try {
            HttpSession session = request.getSession(false);
            // Only administrators pass; a missing session or a non-admin user goes to welcome.
            if (session == null || !Authorization.checkIsUserAdmin((String) session.getAttribute("username"))) {
                return mapping.findForward("welcome");
            }
            if (request.getParameter("showClearedData") == null || request.getParameter("showClearedData").trim().compareToIgnoreCase("clearedPositions") != 0) {
                if (request.getParameter("showClearedData") == null || request.getParameter("showClearedData").trim().compareToIgnoreCase("clearedOrganizationalUnits") != 0) {
                    String orgUnitId = request.getParameter("orgUnitId");
                    // A null, empty or all-blank id skips deletion, but the list is still
                    // refreshed below.
                    if (orgUnitId != null && orgUnitId.trim().compareToIgnoreCase("") != 0) {
                        log.debug("Rozpoczynam usuwanie jednostki organizacyjnej o id: " + orgUnitId);

                        // A failed deletion is caught here rather than by the outer handler, so
                        // the list is still refreshed and shown with the error message.
                        try {
                            StructureService ous = ServiceFactory.getStructureService();
                            Long ouId = ServletUtils.readLong(orgUnitId);
                            ous.deleteOrganizationalUnit(ouId);
                            log.debug("Jednostka organizacyjna o id: " + orgUnitId + " została usunięta.");
                            request.setAttribute("message", MessageHelper.getMessage("Usunieto_jednostke_organizacyjna"));
                            request.setAttribute("messageType", "success");
                            request.setAttribute("auditSuccess", true);
                        } catch (Exception ex) {
                            log.debug("Nie udało się usunąć jednostki organizacyjnej o id: " + orgUnitId);
                            log.error(ex.getMessage(), ex);
                            request.setAttribute("message", MessageHelper.getMessage("Wystapil_blad_podczas_usuwania_jednostki_organizacyjnej"));
                            request.setAttribute("messageType", "error");
                        }
                    }

                    session.setAttribute("searchOrgUnitForm", null);
                    session.setAttribute("clearedPositions", null);
                    session.setAttribute("clearedOrganizationalUnits", null);
                    OrganizationalUnitsAction oua = new OrganizationalUnitsAction();
                    // Called only to populate request attributes; its returned forward is
                    // discarded.
                    oua.execute(mapping, form, request, response);
                } else {
                    return mapping.findForward("showClearedOrganizationalUnits");
                }
            } else {
                return mapping.findForward("showClearedPositions");
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            request.setAttribute("message", MessageHelper.getMessage("Wystapil_nieoczekiwany_blad"));
            request.setAttribute("messageType", "error");
        }

        return mapping.findForward("showNewOrgUnits");
    }
}
