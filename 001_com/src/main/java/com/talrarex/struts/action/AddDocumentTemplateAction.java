/*
 * Adds a document template to a process for an admin user. It loads the process's existing
 * templates through DocumentTemplatesAction and validates the form against them. On success it
 * stores a new DocumentTemplateTable, appends it to that list and replaces every template name
 * with its I18NCustom translation. Both outcomes put a message type and the list on the request
 * and forward to showNewDocumentTemplates.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.struts.form.DocumentTemplateForm;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddDocumentTemplateAction extends Action {

	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response) {
		
        I18NCustom customi18n = new I18NCustom(request);
		DocumentTemplateForm documentTemplateForm = (DocumentTemplateForm)form;
			
		HttpSession session = request.getSession(false);
		String username = session != null ? (String) session.getAttribute("username") : null;

		// No session or no username sends the user to disconnect; only an admin user continues
		// past the next check.
		if (session == null || username == null) {
			return mapping.findForward("disconnect");
		}
		
		// authorize
        if (!Authorization.checkIsUserAdmin(username)) {
        	return mapping.findForward("welcome");
        }
		DocumentTemplatesAction documentTemplatesAction = new DocumentTemplatesAction();
		// The same list serves for duplicate checking and for display, and on success it is
		// extended in place.
		List<DocumentTemplateTable> alDocumentTemplates = documentTemplatesAction.GetDocumentTemplates(request, documentTemplateForm.getProcessId());
		
		Boolean validate = validation(request, documentTemplateForm,alDocumentTemplates);
		
		if (validate) {
			DocumentTemplateTable documentTemplateTable = new DocumentTemplateTable(documentTemplateForm.getTemplateName(), documentTemplateForm.getTemplatePath(), documentTemplateForm.getProcessId());
			DBManagement dbm = new DBManagement();
			dbm.addDocumentTemplate(documentTemplateTable);
			// Appending the saved row shows the new template without reloading the list from the
			// database.
			alDocumentTemplates.add(documentTemplateTable);
			for(DocumentTemplateTable template : alDocumentTemplates) {
				// Names are translated only in the success branch. After a failed validation the
				// list shows names as GetDocumentTemplates returned them.
				template.setTemplateName(customi18n.getString(template.getTemplateName()));
			}
			request.setAttribute("auditSuccess", true);
			request.setAttribute("message", MessageHelper.getMessage("Szablon_zostal_dodany"));
			request.setAttribute("messageType", "success");
		} else {
			// The error text itself was already set on the request by validation.
			request.setAttribute("auditSuccess", false);
			request.setAttribute("messageType", "error");
		}
		request.setAttribute("alDocumentTemplates", alDocumentTemplates);
        return mapping.findForward("showNewDocumentTemplates");
	}
    
	/**
	 * Stops at the first problem and leaves its message on the request. A blank path or name is
	 * checked first. Each existing template is then compared by path before name, using
	 * case-sensitive equals. For example, an existing "a.docx" named "X" against a form with
	 * "a.docx" named "Y" reports the path conflict.
	 */
	public Boolean validation(HttpServletRequest request, DocumentTemplateForm documentTemplateForm,List<DocumentTemplateTable> alDocumentTemplates) {

		if (StringUtils.isBlank((CharSequence) documentTemplateForm.getTemplatePath()) ||
			StringUtils.isBlank((CharSequence) documentTemplateForm.getTemplateName())) {
			request.setAttribute("message", MessageHelper.getMessage("Uzupelnij_nazwe_i_sciezke_szablonu"));
			return false;
		}
		for(DocumentTemplateTable template : alDocumentTemplates) {
			if (template.getTemplatePath().equals(documentTemplateForm.getTemplatePath())) {
				request.setAttribute("message", MessageHelper.getMessage("Szablon_o_podanej_sciezce_już_istnieje"));
				return false;
			}
			if (template.getTemplateName().equals(documentTemplateForm.getTemplateName())) {
				request.setAttribute("message", MessageHelper.getMessage("Szablon_o_podanej_nazwie_już_istnieje"));
				return false;
			}
		}
		return true;
	}

}
