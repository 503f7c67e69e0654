/*
 * Shows the comments of a process or of one of its activities. execute requires only a logged-in
 * user, with no administrator check. When activityId is blank it asks the comment service for all
 * of the process's comments, otherwise for that activity's alone, and it puts the list and the
 * process id in the request.
 */
package com.talrarex.struts.action;

import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The comments of a process, or of one of its activities, the oldest first.
 */
public class ShowCommentsAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Any user with a session may read comments; nothing here checks for an administrator.
		if (request.getSession(false) == null || request.getSession(false).getAttribute("username") == null) {
			return mapping.findForward("disconnect");
		}
		String processId = request.getParameter("processId");
		String activityId = request.getParameter("activityId");
		// A missing, empty or all-space activityId selects the whole process.
		request.setAttribute("alComments", GetComments(request, processId, activityId, StringUtils.isBlank(activityId)));
		request.setAttribute("processId", processId);
		return mapping.findForward("showComments");
	}

	/** The whole process's comments, or the activity's alone. */
	public ArrayList GetComments(HttpServletRequest request, String processId, String activityId, boolean wholeProcess) {
		// The service's result is copied into a new ArrayList, in the order the service returns
		// it.
		return new ArrayList<>(wholeProcess ? ServiceFactory.getCommentService().getCommentsForProcess(processId)
				: ServiceFactory.getCommentService().getCommentsForActivity(activityId));
	}
}
