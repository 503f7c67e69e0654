/*
 * Handles a document search within one document class. It builds or reuses a DynaActionForm of
 * search lines, reads displaytag paging, export and sort parameters, and checks the user's delete,
 * modify and print rights. It can run a full-text content search that narrows and reorders the
 * results, then runs a DocumentSearch count and list and publishes the results as request and
 * session attributes before forwarding to one of three views. When the system Excel export is
 * enabled, execute instead streams an xlsx workbook straight to the response and audits the
 * outcome. The session attributes searchBeanDocClass, searchDocClassValues and lDocuments carry
 * the form and results between requests. The public flags below change which form is used and
 * which view is chosen.
 */
package com.talrarex.struts.action;

import com.talrarex.database.ActionTable;
import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.talrarex.database.IndexTable;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.database.files.DocumentSearch;
import com.talrarex.database.files.ExtendedDocumentData;
import com.talrarex.struts.form.VariableListForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocumentData;
import com.talrarex.util.FullTextSearch.SearchFiles;
import com.talrarex.util.IndexData;
import com.talrarex.util.Tools;
import com.talrarex.util.UsersManagement;
import com.talrarex.util.documents.DocumentEventTypes;
import com.talrarex.util.documents.handlers.DocumentHandlerTypes;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentSearchCache;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.util.SessionUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.displaytag.properties.MediaTypeEnum;
import org.displaytag.util.ParamEncoder;

/**Akcja wykonywana w przypadku próby wyszukania dokumentu.
 *
 */
public class SearchDocClassesAction extends Action {

    /**
     * Logger shared by every instance; execute and the export helpers write their progress here.
     */
    public static Logger log = Logger.getLogger(SearchDocClassesAction.class);

    /**
     * When true, execute always forwards to the table-only view, unless allDocumentsDeleted is
     * also true.
     */
    public boolean m_bInternalAction = false;
    /**
     * When true, the ActionForm passed to execute is not used, so the form comes only from the
     * session attribute searchBeanDocClass.
     */
    public boolean m_bChangeDocumentAction = false;
    /**
     * When true, execute forwards to the full result view instead of the table-only view, even for
     * paging or sort requests.
     */
    public boolean allDocumentsDeleted = false;

