/*
 * Deletes a document class whose id comes from the request and then rebuilds the document class
 * list page. Removing the class goes through the document class service; only when that succeeds
 * are the operation panel parameters bound to the class deleted. Whatever happens, the list, the
 * outcome flag and the user's page size are put on the request and the view "showNewDocClasses" is
 * shown.
 */
package com.talrarex.struts.action;

import com.talrarex.database.operationPanel.OperationPanelMethods;
import com.talrarex.database.operationPanel.OperationPanelParametersTable;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.i18n.MessageHelper;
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

/**
 * Obiekt obsługi akcji umożliwiająca usunięcie klasy dokumentów
 * 
 * 
 */
public class DeleteDocClassAction extends Action
{

    private static final Logger log = LoggerFactory.getLogger(DeleteDocClassAction.class);

    /**
     * Looked up once from the Spring context when the class is loaded, so the context must be
     * ready before this action is first used.
     */
    private static UserSettingsService userSettingsService=SpringContext.getBean(UserSettingsService.class);

	/**
	 * Metoda do usuwania klasy dokumentów
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
        log.debug("******************************DeleteDocClassAction********************");
		HttpSession session = request.getSession(false);
		String sUserName=(String)session.getAttribute("username");
        String sDocClassId = request.getParameter("docClassId");
        // The id is parsed outside the try, so a missing or non-numeric docClassId is not caught
        // here and nothing is deleted.
        Long dcId = Long.valueOf(sDocClassId);
        boolean deleted = false;

        // A failed delete is only logged: deleted stays false and no message is set, so the page
        // shows the list without a success note.
        try {
          DocumentClassService dcs = ServiceFactory.getDocumentClassService();
            dcs.deleteDocumentClass(dcId);
            request.setAttribute("message", MessageHelper.getMessage 
                ("Klasa_dokumentow_zostala_pomyslnie_usunieta")+".");
            request.setAttribute("messageType", "success");
            deleted = true;
        }
        catch (Exception ex)
        {
          log.error(ex.getMessage(), ex);
        }
        
        //Usuwamy parametry spod przycisków
        OperationPanelParametersTable operationPanelParametersExample = 
                new OperationPanelParametersTable(null, null, "docclass", sDocClassId, null, null);
        List<OperationPanelParametersTable> alOperationPanelParameters =
                OperationPanelMethods.getOperationPanelParametersByExample(operationPanelParametersExample);
        // The parameters are fetched every time but deleted only after a successful class delete,
        // one by one by their ids.
        if(deleted && alOperationPanelParameters!=null && alOperationPanelParameters.size()>0){
            for(OperationPanelParametersTable param : alOperationPanelParameters) {
                OperationPanelMethods.deleteOperationPanelParameters(param.getId());
            }
        }

        // The list is rebuilt through DocClassesAction after the delete, so the removed class no
        // longer appears when deletion succeeded.
        DocClassesAction docClassesAction = new DocClassesAction();
        List<DocumentClass> alDocClasses = docClassesAction.GetDocClasses(request,sUserName);
        request.setAttribute("alDocClasses", alDocClasses);
        request.setAttribute("auditSuccess", deleted);
        request.setAttribute("iPageSize", userSettingsService.getUserPageSize(sUserName));
	    
		return mapping.findForward("showNewDocClasses");
	}
}
