/*
 * Deletes one association between two document classes for an administrator and returns to the
 * association list of the parent class. The association id comes from the request. Its parent
 * class id is read before the deletion so the list can be rebuilt afterwards, and the parent and
 * child class names go into the audit parameters. A failed delete is logged and reported as an
 * error instead of being thrown, so both outcomes reach the showNewClassAssociation view.
 */
package com.talrarex.struts.action;

import com.talrarex.i18n.I18NCustom;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.archive.DocumentClassAssociation;
import com.valdador.pwfl.archive.DocumentClassAssociationService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.dto.archive.DocumentClassesAssociationTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteClassAssociationAction extends Action {
	private static final Logger log =  LoggerFactory.getLogger(DeleteClassAssociationAction.class);

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Unlike getSession(false) in the other actions, getSession() creates a session when none
		// exists; only a username that checkIsUserAdmin accepts continues.
		if (!Authorization.checkIsUserAdmin((String) request.getSession().getAttribute("username"))) {
			return mapping.findForward("welcome");
		}
		AuditBuilder builder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_ADMIN_DELETE_DOC_CLASS_ASSOCIATION);
		// associationId must be a numeric request parameter, or Long.valueOf throws before
		// anything is audited.
		Long associationId = Long.valueOf(request.getParameter("associationId"));
		DocumentClassAssociationService documentClassAssociationService = SpringContext.getBean(DocumentClassAssociationService.class);
		
		// The parent class id is taken before the deletion because the list shown afterwards is
		// built from it.
		Long docClassId = documentClassAssociationService.get(associationId).getParentClass().getId();
		DocumentClassAssociation association = documentClassAssociationService.get(associationId);
		
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("association_id", associationId);
        params.put("baseClass", association.getParentClass().getName());
        params.put("associatedClass", association.getChildClass().getName());
        builder.params(params);
		// Set before the try, so the docclassId attribute is present after both success and
		// failure.
		request.setAttribute("docclassId", docClassId);
		try {
			documentClassAssociationService.deleteDocumentClassAssociation(association);
			
			request.setAttribute("audit", builder.buildSuccess());
			request.setAttribute("messageType", "success");
			request.setAttribute("message", MessageHelper.getMessage("Powiazanie_pomiedzy_klasami_dokumentow_zostalo_usuniete"));
		} catch (Exception e) {
			log.error("Błąd podczas usuwania powiązania między klasami dokumentów", e.getMessage());
			
			request.setAttribute("audit", builder.buildFailure());
			request.setAttribute("messageType", "error");
			request.setAttribute("message", MessageHelper.getMessage("Wystapil_blad_podczas_usuwania_powiazania_pomiedzy_klasami"));
		}

		I18NCustom customi18n = new I18NCustom(request);
		// The list is rebuilt after the delete attempt, so a removed association no longer
		// appears; the I18NCustom built from this request is handed to AssociatedClassesAction.
		List<DocumentClassesAssociationTable> alAssociations = new AssociatedClassesAction().getAllAssociations(docClassId, customi18n);
		request.setAttribute("alAssociations", alAssociations);
		
		return mapping.findForward("showNewClassAssociation");
	}
}