    /**{@inheritDoc}*/
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {

        log.info("******************************SearchDocClassesAction********************");
        // getSession(false) avoids creating a session, so a request without one, or without a
        // logged-in username, is sent to the welcome page.
        HttpSession session = request.getSession(false);
        request.setAttribute("activeTab", "ShowArchiveViews.do");
        if (session == null || session.getAttribute("username") == null) {
            return mapping.findForward("welcome");
        }

        // auditParams collects the export title, columns and file extension for the export audit
        // entry; started marks when that audited operation began.
        Map<String, Object> auditParams = new HashMap<>();
        Date started = new Date();
        boolean isExcelExport = false;

        String sUserName = (String) session.getAttribute("username");
        String source = request.getParameter("source");
        new DBManagement();
        String sDocClassId = "";
        // Decides at the end between the table-only view (true: paging, sorting, reuse of a stored
        // form) and the full result view (false: first entry).
        boolean bInternalAction = false;
        boolean bRewriteIdxFromDocToProcess = false;

        VariableListForm[] variableListForm = null;
        DynaActionForm searchVariableForm = null;
        if (!m_bChangeDocumentAction) {

            searchVariableForm = (DynaActionForm) form;

        }
        String activityId = "";
        String processId = "";
        String docclassId = "";
        int iSortColumnNr = 0;
        int iSortOrderType = 0;
        boolean sortSpecified = false;
        
        // The task path prefills the form lines from a values string so a process task can search
        // documents of a given class.
        if ((source != null) && (source.compareToIgnoreCase("task") == 0)) {
        	// dodawanie dokumentu do procesu
            try {// czekanie az sie doda

                Date dt = new Date();
                // Polls the static AddDocumentToProcessAction.bDocumentAdded every 100 ms and
                // gives up after 6000 ms; an interrupt is only logged and processing goes on.
                while (!AddDocumentToProcessAction.bDocumentAdded) {
                    Date dt2 = new Date();
                    if (dt2.getTime() - dt.getTime() > 6000) { // 6s i uciekamy
                        break;
                    }
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                log.error(e.getMessage(), e);
            }

            activityId = request.getParameter("activityId");
            processId = request.getParameter("processId");

            variableListForm = (VariableListForm[]) searchVariableForm.get("lines");
            String values = request.getParameter("values");
            // The values string is kept in the session, so later task requests (paging, sorting)
            // that omit it reuse the last one.
            if (values == null) {
                values = (String) session.getAttribute("searchDocClassValues");
            } else {
                session.setAttribute("searchDocClassValues", values);
            }

            values = Tools.decodeUTF8String(values);
            
            docclassId = request.getParameter("docclassId");
            // Without a class id, a task request ends here with a null forward, so no view is
            // rendered.
            if (docclassId == null || docclassId.compareTo("") == 0) {
                return null;
            }
            variableListForm[0].VarName = "DocClassId";
            variableListForm[0].VarValue = docclassId;

            Map<String, String> mMapping = new LinkedHashMap<>();

            try {
                // Pairs are split on the URL-encoded separators "%26" and "%3D". For example
                // "12%3Dabc%2613%3Dxyz" gives {12=abc, 13=xyz}, while "14%3D" splits to one
                // element because split drops trailing empty strings, so that pair is skipped.
                String sSets[] = values.split(URLEncoder.encode("&", "UTF-8"));
                for (int i = 0; i < sSets.length; i++) {
                    String[] sSet = sSets[i].split(URLEncoder.encode("=", "UTF-8"));
                    if (sSet.length == 2) {
                        mMapping.put(sSet[0], sSet[1]);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                log.error(e.getMessage(), e);
            }
            // Indexes of the class not named in values are appended with empty values. The
            // LinkedHashMap keeps the values order first and the remaining indexes after.
            List<IndexTable> lIndecies = DBManagement.GetAllIndecies(docclassId);
            for (IndexTable indexTable : lIndecies) {
				if (mMapping.containsKey(indexTable.getId().toString())) {
					continue;
				}
				mMapping.put(indexTable.getId().toString(), "");
			}
            String[] sMappingKeys = new String[mMapping.size()];
            sMappingKeys = mMapping.keySet().toArray(sMappingKeys);
            for (int y = 0; y < sMappingKeys.length; y++) {
            	
                String sVariableName = sMappingKeys[y];
                IndexTable index = DBManagement.getIndex(sVariableName);
                variableListForm[y + 1].VarID = sVariableName;
                variableListForm[y + 1].VarName = sVariableName;
                if (y < 5) {
                    variableListForm[y + 1].VarShow = "on";
                } else {
                    variableListForm[y + 1].VarShow = "";
                }
                variableListForm[y + 1].VarType = index.getIndexType();
                variableListForm[y + 1].VarValue = mMapping.get(sVariableName);
            }
        } else {
            // A "search" source is a fresh search from the submitted form. Any other source reuses
            // the form stored in the session by an earlier request, if there is one, and treats
            // the request as internal.
            if ((source != null) && (source.compareToIgnoreCase("search") == 0)) {
                bInternalAction = false;
            } else {

                DynaActionForm sbForm = (DynaActionForm) session.getAttribute("searchBeanDocClass");

                if (sbForm != null) {
                    searchVariableForm = sbForm;
                    bInternalAction = true;
                }

            }
            variableListForm = (VariableListForm[]) searchVariableForm.get("lines");
        }

        // The first line must be the DocClassId pair or the action returns null. With an empty
        // lines array, sDocClassId stays "".
        if (variableListForm.length > 0) {

            if (variableListForm[0].VarName.compareToIgnoreCase("DocClassId") == 0) {

                sDocClassId = variableListForm[0].VarValue;
            } else {
                return null;
            }
        }


        boolean bExport = false;
        int iMaxPageSize = 0;
        int iOffset = 0;
        int iPageNr = 0;
        // Page size comes from the user's own settings, not from the request.
        int iPageSize = UsersManagement
                .getUserDefinedPageSize(sUserName);
        
		// paging
        try {
            // displaytag's ParamEncoder derives table-specific parameter names. The "task" table
            // id is tried first and "group" is the fallback, and the export and sort blocks below
            // follow the same pattern.
            String pageNr = new ParamEncoder("task").encodeParameterName("p");
            String sVal = request.getParameter(pageNr);
            if (Tools.isNullOrEmpty(sVal)) {
                pageNr = new ParamEncoder("group").encodeParameterName("p");
                sVal = request.getParameter(pageNr);
            }
            log.info("pageNr:" + pageNr);
            log.info("sVal:" + sVal);

            // A missing page parameter means first entry, so page 1 and the full view. Otherwise
            // offset = (page - 1) * size; for example page 3 with size 20 gives offset 40. Page 0
            // or below is clamped to offset 0.
            if (sVal == null) {
                iPageNr = 1;
                bInternalAction = false; // warunek wejścia na akcje po raz
                // pierwszy
            } else {
                iPageNr = Integer.parseInt(sVal);
                bInternalAction = true; // wchodzimy na poprzednie akcje
            }
            iOffset = (iPageNr - 1) * iPageSize;
            if (iOffset < 0) {
                iOffset = 0;
            }
        } catch (Exception e) {
            // On a parse failure the page falls back to 1 and the offset keeps its earlier value
            // of 0.
            log.info("Blad, Brak paging");
            iPageNr = 1;
        }


        try {// export danych
            String exportType = new ParamEncoder("task").encodeParameterName("e");
            String sVal = request.getParameter(exportType);
            if (Tools.isNullOrEmpty(sVal)) {
                exportType = new ParamEncoder("group").encodeParameterName("e");
                sVal = request.getParameter(exportType);
            }
            log.info("exportType:" + exportType);
            log.info("sVal:" + sVal);

            // Any non-null export value, whatever it holds, switches on export mode.
            if (sVal != null) {
                bExport = true;
            }
        } catch (Exception e) {
            log.info("Blad, brak exportu");
        }
      
        
		// sortowanie
        try {
            String sOrder = new ParamEncoder("task").encodeParameterName("o");
            String sOrderVal = request.getParameter(sOrder);
            if (Tools.isNullOrEmpty(sOrderVal)) {
                sOrder = new ParamEncoder("group").encodeParameterName("o");
                sOrderVal = request.getParameter(sOrder);
            }
            String sSortColumnNr = new ParamEncoder("task").encodeParameterName("s");
            String sSortColumnNrVal = request.getParameter(sSortColumnNr);

            if (Tools.isNullOrEmpty(sSortColumnNrVal)) {
                sSortColumnNr = new ParamEncoder("group").encodeParameterName("s");
                sSortColumnNrVal = request.getParameter(sSortColumnNr);
            }

            log.info("sOrder:" + sOrder);
            log.info("sOrderVal:" + sOrderVal);

            // The order type is parsed before the column. If the column value is missing or not
            // numeric, the exception leaves the order type and sortSpecified set with column 0.
            if (sOrderVal != null) {
                bInternalAction = true;
                sortSpecified = true;
                iSortOrderType = Integer.parseInt(sOrderVal);
                iSortColumnNr = Integer.parseInt(sSortColumnNrVal);
            }
        } catch (Exception e) {
            log.info("Blad, brak sort");
        }

        log.info("iPageNr:" + iPageNr + ", iOffset" + iOffset
                + ", iSortOrderType" + iSortOrderType + ", iSortColumnNr"
                + iSortColumnNr);

        // Index names are replaced by their translated names. The same objects then serve as the
        // visible column headers and as the filter list sent to the view.
        List<IndexTable> lIndecies = DBManagement.GetAllIndecies(sDocClassId);
        List<IndexTable> lShowIndecies = new ArrayList<>();
        
        DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
        for (int j = 0; j < lIndecies.size(); j++) {
			IndexTable indexTable = lIndecies.get(j);
			indexTable.setIndexName(documentClassService.getDocumentClassIndexTranslation(indexTable.getId(), TranslatedFieldType.NAME));
		}

        // Visible columns are collected in form-line order, stopping at the first line with no
        // name and skipping lines whose VarShow is not "on". Names that match no index of the
        // class are ignored.
        for (int i = 1; i < variableListForm.length; i++) {
            String sName = variableListForm[i].getVarName();
            if (sName == null) {
                break;
            }
            if (variableListForm[i].VarShow == null || variableListForm[i].VarShow.compareToIgnoreCase("on") != 0) {
                continue;
            }
            for (int j = 0; j < lIndecies.size(); j++) {
                IndexTable indexTable = lIndecies.get(j);
                if (indexTable.getId().toString().compareTo(sName) == 0) {
                    lShowIndecies.add(indexTable);
                    break;
                }
            }
        }

        // CheckRight results are compared with 0 further down to grant delete and print, so 0
        // means the right is held.
        long lRightsDelete = Authorization.CheckRight(RightTreeBuilder.builder().system().archive().docClasses().custom(sDocClassId).delete().build(), sUserName, false);
        long lRightsModify = Authorization.CheckRight(RightTreeBuilder.builder().system().archive().docClasses().custom(sDocClassId).modify().build(), sUserName, false);
        long lRightsPrint = Authorization.CheckRight(RightTreeBuilder.builder().system().archive().docClasses().custom(sDocClassId).printing().build(), sUserName, false);

        // The delete and modify results are packed into one value for DocumentSearch; with both
        // rights held (0 and 0) it is 1 + 1 * 4 = 5.
        long lAllRights = (1 + lRightsDelete);
        lAllRights += ((1 + lRightsModify) * 4);
        	
        // wyszukiwanie po zawartości
        String searchPhrase = (String) searchVariableForm.get("searchPhrase");
        // EMPTY is the default when no phrase is given; content search runs only for a non-blank
        // phrase.
        SearchFiles.TopDocuments topDocuments = SearchFiles.TopDocuments.EMPTY;
        boolean contentSearch = StringUtils.isNotBlank(searchPhrase);
        boolean showBestFragments = "on".equals(searchVariableForm.get("showBestFragments"));
        boolean scoreSort = false;
        if (contentSearch) {
            topDocuments = searchDocumentContent(searchPhrase, sDocClassId);
            // Score sorting applies to grid column 0 (no sort chosen) or 2. Without an explicit
            // sort the order type becomes 1, which later reverses the list so the best scores come
            // first.
            scoreSort = iSortColumnNr == 0 || iSortColumnNr == 2;
            if (scoreSort && !sortSpecified) {
                iSortOrderType = 1;
            }
            // The grid's extra score column, and the best-fragments column when shown, are removed
            // from the column number so it matches the columns DocumentSearch knows. For example,
            // column 4 with fragments shown becomes 2, and the result is clamped at 0.
            iSortColumnNr--; // kolumna ze scorem
            if (showBestFragments) {
                iSortColumnNr--; // kolumna z najlepszymi fragmentami
            }
            iSortColumnNr = Math.max(iSortColumnNr, 0);
        }
        List<String[]> additionalCols = new ArrayList<>();

        // The query is built from the form, the rights, the sort, the page and the export flag.
        // The entries in additionalCols are read later as [0] the type key and [1] the column
        // label.
        DocumentSearch documentSearch = DocumentSearch.buildFromDynaForm(searchVariableForm, sUserName, lAllRights, iSortOrderType, iSortColumnNr, iPageSize, iOffset, bExport, additionalCols);
        if (contentSearch) {
            // Content search restricts rows to the files found in the full-text index and lifts
            // the limit, because paging is done in memory after sorting by score.
            documentSearch.addFileIdInRestriction(topDocuments.getDocumentsFileIds());
            documentSearch.addLimitOffset(0, 0); // bez stronicowania
        }
        // Adds orderings on the index row id, the file date and the file version to the query.
        documentSearch.addOrder(0, String.format("%s.id", documentSearch.getIndexesTableName()));
        documentSearch.addOrder(0, "pm_files.file_date");
        documentSearch.addOrder(0, "pm_file_versions.version");
        // The count drives the page total. For example, 45 rows with page size 20 give 3 pages,
        // and a request for page 5 drops to page 3 with offset 40. Zero rows still give one page.
        iMaxPageSize = documentSearch.count();
        int lastPageNr = (int) Math.ceil((double) iMaxPageSize / (double) iPageSize);
        lastPageNr = lastPageNr > 0 ? lastPageNr : 1;
        if (iPageNr > lastPageNr) {
            iPageNr = lastPageNr;
            iOffset = (iPageNr - 1) * iPageSize;
            // The limit is reset only for a plain paged search; content search pages in memory and
            // export keeps every row.
            if (!contentSearch && !bExport) {
                documentSearch.addLimitOffset(iPageSize, iOffset);
            }
        }
        if (bExport) {
            // For export the in-memory slice and the page attributes cover all rows from offset 0.
            iOffset = 0;
            iPageSize = iMaxPageSize;
        }

		try {// export danych
            String exportTypeParamName = new ParamEncoder("task").encodeParameterName("e");
            // Only the "task" table's export parameter is read here, unlike the detection above,
            // which also looks at "group".
            String exportType = request.getParameter(exportTypeParamName);

            if (exportType != null){
            	
            	// The header line starts with "Lp." and is followed by the visible index names and
            	// the extra column labels, joined with ";", for example "Lp.;Name;Date".
            	String exportColumns = "Lp.;" + Stream.concat(lShowIndecies.stream().map(IndexTable::getIndexName), additionalCols.stream().map(col -> col[1])).collect(Collectors.joining(";"));
                String translatedName = documentClassService.getDocumentClassTranslation(Long.parseLong(sDocClassId), TranslatedFieldType.NAME);
				String exportTitle = String.format("%s: %s", MessageHelper.getMessage("Klasa_dokumentow"), translatedName);
            	auditParams.put("exportTitle", exportTitle);
                auditParams.put("exportColumns", exportColumns);

                // The system xlsx export writes straight to the response and returns null, so no
                // forward follows. The finally block records the audit entry whether the export
                // succeeded or failed.
                if (exportType.equalsIgnoreCase(String.valueOf(MediaTypeEnum.EXCEL.getCode()))
                        && SystemProperties.getBoolean(DefinedSystemParameter.USE_SYSTEM_ARCHIVE_EXCEL_EXPORT)) {
                    auditParams.put("fileExtension", "xlsx");
                    boolean auditSuccess = true;
                    try {
                        doExcelExport(documentSearch, lShowIndecies, additionalCols, response);
                    } catch (Exception e) {
                        log.error("Problem occurred while exporting results using system advanced archive excel export", e);
                        auditSuccess = false;
                        // Returns here so no forward follows. The finally block records the
                        // failure.
                        return null;
                    } finally {
                        ManualAuditBuilder.getInstance()
                                .type(AuditTypes.AUDIT_EXPORT)
                                .username(SessionUtils.getLoggedUserName())
                                .success(auditSuccess)
                                .params(auditParams)
                                .started(started)
                                .stopped(new Date())
                                .build()
                                .log();
                    }
                    return null;
                }

				// Other media types take their extension from the displaytag enum name. "excel"
				// becomes "xls" and sets isExcelExport for the row-limit check in the audit.
				String extension = MediaTypeEnum.fromCode(Integer.parseInt(exportType)).getName();
				if (extension.equalsIgnoreCase("excel")) {
					extension = "xls";
					isExcelExport = true;
				}
				auditParams.put("fileExtension", extension);
            }
            
        } catch (Exception e) {
            // Any failure in this block is only logged, and the search still renders normally.
            log.info(e.getMessage(), e);
        }
        // Outside the task path docclassId still holds the initial empty literal, so the class id
        // is taken from the form's first line.
        if (docclassId == ""){
            docclassId = variableListForm[0].VarValue;
        }
        DocClassTable docClassTable = DBManagement.getDocClass(docclassId);
        request.setAttribute("archiveName", documentClassService.getDocumentClassTranslation(docClassTable.getId(), TranslatedFieldType.NAME));

        // The ids of the files found are cached per user in DocumentSearchCache, replacing the
        // earlier entry for that user name.
        List<ExtendedDocumentData> lDocuments = documentSearch.list();
        
        Set<Long> foundFileIds = lDocuments.stream()
        		.map(ExtendedDocumentData::getLFileId)
        		.collect(Collectors.toSet());
		SpringContext.getBean(DocumentSearchCache.class).put(sUserName, foundFileIds);
        
        // In the task path every document is tagged with the process and activity ids so the view
        // can link it to that task.
        if ((source != null) && (source.compareToIgnoreCase("task") == 0)) {
			// ustawienie informacji o procesie i zadaniu
			for (int i = 0; i < lDocuments.size(); i++) {
				DocumentData document = (DocumentData) lDocuments.get(i);
				document.setSActivityId(activityId);
				document.setSProcessId(processId);
			}
        }

        // wyszukiwanie po zawartości
        if (contentSearch) {
            // After the scores are mapped onto the listed documents, the list is sorted ascending
            // by getIndexScore and reversed when the order type is 1, putting the highest scores
            // first.
            topDocuments.map(lDocuments);
            if (scoreSort) {
            	Collections.sort(lDocuments, new Comparator<ExtendedDocumentData>() {
					@Override
					public int compare(ExtendedDocumentData o1, ExtendedDocumentData o2) {
						return Float.compare(o1.getIndexScore(), o2.getIndexScore());
					}

				});
                if (iSortOrderType == 1) {
                    Collections.reverse(lDocuments);
                }
            }
            if (!bExport) {
				// The page is cut from the full list; for example offset 40, size 20 and 45
				// documents give subList(40, 45).
				int toIndex = Math.min(lDocuments.size(), iOffset + iPageSize);
                lDocuments = lDocuments.subList(iOffset, toIndex);
			}
            try {
                // A highlighting failure is logged as a warning and the results are shown without
                // fragments.
                SearchFiles.highlightBestFragments(Long.valueOf(sDocClassId), topDocuments, lDocuments);
            } catch (Exception e) {
                log.warn("", e);
            }
        }
        List<ActionTable> atList = new ArrayList<>();
        // Finds whether any add-to-process action of this class uses the rewrite-indexes handler;
        // an action whose handler type cannot be read is skipped.
        atList.addAll(DBManagement.GetActionsByType(docclassId, DocumentEventTypes.ADD_DOCUMENT_TO_PROCESS));
        for (ActionTable at : atList) {
            try {
                if (at.getHandlerType().compareTo(DocumentHandlerTypes.REWRITE_IDX_FROM_DOC_TO_PROCESS) == 0) {
                    bRewriteIdxFromDocToProcess = true;
                    break;
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                continue;
            }
        }
        // A CheckRight result of 0 grants the right; any other value denies it.
        if (lRightsDelete == 0) {
            request.setAttribute("canDelete", "TRUE");
        } else {
            request.setAttribute("canDelete", "FALSE");
        }
        if (lRightsPrint == 0) {
            request.setAttribute("canPrint", "TRUE");
        } else {
            request.setAttribute("canPrint", "FALSE");
        }

        request.setAttribute("alDocuments", lDocuments);
        request.setAttribute("documentCount", lDocuments.size());
        request.setAttribute("docclassId", docclassId);
        request.setAttribute("contentSearch", contentSearch);
        request.setAttribute("showBestFragments", showBestFragments);
        request.setAttribute("alIndecies", lShowIndecies);
        request.setAttribute("indexFilters", lIndecies);
        // Page size and total are passed to the view as strings, while the offset is passed as an
        // Integer.
        request.setAttribute("iMaxPageSize", new Integer(iMaxPageSize).toString());
        request.setAttribute("iPageSize", new Integer(iPageSize).toString());
        request.setAttribute("iOffset", iOffset);

        // The sort and the form are stored in the session, so a later request without a source
        // reuses this form as an internal request.
        session.setAttribute("searchDocClassSortColumn", iSortColumnNr);
        session.setAttribute("searchDocClassSortOrder", iSortOrderType);
        session.setAttribute("searchBeanDocClass", searchVariableForm);
        session.setAttribute("lDocuments", lDocuments);

        request.setAttribute("source", "task");

        request.setAttribute("bRewriteIdxFromDocToProcess", bRewriteIdxFromDocToProcess);

        // Content search is offered only when the system flag is on and the document class has
        // indexing enabled.
        Boolean contentSearchEnabled = SystemProperties.getBoolean(DefinedSystemParameter.ARCHIVE_DOCUMENTCLASS_SEARCH_FULLTEXT_ENABLED);
        DocumentClass documentClass = documentClassService.get(Long.valueOf(docclassId));
        request.setAttribute("contentSearchEnabled", contentSearchEnabled && documentClass.isIndexing());

        request.setAttribute("additionalCols", additionalCols.toArray());

        // The public flags override the value derived from the request, with allDocumentsDeleted
        // taking precedence.
        if (m_bInternalAction) {
            bInternalAction = true;
        }
        if (this.allDocumentsDeleted) {
            bInternalAction = false;
        }

        request.setAttribute("auditSuccess", true);
        
        if (bExport) {
			// Displaytag exports are audited here. An Excel (xls) export counts as successful only
			// up to 65535 rows, and other types always count as successful.
			boolean success = !isExcelExport || lDocuments.size() <= 65535;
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

		String strutsMappingType = mapping.getType();
		// When the mapping's action type is the delete action, the full result view is used even
		// for internal requests.
		boolean isDeleteAction = StringUtils.isNotBlank(strutsMappingType)
				&& strutsMappingType.equals("com.talrarex.struts.action.DeleteDocumentAction");

        // Task requests always get the task view; other requests get the table-only view when
        // internal, and the full view otherwise.
        if ((source != null) && (source.compareToIgnoreCase("task") == 0)) {
            return mapping.findForward("showSearchDocClassesResultForTask");
        } else if (bInternalAction && !isDeleteAction) {
            return mapping.findForward("showSearchDocClassesResultTable");
        } else {
            return mapping.findForward("showSearchDocClassesResult");
        }
    }

    /**
     * Searches the class's full-text index for the phrase, capped at the configured result limit.
     * Any exception is logged and gives TopDocuments.EMPTY, so a failed lookup never stops the
     * action.
     */
    private SearchFiles.TopDocuments searchDocumentContent(String searchPhrase, String documentClassId) {
        try {
            Long indexSearchLimit = SystemProperties.getLong(DefinedSystemParameter.ARCHIVE_DOCUMENTCLASS_SEARCH_FULLTEXT_LIMIT);
            return SearchFiles.searchTop(Long.valueOf(documentClassId), searchPhrase, indexSearchLimit.intValue());
        } catch (Exception e) {
            log.error("", e);
            return SearchFiles.TopDocuments.EMPTY;
        }
    }

	/**
	 * Builds an xlsx workbook from all rows of the prepared search: a styled header with "Lp.",
	 * the visible index names and the extra column labels, then one row per document with a
	 * running number and its values. The workbook is sent as the attachment eksport.xlsx. With no
	 * results no rows are created, and a sheet without rows is still sent. The finally block
	 * disposes of the temporary files and closes the stream even when writing fails.
	 */
	private void doExcelExport(DocumentSearch documentSearch, List<IndexTable> lShowIndecies,
			List<String[]> additionalCols, HttpServletResponse response) throws Exception {
		int iIterations = 0;
		int iPageSize = 1000;

		int rowNum = 0;
		int colNum = 0;
		int noOfColumns = 0;

		SXSSFWorkbook wb = null;
		SXSSFSheet sheet = null;
		Row row = null;
		Cell cell = null;

		CellStyle headerStyle = null;
		Font bold = null;
		CellStyle dateCellStyle = null;

		ServletOutputStream os = null;
		try {

			// Keeps only 200 rows in memory and flushes older rows to compressed temporary files.
			wb = new SXSSFWorkbook(200);
			wb.setCompressTempFiles(true);
			sheet = wb.createSheet("-");
			// Columns must be tracked before rows are flushed, or autoSizeColumn cannot see their
			// widths.
			sheet.trackAllColumnsForAutoSizing(); 
			headerStyle = wb.createCellStyle();
			headerStyle.setFillPattern(FillPatternType.FINE_DOTS);
			headerStyle.setFillBackgroundColor(HSSFColor.HSSFColorPredefined.BLUE_GREY.getIndex());
			bold = wb.createFont();
			bold.setBold(true);
			bold.setColor(HSSFColor.HSSFColorPredefined.WHITE.getIndex());
			headerStyle.setFont(bold);

			dateCellStyle = wb.createCellStyle();
			dateCellStyle.setDataFormat(wb.createDataFormat().getFormat("yyyy-MM-dd"));

			String datePatterns[] = new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

			List<ExtendedDocumentData> lDocuments = documentSearch.list();

			if (CollectionUtils.isNotEmpty(lDocuments)) {
				int iSize = lDocuments.size();
				log.info("Ilosc wynikow: " + iSize);

				row = sheet.createRow(rowNum++);

				cell = row.createCell(colNum++);
				cell.setCellValue(new XSSFRichTextString("Lp."));
				cell.setCellStyle(headerStyle);

				for (IndexTable index : lShowIndecies) {
					cell = row.createCell(colNum++);
					cell.setCellValue(new XSSFRichTextString(index.getIndexName()));
					cell.setCellStyle(headerStyle);
				}

				for (String[] additionalCol : additionalCols) {
					cell = row.createCell(colNum++);
					cell.setCellValue(new XSSFRichTextString(additionalCol[1]));
					cell.setCellStyle(headerStyle);
				}

				// getLastCellNum is the last cell index plus one, which equals the number of
				// header columns.
				noOfColumns = row.getLastCellNum();

				// Rows are written in chunks of 1000 that only drive progress logging. For
				// example, 2500 rows run three passes covering 0-999, 1000-1999 and 2000-2499.
				while (iIterations * iPageSize < iSize) {
					for (int i = iIterations * iPageSize; i < (iIterations * iPageSize) + iPageSize && i < iSize; i++) {
						ExtendedDocumentData document = lDocuments.get(i);

						row = sheet.createRow(rowNum++);
						colNum = 0;

						cell = row.createCell(colNum++);
						// The header is row 0, so the first document gets the number 1.
						cell.setCellValue(rowNum - 1);

						List<IndexData> indeciesData = document.getAlIndecies();

						String value = null;
						for (IndexTable index : lShowIndecies) {
							cell = row.createCell(colNum++);
							// Values are matched by index id; when a document has no value for an
							// index, its cell stays empty.
							for (IndexData indexData : indeciesData) {
								if (indexData.getId() == index.getId().longValue()) {
									value = indexData.getValue();

									writeCell(value, index.getIndexType(), cell, dateCellStyle, datePatterns);
									break;
								}
							}
						}

						for (String[] additionalCol : additionalCols) {
							cell = row.createCell(colNum++);
							
							String type = additionalCol[0];
							value = getAdditionalColumnValue(type, document);
							
							writeCell(value, type, cell, dateCellStyle, datePatterns);
						}
					}

					iIterations++;
					log.info("Iteracja: " + iIterations);
				}

				for (int i = 0; i <= noOfColumns; i++) {
					sheet.autoSizeColumn(i); 
				}
			} else
				log.info("Brak wynikow");

			response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
			response.addHeader("Content-Disposition", "attachment; filename=\"eksport.xlsx\"");
			response.addHeader("6578706f7274", "true");

			os = response.getOutputStream();
			wb.write(os);
			os.flush();

		} finally {
			if (wb != null) {
				wb.dispose();
			}
			if (os != null) {
				os.close();
			}
		}

	}

	private void writeCell(String value, String type, Cell cell, CellStyle dateCellStyle, String[] datePatterns) {
		// Blank values become text: null and whitespace-only input both end up as "" after
		// escaping.
		if (StringUtils.isBlank(value)) {
			cell.setCellValue(new XSSFRichTextString(escapeExcelColumnValue(value)));
			return;
		}
		
		// Integer and version columns are stored as numbers. A non-numeric value throws and ends
		// the whole export, which is then audited as failed.
		if ("integer".equals(type) || "fileVersions.version".equals(type)) {
			cell.setCellValue(Integer.valueOf(value));

		} else if ("float".equals(type)) {
			// Decimal commas and spaces are normalized first, so "1 234,5" is stored as 1234.5.
			value = value.replace(",", ".").replace(" ", "");
			cell.setCellValue(Double.valueOf(value));

		} else if (type.contains("date")) {
			try {
				Date date = DateUtils.parseDate(value, datePatterns);
				cell.setCellValue(date);
				cell.setCellStyle(dateCellStyle);
			} catch (Exception e) {
				cell.setCellValue(new XSSFRichTextString(escapeExcelColumnValue(value)));
			}
		} else {
			cell.setCellValue(new XSSFRichTextString(escapeExcelColumnValue(value)));
		}
	}

    /**Wykonuje konieczne zmiany dla ciągu znaków, który ma trafić do komórki w arkuszu.*/
    private String escapeExcelColumnValue(String rawValue){
        // Turns tabs into four spaces and carriage returns into one space. For example "a\tb\r\nc"
        // escapes to "a\\tb\\r\\nc", becomes "a    b \\nc" after the replacements, and unescapes
        // back to "a    b" + newline + "c".
        if(rawValue == null) return "";
        rawValue = StringEscapeUtils.escapeJava(StringUtils.trimToEmpty(rawValue));
        rawValue = StringUtils.replace(StringUtils.trim(rawValue), "\\t", "    ");
        rawValue = StringUtils.replace(StringUtils.trim(rawValue), "\\r", " ");
        rawValue = StringEscapeUtils.unescapeJava(rawValue);
        return rawValue;
    }

    /**
     * Maps an extra column's type key to the document's value. The document date is formatted with
     * seconds and the checkout date by day only, and an unknown key gives "". Some getters may
     * return null, which writeCell handles as a blank value.
     */
    private String getAdditionalColumnValue(String type, ExtendedDocumentData document) {
        String value = "";
        if ("date".equals(type)) {
            Date date = document.getDate();
            if (date != null) {
                value = DateFormatUtils.format(document.getDate(), "yyyy-MM-dd HH:mm:ss");
            }
        } else if ("owner".equals(type)) {
            value = document.getOwner();
        } else if ("fileVersions.version".equals(type)) {
            value = document.getFileVersions().getVersion().toString();
        } else if ("state".equals(type)) {
            value = document.getState();
        } else if ("fileVersions.checkout_date".equals(type)) {
            Date checkout = document.getFileVersions().getCheckout_date();
            if (checkout != null) {
                value = DateFormatUtils.format(document.getFileVersions().getCheckout_date(), "yyyy-MM-dd");
            }
        } else if ("fileVersions.checkout_user".equals(type)) {
            value = document.getFileVersions().getCheckout_user();
        } else if ("fileVersions.comment".equals(type)) {
            value = document.getFileVersions().getComment();
        } else if ("org_name".equals(type)) {
            value = document.getOrg_name();
        }
        return value;
    }
}
