/*
 * Deletes a variable replacement by id and redisplays the process's replacement list with a
 * success or error message. The replacement is loaded through the Spring-managed
 * ReplacementService and then deleted. Both outcomes forward to the same page and differ only in
 * the message and messageType attributes.
 */
package com.talrarex.struts.action;

import com.talrarex.util.Authorization;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.transfer.replacement.domain.Replacement;
import com.valdador.pwfl.workflow.activity.transfer.replacement.service.ReplacementService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.extern.slf4j.Slf4j;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Deletes variable replacement.
 */
@Slf4j
public class DeleteVariableAssignmentAction extends Action {

  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    String messageType = "success";
    String message = "";
    String processDefId = request.getParameter("processDefId");
    // Parsing happens before the session checks, so a missing or non-numeric replacementId throws
    // NumberFormatException out of execute.
    Long replacementId = Long.valueOf(request.getParameter("replacementId"));
    HttpSession session = request.getSession(false);
    String username = session != null ? (String) session.getAttribute("username") : null;
    ReplacementService replacementService = SpringContext.getBean(ReplacementService.class);

    if (session == null || username == null) {
      return mapping.findForward("disconnect");
    }

    if (!Authorization.checkIsUserAdmin(username)) {
      return mapping.findForward("welcome");
    }

    // Set before the try, so the page gets the process id on both the success path and the error
    // path.
    request.setAttribute("procTypeId", processDefId);

    try {
      Replacement replacement = replacementService.get(replacementId);
      replacementService.delete(replacement);
      message = MessageHelper.getMessage("changeuser.replacement.deleting.success");
      request.setAttribute("processVariables", ReplaceVariablesAction.getReplacements(processDefId));
      request.setAttribute("message", message);
      request.setAttribute("messageType", messageType);
      return mapping.findForward("replaceVariables");

    } catch (Exception e) {
      log.error("Error during deleting replacement", e);
      message = MessageHelper.getMessage("changeuser.replacement.deleting.error");
      messageType = "error";
      request.setAttribute("processVariables", ReplaceVariablesAction.getReplacements(processDefId));
      request.setAttribute("message", message);
      request.setAttribute("messageType", messageType); 
      return mapping.findForward("replaceVariables");
    }
  }

}
