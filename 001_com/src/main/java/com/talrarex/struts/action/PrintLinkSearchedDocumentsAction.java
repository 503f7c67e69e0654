/*
 * Streams the documents found by the stored link search as one merged PDF download. The search
 * criteria come from the session form saved under searchLinkForm, and the sort column and order
 * also come from the session. The ticked document classes decide which classes are queried. Found
 * documents are then filtered by the user's printing right on their class. The remaining file ids
 * are merged straight into the response, so the action returns null instead of a forward.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.struts.form.VariableListForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocsMerger.DocsMerger;
import com.talrarex.util.DocumentData;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

@Slf4j
public class PrintLinkSearchedDocumentsAction extends Action {
	private final LinkService linkService = SpringContext.getBean(LinkService.class);

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		PrintLinkSearchedDocumentsAction.log.info("******************************PrintLinkSearchedDocumentsAction********************");
		// getSession(false) never creates a session, so a missing session or login falls through
		// to the welcome forward at the end.
		final HttpSession session = request.getSession(false);
		if ((session != null) && (session.getAttribute("username") != null)) {
			final String username = (String) session.getAttribute("username");
			// Sort settings fall back to 0 when the session does not hold them, and they are
			// passed to the query as order type and column number.
			final int sortColumnNumber = session.getAttribute("searchLinkSortColumn") != null
					? (Integer) session.getAttribute("searchLinkSortColumn")
					: 0;
			final int sortOrderType = session.getAttribute("searchLinkSortOrder") != null
					? (Integer) session.getAttribute("searchLinkSortOrder")
					: 0;
			VariableListForm[] variableListForm;
			final ArrayList<String> searchedDocumentClasses = new ArrayList<String>();
			final DynaActionForm searchVariableForm = (DynaActionForm) session.getAttribute("searchLinkForm");
			// Without a stored search there is nothing to print, so the user is sent to the
			// welcome page.
			if (searchVariableForm == null) {
				return mapping.findForward("welcome");
			}
			session.setAttribute("searchLinkForm", searchVariableForm);
			variableListForm = (VariableListForm[]) searchVariableForm.get("lines");
			final VariableListForm[] documentClassesListForm = (VariableListForm[]) searchVariableForm.get("docclasses");
			if (documentClassesListForm != null) {
				// Class rows are read in order until the first one with a null VarID, so rows
				// after it are ignored even if ticked. A class counts as selected only when its
				// value equals on, ignoring case.
				for (final VariableListForm listForm : documentClassesListForm) {
					if (listForm.VarID == null) {
						break;
					}
					if ((listForm.VarValue != null) && (listForm.VarValue.compareToIgnoreCase("on") == 0)) {
						searchedDocumentClasses.add(listForm.VarID);
					}
					
				}
			}
			
			final DBManagement dbm = new DBManagement();
			final String dateStart = (String) searchVariableForm.get("dateStart");
			final String dateFinish = (String) searchVariableForm.get("dateFinish");
			// Only the exact string on turns showDate on; null or any other value gives false.
			final boolean showDate = "on".equals(searchVariableForm.get("showDate"));
			List<DocumentData> documents = new ArrayList<DocumentData>();
			// With no ticked class the query is skipped and documents stays empty, so an empty id
			// list reaches the merger below.
			if (!searchedDocumentClasses.isEmpty()) {
				try {
					documents = dbm.searchLinkCounted(variableListForm, username, dateStart, dateFinish, -1, -1,
							sortOrderType, sortColumnNumber, searchedDocumentClasses, showDate, true).getData();
				} catch (final ArrayIndexOutOfBoundsException e) {
					request.setAttribute("linkId", variableListForm[0].VarValue);
					request.setAttribute("errorMessage",
							MessageHelper.getMessage("Bledna_konfiguracja_powiazan_indeksow"));
					return mapping.findForward("showLinkSearchError");
				}
			}
			// The printing right is checked once per selected class rather than once per document,
			// keyed by the class id string.
			final Map<String, Long> rightMap = new HashMap<>();
			for (final String id: searchedDocumentClasses) {
				final long printRights = Authorization.checkRight(RightTreeBuilder.builder()
	    																	.system()
	    																	.archive()
	    																	.docClasses()
	    																	.custom(id)
	    																	.printing()
	    																	.build(), username, false, false);
				rightMap.put(id, printRights);
			}
			// Each document is matched to its class right through the class id turned into a
			// string. Only documents whose right value is 0 or 1 are kept, and their file ids are
			// collected in search-result order.
			final List<Long> foundFileIds = documents.stream().filter(document -> {
					final Long right = rightMap.get(String.valueOf(document.getLDocClassId()));
					return right.equals(0l) || right.equals(1l);
				})
					.map(DocumentData::getLFileId)
					.collect(Collectors.toList());
			try {
				response.setContentType("application/pdf");
				response.setHeader("Content-Disposition", "attachment; filename=\"Documents.pdf\"");
				DocsMerger.merge(foundFileIds, response.getOutputStream());
			} catch (final IOException e) {
				PrintLinkSearchedDocumentsAction.log.error("Wystąpił błąd podczas łączenia dokumentów", e);
				throw e;
			}
			
			// The PDF has already been written to the response, so no forward is returned.
			return null;
			
		} else {
			return mapping.findForward("welcome");
		}
	}
}
