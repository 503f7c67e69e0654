/*
 * Deletes a document class, together with every association in which it is parent or child, for a
 * user whose admin right check returns 0. Both deletions run inside one doInHibernateTransaction
 * call. Operation panel parameters that point to the class are removed only after that call
 * returns without an exception. Whatever the outcome, the class list, the user's page size and an
 * auditSuccess flag are put into the request for showNewDocClasses, while users without the right
 * are sent to welcome.
 */
package com.talrarex.struts.action;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.database.operationPanel.OperationPanelMethods;
import com.talrarex.database.operationPanel.OperationPanelParametersTable;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.archive.DocumentClassAssociation;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassAssociationService;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteDocClassAction extends Action {
	private static final Logger log = LoggerFactory.getLogger(DeleteDocClassAction.class);
	/**
	 * Looked up once when the action object is created and then reused on every request to read
	 * the page size.
	 */
	private UserSettingsService userSettingsService = SpringContext.getBean(UserSettingsService.class);
	
	@SuppressWarnings({ "static-access", "rawtypes", "unchecked" })
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception {
	
		log.info("******************************DeleteDocClassAction********************");
		HttpSession session = request.getSession(false);
	
		// getSession(false) returns null when there is no session, so this line needs an existing
		// session.
		String sUserName = (String)session.getAttribute("username");
		// Only a result of 0 from checkRight on the system admin node lets the deletion run; any
		// other value takes the else branch.
		int rights = Authorization.checkRight(RightTreeBuilder.builder().system().admin().build(), sUserName, false, false);
	
		if(rights==0)
		{
			String sDocClassId = request.getParameter("docClassId");
		    // docClassId must be a numeric request parameter, or Long.valueOf throws before the
		    // transaction starts.
		    Long dcId = Long.valueOf(sDocClassId);
		    boolean deleted = false;
		    
		    try {	
				TransactionWrapper.get().doInHibernateTransaction((TransactionWrapper.HibernateRunnable) session1 -> {
		                DocumentClassService dcs = ServiceFactory.getDocumentClassService();
		                DocumentClassAssociationService documentClassAssociationService = SpringContext.getBean(DocumentClassAssociationService.class);
		                
		                // Associations are collected from both sides into one list and deleted
		                // before the class; a class with 2 child associations and 1 parent
		                // association gives a list of 3.
		                List<DocumentClassAssociation> associations = documentClassAssociationService.findByProperty("parentClass.id", dcId, 0, Integer.MAX_VALUE);
		                associations.addAll(documentClassAssociationService.findByProperty("childClass.id", dcId, 0, Integer.MAX_VALUE));
			             
		            	associations.forEach(association -> documentClassAssociationService.deleteDocumentClassAssociation(association));
		                
		                dcs.deleteDocumentClass(dcId);
		                // The success message is set inside the transaction body, after
		                // deleteDocumentClass has returned.
		                request.setAttribute("message", MessageHelper.getMessage("Klasa_dokumentow_zostala_pomyslnie_usunieta") + ".");
						request.setAttribute("messageType", "success");
				});
				// deleted becomes true only when doInHibernateTransaction returns normally; an
				// exception is logged and swallowed, leaving deleted false.
				deleted = true;
		    } catch (Exception ex) {
		    	log.error(ex.getMessage(), ex);
		    }
		    // The example object carries "docclass" and the class id as its only non-null values
		    // and is used to look up matching operation panel parameters; this lookup runs even
		    // after a failed delete.
		    OperationPanelParametersTable operationPanelParametersExample= new OperationPanelParametersTable(null,
					null,
					"docclass",
					sDocClassId,
					null,
					null);
			List<OperationPanelParametersTable> alOperationPanelParameters= OperationPanelMethods.getOperationPanelParametersByExample(operationPanelParametersExample);			
			// Matching parameters are removed one at a time, and only when the class was deleted;
			// after a failure they stay in place.
			if(deleted && alOperationPanelParameters!=null)
			{
				if(alOperationPanelParameters.size()>0)
				{
					for(OperationPanelParametersTable param: alOperationPanelParameters)
					{
						OperationPanelMethods.deleteOperationPanelParameters(param.getId());
					}
				}
			}	
		    DocClassesAction docClassesAction = new DocClassesAction();
			// The list is reloaded for this user after the attempt, so it reflects the deletion
			// only when it succeeded.
			List<DocumentClass> alDocClasses =  docClassesAction.GetDocClasses(request, sUserName);
			request.setAttribute("alDocClasses", alDocClasses);
			request.setAttribute("auditSuccess", deleted);
			request.setAttribute("iPageSize", userSettingsService.getUserPageSize(sUserName));
			return mapping.findForward("showNewDocClasses");
		}
		else
		{	
         	log.info("Nie można usunąć klasy dokumentu z powodu braku uprawnień");
         	return mapping.findForward("welcome");
		}
	}
}
