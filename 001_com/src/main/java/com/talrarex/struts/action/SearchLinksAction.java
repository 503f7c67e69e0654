/*
 * Runs a search across the documents joined by one link and prepares the result page. The criteria
 * come from the submitted form, or from the form saved in the session when the request is a table
 * paging or sorting request. Displaytag page, sort and export parameters decide what DBManagement
 * returns: one page of matching documents plus a total count. Link indices are translated and
 * filtered into the visible columns, and the ids of the found files go to DocumentSearchCache.
 * Per-class print rights set the canPrint flag, and everything the page needs goes on the request,
 * with sort state kept in the session and exports audited. A request without a session username
 * goes to welcome.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.struts.form.VariableListForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocumentData;
import com.talrarex.util.UsersManagement;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentSearchCache;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkIndex;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.dto.archive.LinkIndexDto;
import com.valdador.pwfl.web.util.SessionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.extern.slf4j.Slf4j;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.displaytag.properties.MediaTypeEnum;
import org.displaytag.util.ParamEncoder;

@Slf4j
public class SearchLinksAction extends Action {

    /**
     * Both services are looked up from the Spring context in field initializers, so each action
     * instance holds its own references for all later requests.
     */
    private final LinkService linkService = SpringContext.getBean(LinkService.class);
    private final DocumentClassService documentClassService = SpringContext.getBean(DocumentClassService.class);

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
        log.info("******************************SearchLinksAction********************");
        // getSession(false) never creates a session, so a request without one skips the whole
        // search and ends at the welcome forward.
        HttpSession session = request.getSession(false);
        request.setAttribute("activeTab", "ShowArchiveViews.do");

        if (session != null && session.getAttribute("username") != null) {
            Map<String, Object> auditParams = new HashMap<>();
            Date started = new Date();
            boolean isExcelExport = false;
            String username = (String) session.getAttribute("username");
            // Zero for both sort values stands for "no sort parameters received"; they change only
            // when the order parameter is present and parses.
            int sortColumnNumber = 0;
            int sortOrderType = 0;

            // parseBoolean yields false for a missing parameter or any value other than "true" in
            // any case, so only an explicit table request reuses the stored form.
            boolean tableRequest = Boolean.parseBoolean(request.getParameter("tableRequest"));

            // lista klas dokumentow, w ktorych bedzie szukac
            ArrayList<String> searchedDocumentClasses = new ArrayList<>();

            DynaActionForm searchVariableForm = (DynaActionForm) form;

            // Paging and sorting of the result table reuse the form stored in the session by the
            // first search, so the original criteria stay in force; the incoming form is used
            // only when no form is stored yet.
            if (tableRequest && session.getAttribute("searchLinkForm") != null) {
                searchVariableForm = (DynaActionForm) session.getAttribute("searchLinkForm");
            }
            // The form is written back on every call, so a fresh search replaces the criteria that
            // later paging and sorting requests will reuse.
            session.setAttribute("searchLinkForm", searchVariableForm);

            // The same lines array serves three purposes: row 0 carries the link id, rows from
            // index 1 describe link indices and their show flags, and the whole array is passed to
            // the search query.
            VariableListForm[] variableListForm = (VariableListForm[]) searchVariableForm.get("lines");
            VariableListForm[] documentClassesListForm = (VariableListForm[]) searchVariableForm.get("docclasses");

            // An empty or non-numeric link id is not checked here; Long.valueOf throws
            // NumberFormatException further down, outside every catch in this method.
            String linkId = variableListForm[0].VarValue;
            String dateStart = (String) searchVariableForm.get("dateStart");
            String dateFinish = (String) searchVariableForm.get("dateFinish");
            // A ticked checkbox arrives as "on"; any other value, null included, leaves the date
            // column out of both the query and the export header.
            boolean showDate = "on".equals(searchVariableForm.get("showDate"));

            if (documentClassesListForm != null) {
                for (VariableListForm listForm : documentClassesListForm) {
                    // Checked class ids are collected in form order, and the first entry with a
                    // null id ends the scan, so later entries are never considered.
                    if (listForm.VarID == null) {
                        break;
                    }
                    if (listForm.VarValue != null) {
                        if (listForm.VarValue.compareToIgnoreCase("on") == 0) {
                            searchedDocumentClasses.add(listForm.VarID);
                        }
                    }
                }
            }
            boolean isExport = false;
            int maxPageSize = 0;
            int offset = 0;
            int pageNumber = 0;
            DBManagement dbm = new DBManagement();
            int pageSize = UsersManagement.getUserDefinedPageSize(username);
            try {
                // ParamEncoder("task") builds displaytag's encoded parameter name for the table
                // with id "task", and "p" is its page number. With a page size of 20, page 3 gives
                // an offset of (3-1)*20 = 40. Page 0 would give -20, which is clamped to 0.
                String pageNr = new ParamEncoder("task").encodeParameterName("p");
                log.info("pageNr:" + pageNr);
                String value = request.getParameter(pageNr);
                log.info("value:" + value);
                pageNumber = Integer.parseInt(value);
                offset = (pageNumber - 1) * pageSize;
                if (offset < 0) {
                    offset = 0;
                }

            } catch (java.lang.Exception e) {
                log.info("Blad, Brak paging");
            }

            String exportType = "";
            String exportTypeValue = "";
            try {
                exportType = new ParamEncoder("task").encodeParameterName("e");
                log.info("exportType:" + exportType);
                exportTypeValue = request.getParameter(exportType);
                log.info("value:" + exportTypeValue);
                // Any non-null export parameter switches to export mode; the value itself is
                // parsed later as a displaytag media type code.
                if (exportTypeValue != null) {
                    isExport = true;
                }
            } catch (java.lang.Exception e) {
                log.info("Blad, brak exportu");
            }

            try {
                String order = new ParamEncoder("task").encodeParameterName("o");
                String sortColumnNr = new ParamEncoder("task").encodeParameterName("s");
                log.info("order:" + order);
                String orderValue = request.getParameter(order);
                String sortColumnNrValue = request.getParameter(sortColumnNr);
                log.info("orderValue:" + orderValue);
                // The column is parsed only when an order is present. If the order parses but the
                // column does not, sortOrderType keeps its new value while sortColumnNumber stays
                // 0.
                if (orderValue != null) {
                    sortOrderType = Integer.parseInt(orderValue);
                    sortColumnNumber = Integer.parseInt(sortColumnNrValue);
                }
            } catch (java.lang.Exception e) {
                log.info("Blad, brak sort");
            }

            log.info("pageNumber:" + pageNumber
                    + ", offset" + offset
                    + ", sortOrderType" + sortOrderType
                    + ", sortColumnNumber" + sortColumnNumber);

            // Take Link and LinkIndices
            Link link = linkService.getLink(Long.valueOf(linkId));
            List<LinkIndex> linkIndices = linkService.getLinkIndicesForLink(Long.valueOf(linkId));
            // set translated values
            for (LinkIndex linkIndex : linkIndices) {
                // Each index gets its translated name and description and a reference to the
                // loaded link before any DTO is built, so both the shown columns and the filters
                // carry translated text.
                linkIndex.setName(linkService.getLinkIndexTranslation(linkIndex.getId(), TranslatedFieldType.NAME));
                linkIndex.setDescription(linkService.getLinkIndexTranslation(linkIndex.getId(), TranslatedFieldType.DESCRIPTION));
                linkIndex.setLink(link);
            }

            // take showIndices (shown columns)
            List<LinkIndexDto> showIndices = new ArrayList<>();
            // Rows from index 1 whose VarShow is "on" become visible columns, in form order, when
            // their VarName equals the string form of a link index id. A null name ends the scan,
            // and a name matching no index is silently skipped.
            for (int i=1; i<variableListForm.length; i++) {
                String name = variableListForm[i].getVarName();
                if (name == null) {
                    break;
                }
                if (variableListForm[i].VarShow != null) {
                    if (variableListForm[i].VarShow.compareToIgnoreCase("on") == 0) {
                        for (LinkIndex linkIndex : linkIndices) {
                            if (linkIndex.getId().toString().equals(name)) {
                                showIndices.add(LinkIndexDto.from(linkIndex));
                                break;
                            }
                        }
                    }
                }
            }


            List<DocumentData> documents = new ArrayList<>();
            // With no document class ticked no query runs: documents stays empty and the total
            // stays 0.
            if (!searchedDocumentClasses.isEmpty()) {
                // Exports pass -1 as both size and offset in place of the user's page values; a
                // normal search passes the computed page.
                int tempPageSize = isExport ? -1 : pageSize;
                int tempOffset = isExport ? -1 : offset;
                CountedResult<DocumentData> foundDocuments;
                try {
                    foundDocuments = dbm.searchLinkCounted(variableListForm, username, dateStart, dateFinish, tempPageSize, tempOffset, sortOrderType, sortColumnNumber, searchedDocumentClasses, showDate, true);
                } catch (ArrayIndexOutOfBoundsException e) {
                    request.setAttribute("linkId", linkId);
                    request.setAttribute("errorMessage", MessageHelper.getMessage("Bledna_konfiguracja_powiazan_indeksow"));
                    return mapping.findForward("showLinkSearchError");
                }

                maxPageSize = (int) foundDocuments.getTotal();
                documents = foundDocuments.getData();

                // On export the page attributes are rewritten so that the offset is 0 and the page
                // size equals the total, which makes the whole result read as a single page.
                if (isExport) {
                    offset = 0;
                    pageSize = maxPageSize;
                    String exportTitle = String.format("%s: %s", MessageHelper.getMessage("Nazwa_zestawu"), link.getName());
                    auditParams.put("exportTitle", exportTitle);
                    //kontrola czy dodawac date
                    String dateColumn = showDate ? ";" + MessageHelper.getMessage("Data") : "";
                    // The audited header is semicolon separated. For shown indices A and B with
                    // showDate on, it reads "Lp.;<class label>;A;B;<date label>".
                    String exportColumns = "Lp.;" + MessageHelper.getMessage("Klasa_dokumentow") + ";"
                            + showIndices.stream()
                            .map(LinkIndexDto::getTranslatedIndexName)
                            .collect(Collectors.joining(";")) + dateColumn;
                    auditParams.put("exportColumns", exportColumns);
                    // The export value is a displaytag MediaTypeEnum code. Its name becomes the
                    // audited file extension, with "excel" recorded as "xls" and flagged for the
                    // size check made at audit time.
                    String extension = MediaTypeEnum.fromCode(Integer.parseInt(exportTypeValue)).getName();
                    if (extension.equalsIgnoreCase("excel")) {
                        extension = "xls";
                        isExcelExport = true;
                    }
                    auditParams.put("fileExtension", extension);
                }
            }
            // The file ids of exactly the documents returned by this search are stored under the
            // username. When no class was selected, an empty set is stored.
            Set<Long> foundFileIds = documents.stream()
                    .map(DocumentData::getLFileId)
                    .collect(Collectors.toSet());
            DocumentSearchCache documentSearchCache = SpringContext.getBean(DocumentSearchCache.class);
            documentSearchCache.put(username, foundFileIds);

            // Filters list every index of the link, not only the columns chosen for display.
            List<LinkIndexDto> linkIndexDtos = linkIndices.stream().map(LinkIndexDto::from).collect(Collectors.toList());

            try{
                Map<String, Long> rightMap = new HashMap<>();
                long printRights;

                // Each searched class is checked against its own printing node (system, archive,
                // document classes, that class id) for this user.
                for (String id: searchedDocumentClasses) {
                    printRights = Authorization.checkRight(
                            RightTreeBuilder
                                    .builder()
                                    .system()
                                    .archive()
                                    .docClasses()
                                    .custom(id)
                                    .printing()
                                    .build(),
                            username, false, false);

                    rightMap.put(id, printRights);
                }
                // canPrint is TRUE when at least one class returned 1 or 0. Classes that returned
                // -1 are then listed by translated name, joined with ", ". For example, class 5
                // returning 1 and class 7 returning -1 gives TRUE plus the name of class 7. With
                // no searched classes the map is empty, so canPrint is FALSE.
                if (rightMap.containsValue(1L) || rightMap.containsValue(0L))
                {
                    request.setAttribute("canPrint", "TRUE");
                    if (rightMap.containsValue(-1L)) {
                        List<String> documentClassesNames = new ArrayList<>();
                        for (String id: rightMap
                                .entrySet()
                                .stream()
                                .filter(entry -> entry.getValue().equals(-1L))
                                .map(Map.Entry::getKey)
                                .collect(Collectors.toList())) {
                            documentClassesNames.add(documentClassService.getDocumentClassTranslation(Long.valueOf(id), TranslatedFieldType.NAME));
                        }
                        request.setAttribute("noPrintingRightsClassesName", String.join(", ", documentClassesNames));
                    }
                } else {
                    request.setAttribute("canPrint", "FALSE");
                }
            } catch (SQLException ex)
            {
                // A database error while reading rights falls back to canPrint FALSE; it is only
                // logged and does not stop the page.
                request.setAttribute("canPrint", "FALSE");
                log.warn("B\u0142\u0105d po\u0142\u0105czenia z baz\u0105 danych podczas odczytu uprawnie\u0144", ex);
            }
            request.setAttribute("linkName", linkService.getLinkTranslation(link.getId(), TranslatedFieldType.NAME));
            request.setAttribute("linkId", linkId);

            request.setAttribute("alDocuments", documents);
            // documentCount is the size of the returned list, which is one page for a normal
            // search; the overall total goes out separately as iMaxPageSize.
            request.setAttribute("documentCount", documents.size());
            request.setAttribute("alIndecies", showIndices);
            request.setAttribute("indexFilters", linkIndexDtos);

            // Total and page size are published as strings, while iOffset below is an Integer.
            request.setAttribute("iMaxPageSize", new Integer(maxPageSize).toString());
            request.setAttribute("iPageSize", new Integer(pageSize).toString());

            request.setAttribute("iOffset", offset);
            request.setAttribute("auditSuccess", Boolean.valueOf(true));

            request.setAttribute("searchLinkForm", searchVariableForm);
            // The sort column and order are kept in the session next to the stored form, so the
            // last sort the user applied can be read on later requests.
            session.setAttribute("searchLinkSortColumn", sortColumnNumber);
            session.setAttribute("searchLinkSortOrder", sortOrderType);

            // audit logging
            if (isExport) {
                // An Excel export of more than 65535 documents is audited as failed; every other
                // export is audited as successful. The audit user comes from SessionUtils, not
                // from the session username.
                boolean success = !isExcelExport || documents.size() <= 65535;
                ManualAuditBuilder.getInstance()
                        .type(AuditTypes.AUDIT_EXPORT)
                        .username(SessionUtils.getLoggedUserName())
                        .success(success)
                        .params(auditParams)
                        .started(started)
                        .stopped(new Date())
                        .build()
                        .log();
            }

            // Paging and sorting requests return only the result table view, while a new search
            // renders the full result page.
            if (tableRequest) {
                return mapping.findForward("showSearchLinkResultTable");
            }
            return mapping.findForward("showSearchLinksResult");
        }
        return mapping.findForward("welcome");
    }
}
