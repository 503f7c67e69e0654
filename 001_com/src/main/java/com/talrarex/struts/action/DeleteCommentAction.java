/*
 * Deletes one comment, but only when the logged-in user is its author, then reloads the comment
 * list for the given process and activity and forwards to the "showComments" view. Requests with
 * no session or no "username" go to "disconnect".
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Comment;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteCommentAction extends Action {
	public static Logger log = Logger.getLogger(DeleteCommentAction.class);

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		log.info("******************************DeleteCommentAction********************");
	    HttpSession session = request.getSession(false);
	    if(session != null &&  session.getAttribute("username") != null )
	    {
	        String userName = (String)session.getAttribute("username");
	    	String processId = request.getParameter("processId");
	    	String activityId = request.getParameter("activityId");
	    	String commentId = request.getParameter("commentId");
	    	
	    	DBManagement dbm = new DBManagement();
	    	// Long.valueOf throws NumberFormatException when "commentId" is absent or not numeric,
	    	// and execute does not catch it.
	    	Comment comment = ServiceFactory.getCommentService().get(Long.valueOf(commentId));
	    	// An unknown id and a comment written by another user are handled the same way:
	    	// nothing is deleted and the user goes to "welcome".
	    	if (comment == null || !userName.equals(comment.getUserId()))
	    		return mapping.findForward("welcome");
	    	dbm.deleteComment(commentId);
	    	
	    	// The list is read only after deleteComment, so the removed comment no longer appears
	    	// in it.
	    	ShowCommentsAction showCommentsAction = new ShowCommentsAction();
	    	ArrayList alComments = showCommentsAction.GetComments(request, processId, activityId, true);
	    	request.setAttribute("alComments", alComments);
	       	request.setAttribute("processId", processId);
	    	return mapping.findForward("showComments");
	    }
	    else
	    {
	    	return mapping.findForward("disconnect");
	    }
	}
}
