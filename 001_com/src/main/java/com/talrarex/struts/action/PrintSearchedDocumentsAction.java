/*
 * Produces a single PDF download of the documents found by the document-class search. Criteria
 * come from the session's searchBeanDocClass form when it is present, and otherwise from the
 * submitted form. The sort settings come from the session. The DocumentSearch result gets extra
 * orderings, and possibly a version sort, before its file ids are handed to DocsMerger, which
 * writes to the response.
 */
package com.talrarex.struts.action;

import com.talrarex.database.files.DocumentSearch;
import com.talrarex.database.files.ExtendedDocumentData;
import com.talrarex.util.DocsMerger.DocsMerger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class PrintSearchedDocumentsAction extends Action {
	public static Logger log = Logger.getLogger(PrintSearchedDocumentsAction.class);
    
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		log.info("******************************PrintSearchedDocumentsAction********************");
		HttpSession session = request.getSession(false);
		
		if ((session != null) && (session.getAttribute("username") != null)) {
			String sUserName = (String) session.getAttribute("username");
			//ustawianie odpowiedniego formularza
			DynaActionForm searchVariableForm = (DynaActionForm) form;
			// A form stored in the session takes precedence over the request form, so printing
			// reuses the search kept in the session.
			DynaActionForm sessionSearchForm = (DynaActionForm) session.getAttribute("searchBeanDocClass");
			if (sessionSearchForm != null)
				searchVariableForm = sessionSearchForm;

			int iSortColumnNr = session.getAttribute("searchDocClassSortColumn") != null ?  
					(Integer) session.getAttribute("searchDocClassSortColumn") : 0;
			int iSortOrderType = session.getAttribute("searchDocClassSortOrder") != null ? 
					(Integer) session.getAttribute("searchDocClassSortOrder") : 0;
			log.info("iSortOrderType" + iSortOrderType + ", iSortColumnNr" + iSortColumnNr);
			List<String[]> additionalCols = new ArrayList<String[]>();
			// The sort order type and column from the session are passed into the search, and
			// additionalCols stays empty.
			DocumentSearch documentSearch = DocumentSearch.buildFromDynaForm(searchVariableForm, sUserName, 0L,
					iSortOrderType, iSortColumnNr, 0, 0, false, additionalCols);
			// Three further orderings are added, each with 0 as its first argument: the index
			// table's id, the file date and the file version.
			documentSearch.addOrder(0, String.format("%s.id", documentSearch.getIndexesTableName()));
			documentSearch.addOrder(0, "pm_files.file_date");
			documentSearch.addOrder(0, "pm_file_versions.version");
			List<ExtendedDocumentData> documentList = documentSearch.list();
			// When both sort settings are at their default 0, the list is re-sorted by version in
			// ascending order. Collections.sort is stable, so documents with equal versions keep
			// the order the query returned. Every document must have non-null file versions and a
			// non-null version here.
			if (iSortOrderType == 0 && iSortColumnNr == 0) {
				Collections.sort(documentList, new Comparator<ExtendedDocumentData>() {
					
					@Override
					public int compare(ExtendedDocumentData o1, ExtendedDocumentData o2) {
						
						return o1.getFileVersions().getVersion().compareTo( o2.getFileVersions().getVersion() );
					}
				});
			}
			// File ids are collected in the final list order and passed to the merger in that
			// order.
			List<Long> filesToConvert = new ArrayList<Long>();
			for(ExtendedDocumentData document : documentList) {
				filesToConvert.add(document.getLFileId());
			}
			
			// Headers are set before any bytes are written. An IOException is logged and thrown on,
			// so that a partial PDF does not reach the user as a whole one.
			try {
				response.setContentType("application/pdf");
				response.setHeader("Content-Disposition", "attachment; filename=\"Documents.pdf\"");
				DocsMerger.merge(filesToConvert, response.getOutputStream());
		
			} catch (IOException e) {
				log.error("Wystąpił błąd podczas łączenia dokumentów", e);
				throw e;
			}
			// Null tells Struts the response is already complete, because the PDF was written to
			// it directly.
			return null;
			
		} else {
			return mapping.findForward("welcome");
		}
	}

}
