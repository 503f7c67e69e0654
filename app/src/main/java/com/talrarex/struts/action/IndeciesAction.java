/*
 * Lists the indexes of one document class for administrators. execute requires a session with a
 * logged-in administrator and then calls GetIndecies. GetIndecies reads the class's indexes from
 * the database and overwrites each one's name and description with their translations from the
 * document class service. The list and the class id go in the request for "showIndecies".
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.IndexTable;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The indexes of a document class ("docclassId"), with their names and descriptions in the
 * user's language.
 */
public class IndeciesAction extends Action {

	public ArrayList<IndexTable> GetIndecies(HttpServletRequest request, String docclassId) {
		DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
		// The class id comes straight from the request parameter, and each IndexTable in the
		// returned list is changed in place.
		ArrayList<IndexTable> indexes = DBManagement.GetAllIndecies(docclassId);
		for (IndexTable index : indexes) {
			// Each index costs two translation lookups, one for NAME and one for DESCRIPTION, so a
			// class with 5 indexes makes 10 service calls.
			index.setIndexName(documentClassService.getDocumentClassIndexTranslation(index.getId(), TranslatedFieldType.NAME));
			index.setIndexDescription(documentClassService.getDocumentClassIndexTranslation(index.getId(), TranslatedFieldType.DESCRIPTION));
		}
		return indexes;
	}

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession(false);
		if (session == null || session.getAttribute("username") == null) {
			return mapping.findForward("disconnect");
		}
		if (!Authorization.checkIsUserAdmin((String) session.getAttribute("username"))) {
			return mapping.findForward("welcome");
		}
		String docclassId = request.getParameter("docclassId");
		// The class id goes back in the request beside the list, so the page has it together with
		// the indexes.
		request.setAttribute("docclassId", docclassId);
		request.setAttribute("alIndecies", GetIndecies(request, docclassId));
		return mapping.findForward("showIndecies");
	}
}
