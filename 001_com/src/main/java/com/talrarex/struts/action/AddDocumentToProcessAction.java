/*
 * Attaches an archived file to a workflow process activity for the session's user, but only when
 * that user may read the file. Without a session it forwards to disconnect. With read rights it
 * loads the document, attaches it to the given process and activity, then runs the process actions
 * for the ADD_DOCUMENT_TO_PROCESS event. Without read rights it only logs. Any exception is
 * logged, and once a session exists the forward is always showNewDocumentsInTask.
 */
package com.talrarex.struts.action;

import com.talrarex.util.Authorization;
import com.talrarex.util.documents.DocumentEventTypes;
import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.CoreServiceFactory;
import com.valdador.pwfl.util.ServiceFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddDocumentToProcessAction extends Action {
    public static Logger log = Logger.getLogger(AddDocumentToProcessAction.class);
    public static boolean bDocumentAdded = true;
    
  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {
    log.debug("******************************AddDocumentToProcessAction********************");
    HttpSession session = request.getSession(false);
    if (session == null) {
      return mapping.findForward("disconnect");
    }
    String sUserName = (String)session.getAttribute("username");
    String fileId = request.getParameter("fileId");
    String activityId = request.getParameter("activityId");
    String processId = request.getParameter("processId");
		DocumentService ds = ServiceFactory.getDocumentService();
		DocumentClassActionService documentClassActionService = CoreServiceFactory.getDocumentClassActionService();
    
    try {
    	// fileId must parse as a number; a missing or non-numeric value throws, the exception is
    	// caught below, and nothing is attached.
    	boolean hasRights = Authorization.hasRightsToReadFile(sUserName, Long.valueOf(fileId));
			if(hasRights) {
				WfDocument document = ds.getDocument(new Long(fileId));
			  ds.attachDocumentToProcess(document, sUserName, processId, activityId);
	    	documentClassActionService.executeProcessActions(document, DocumentEventTypes.ADD_DOCUMENT_TO_PROCESS, processId, activityId);
			} else {
				log.debug("Użytkownik: " + sUserName + " nie posida uprawnień do pliku o fileId: " + fileId);
			}
    } catch(Exception e) {
    	log.error(e.getLocalizedMessage(), e);
    }

    return mapping.findForward("showNewDocumentsInTask");


  }
}
