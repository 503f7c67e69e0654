/*
 * Removes a document class from a process and reloads the process's remaining document classes for
 * the admin page. The request carries the process definition id and the id of the
 * process/document-class link. The link id is parsed as a Long and passed to the process service;
 * then a success message and the reloaded list are set before forwarding.
 */
package com.talrarex.struts.action;

import com.talrarex.util.Authorization;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessDocumentClass;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.extern.slf4j.Slf4j;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Transactional
public class DeleteProcessDocumentClassAction extends Action {


  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    log.info("******************************DeleteProcessDocumentClassAction********************");
    HttpSession session = request.getSession(false);
    String username = session != null ? (String) session.getAttribute("username") : null;

    if (session == null || username == null) {
      return mapping.findForward("disconnect");
    }
    if (!Authorization.checkIsUserAdmin(username)) {
      return mapping.findForward("welcome");
    }

    String processDefId = request.getParameter("procTypeId");
    String procDocClassId = request.getParameter("procDocClassId");
    
    ProcessService procService = ServiceFactory.getProcessService();
    // Long.valueOf throws NumberFormatException for a missing or non-numeric procDocClassId, and
    // with no catch here the exception leaves execute.
    procService.deleteDocClassFromProcess(Long.valueOf(procDocClassId));
    
    // The success attributes are set whenever the delete call returns without throwing.
    request.setAttribute("auditSuccess", true);
    request.setAttribute("message", MessageHelper.getMessage("Klasa_dokumentow_zostala_pomyslnie_usunieta"));
    request.setAttribute("messageType", "success");
    
    // The list is read after the delete, so the removed class no longer appears when the page
    // renders.
    List<ProcessDocumentClass> alProcessDocClasses = ServiceFactory.getProcessService().getProcessDefDocumentClasses(processDefId);
    request.setAttribute("procTypeId", processDefId);

    request.setAttribute("alProcessDocClasses", alProcessDocClasses);

    return mapping.findForward("showNewProcessDocumentClasses");
  }
}
