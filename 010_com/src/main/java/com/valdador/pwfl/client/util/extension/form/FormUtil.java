/*
 * Records a comment against a workflow process and activity through the comment service, authored
 * by the engine's default administrator rather than the current user and stamped with the time of
 * the call.
 */
package com.valdador.pwfl.client.util.extension.form;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;

import java.util.Date;

import org.enhydra.shark.Shark;

public class FormUtil {
    
    /**
     * Uzupełnienie uwag.
     * @param processId id procesu
     * @param activityId id aktywności
     * @param msg treść komentarza
     */
	public static void addComment(String processId, String activityId, String msg){
		// The author is read from the engine properties on every call, so a missing property
		// leaves the comment with a null user id.
		String sAdminUserId = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME");
		Comment newComment = new Comment();
		newComment.setUserId(sAdminUserId);
		newComment.setActivityId(activityId);
		newComment.setProcessId(processId);
		
		newComment.setTimestamp((new Date()).getTime());
		
		newComment.setComment(msg);
		CommentService commentService =	ServiceFactory.getCommentService();
		commentService.createComment(newComment);
	}


}
