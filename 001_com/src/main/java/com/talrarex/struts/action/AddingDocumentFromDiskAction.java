/*
 * Prepares the page for adding a document from disk. After checking that a user is logged on, it
 * loads the document classes that user may upload into, for either the process source or the
 * archive source, and replaces each class's name and description with its translation. It then
 * sorts the classes by name, ignoring case, and puts them in request attributes with the activity
 * and process ids, any message, the redirect target and the source flag. A token is saved so the
 * following submit can be checked against it.
 */
package com.talrarex.struts.action;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentUploadSource;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddingDocumentFromDiskAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// getSession(false) never creates a session, so a request without one, or with a session
		// lacking a username, goes to the disconnect forward.
		HttpSession session = request.getSession(false);
		if (session == null || session.getAttribute("username") == null) {
			return mapping.findForward("disconnect");
		}

		String sUserName = (String) session.getAttribute("username");
		String activityId = request.getParameter("activityId");
		String processId = request.getParameter("processId");
		String redirect = request.getParameter("redirect");
		String searchProcessesSourceParam = request.getParameter("searchProcessesSource");

		// A missing or empty parameter leaves the flag false, which selects the archive source;
		// any non-empty value other than "true" (ignoring case) also gives false.
		Boolean searchProcessesSource = false;
		if (StringUtils.isNotEmpty(searchProcessesSourceParam)) {
			searchProcessesSource = Boolean.parseBoolean(searchProcessesSourceParam);
		}

		// Missing ids become empty strings so the page always receives non-null attributes.
		if (activityId == null) {
			activityId = "";
		}
		if (processId == null) {
			processId = "";
		}
		DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
		
		List<DocumentClass> classes = null;
		if(searchProcessesSource) {
			classes = documentClassService.getDocumentClassesForUser(sUserName, DocumentUploadSource.PROCESS);
		} else { 
			classes =	documentClassService.getDocumentClassesForUser(sUserName, DocumentUploadSource.ARCHIVE);
		}
		
		documentClassService.getDocumentClassesForUser(sUserName);

        // Translation runs before sorting, so the order follows the translated names.
        for (DocumentClass documentClass : classes ) {
        	documentClass.setName(documentClassService.getDocumentClassTranslation(documentClass.getId(), TranslatedFieldType.NAME));
        	documentClass.setDescription(documentClassService.getDocumentClassTranslation(documentClass.getId(), TranslatedFieldType.DESCRIPTION));
        }
        
        classes.sort((DocumentClass docClass1, DocumentClass docClass2) -> docClass1.getName().compareToIgnoreCase(docClass2.getName()));

		request.setAttribute("activityId", activityId);
		request.setAttribute("processId", processId);

		// The message text comes from the request parameter but is exposed only while the session
		// holds a message marker; removing the marker makes it show once.
		Object showMessage = request.getSession().getAttribute("message");

		if (showMessage != null) {
			request.setAttribute("message", request.getParameter("message"));
			request.getSession().removeAttribute("message");
		}

		request.setAttribute("messageType", request.getParameter("messageType"));

		request.setAttribute("alDocClasses", classes);
		
		if (StringUtils.isNotEmpty(redirect)){
			request.setAttribute("redirect", redirect);
		}

		request.setAttribute("searchProcessesSource", searchProcessesSource);

		saveToken(request);
		return (mapping.findForward("showAddingNewDocument"));

	}
}
