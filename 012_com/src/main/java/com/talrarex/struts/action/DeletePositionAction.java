/*
 * Deletes a position on an administrator's request and rebuilds the position list, using the same
 * showClearedData routing as the unit deletion. The position is looked up by its numeric id and
 * deleted by its symbol. setupPages is not called from execute. It derives paging, export and sort
 * settings from displaytag request parameters for a table with id "group" and stores them in the
 * instance fields.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.util.Authorization;
import com.talrarex.util.UsersManagement;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.displaytag.util.ParamEncoder;

public class DeletePositionAction extends Action {

    public static Logger log = Logger.getLogger(DeletePositionAction.class);
    /**
     * Offset of the first row to show, derived from the page number in setupPages.
     */
    private int iOffset;
    /**
     * Rows per page, set to 20 by setupPages.
     */
    private int iPageSize;
    private int iMaxPageSize;
    /**
     * ORDER BY clause with a leading space, or empty when no sort column is known.
     */
    private String sOrderBy;
    /**
     * True when the request carries displaytag's export parameter for the table.
     */
    private boolean bExport;

    public DeletePositionAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        log.debug("******************************DeletePositionAction********************");
        try {
            HttpSession session = request.getSession(false);
            if (session == null || !Authorization.checkIsUserAdmin((String) session.getAttribute("username"))) {
                return mapping.findForward("welcome");
            }
            // As in the unit action, "clearedPositions" and "clearedOrganizationalUnits" only
            // switch views; other values or none run the delete.
            if (request.getParameter("showClearedData") == null || request.getParameter("showClearedData").trim().compareToIgnoreCase("clearedPositions") != 0) {
                if (request.getParameter("showClearedData") == null || request.getParameter("showClearedData").trim().compareToIgnoreCase("clearedOrganizationalUnits") != 0) {
                    String sPositionId = request.getParameter("positionId");
                    if (StringUtils.isNotBlank(sPositionId)) {
                        // A non-numeric id throws NumberFormatException, which the outer catch
                        // handles with the generic message.
                        Long positionId = Long.valueOf(sPositionId);
                        StructureService ss = ServiceFactory.getStructureService();
                        // The position is loaded first because deletion goes by symbol; its "user"
                        // relation is requested along with it.
                        Position p = ss.getPosition(positionId, new String[]{"user"});
                        log.debug("Rozpoczynam usuwanie stanowiska o id: " + sPositionId);

                        try {
                            ss.deletePosition(p.getSymbol());
                            request.setAttribute("message", MessageHelper.getMessage("Stanowisko_zostalo_usuniete") + ".");
                            request.setAttribute("messageType", "success");
                            request.setAttribute("auditSuccess", true);
                            log.debug("Stanowisko o id: " + sPositionId + " zostalo usuniete.");
                        } catch (Exception ex) {
                            log.debug("Nie udalo sie usunac stanowiska o id: " + sPositionId);
                            log.error(ex.getMessage(), ex);
                            // Here the exception's own message is shown, unlike the fixed text
                            // used for unexpected errors.
                            request.setAttribute("message", ex.getMessage());
                            request.setAttribute("messageType", "error");
                            request.setAttribute("auditSuccess", false);
                        }
                    }

                    session.setAttribute("clearedPositions", null);
                    session.setAttribute("clearedOrganizationalUnits", null);
                    session.setAttribute("searchPositionForm", null);
                    PositionsAction positionsAction = new PositionsAction();
                    // Run only to fill the request with the list; its forward is dropped.
                    positionsAction.execute(mapping, form, request, response);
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

        return mapping.findForward("showNewPositions");
    }

    public void setupPages(HttpServletRequest request, String userName) {
        this.iPageSize = 20;
        this.iOffset = 0;
        int iSortColumnNr = 0;
        int iSortOrderType = 0;
        String sSortColumnName = "";
        new DBManagement();
        // The starting page number is the value getUserDefinedPageSize returns for the user. A
        // page parameter in the request replaces it.
        int iPageNr = UsersManagement.getUserDefinedPageSize(userName);

        try {
            // ParamEncoder gives the table-specific name that displaytag uses for the page
            // parameter of table "group".
            String pageNr = (new ParamEncoder("group")).encodeParameterName("p");
            log.debug("pageNr:" + pageNr);
            String sVal = request.getParameter(pageNr);
            log.debug("sVal:" + sVal);
            if (sVal != null) {
                iPageNr = Integer.parseInt(sVal);
            }

            // Page 3 gives offset (3-1)*20 = 40. Page 0 or below would give a negative offset, so
            // it is clamped to 0. A non-numeric page is caught below and leaves the offset at 0.
            this.iOffset = (iPageNr - 1) * this.iPageSize;
            if (this.iOffset < 0) {
                this.iOffset = 0;
            }
        } catch (Exception e) {
            log.debug("Blad, Brak paging");
            log.error(e.getLocalizedMessage(), e);
        }

        this.bExport = false;

        try {
            String exportType = (new ParamEncoder("group")).encodeParameterName("e");
            log.debug("exportType:" + exportType);
            String sVal = request.getParameter(exportType);
            log.debug("exportType param. value: " + sVal);
            this.bExport = sVal != null;
        } catch (Exception e) {
            log.debug("Blad, brak exportu");
            log.error(e.getLocalizedMessage(), e);
        }

        try {
            String sOrder = (new ParamEncoder("group")).encodeParameterName("o");
            String sSortColumnNr = (new ParamEncoder("group")).encodeParameterName("s");
            log.debug("sOrder:" + sOrder);
            String sOrderVal = request.getParameter(sOrder);
            String sSortColumnNrVal = request.getParameter(sSortColumnNr);
            log.debug("sOrderVal:" + sOrderVal);
            // Set before parsing, so a failed parse still sorts by name.
            sSortColumnName = "name";
            if (sOrderVal != null) {
                // If the order parameter is present but the column parameter is not,
                // parseInt(null) throws after the order type is set. Sorting then stays on name,
                // with that direction.
                iSortOrderType = Integer.parseInt(sOrderVal);
                iSortColumnNr = Integer.parseInt(sSortColumnNrVal);
                // Columns 1, 2, 4 and 6 map to name, symbol, hpSymbol and ouSymbol; any other
                // number keeps name.
                if (iSortColumnNr == 1) {
                    sSortColumnName = "name";
                }

                if (iSortColumnNr == 2) {
                    sSortColumnName = "symbol";
                }

                if (iSortColumnNr == 4) {
                    sSortColumnName = "hpSymbol";
                }

                if (iSortColumnNr == 6) {
                    sSortColumnName = "ouSymbol";
                }
            }
        } catch (Exception e) {
            log.debug("Blad, brak sort");
            log.error(e.getLocalizedMessage(), e);
        }

        log.debug("iPageNr: " + iPageNr + ", iOffset: " + this.iOffset);
        this.sOrderBy = "";
        // Example: o=1 and s=2 give " ORDER BY symbol DESC ", and o=2 gives ASC. With no o
        // parameter the result is " ORDER BY name" with no direction. The string stays empty only
        // if the encoder failed before the name was set.
        if (sSortColumnName.compareTo("") != 0) {
            this.sOrderBy = this.sOrderBy + " ORDER BY " + sSortColumnName;
            if (iSortOrderType == 2) {
                this.sOrderBy = this.sOrderBy + " ASC ";
            }

            if (iSortOrderType == 1) {
                this.sOrderBy = this.sOrderBy + " DESC ";
            }
        }

    }
}
