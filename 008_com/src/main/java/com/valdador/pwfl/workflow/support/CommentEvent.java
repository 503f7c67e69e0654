package com.valdador.pwfl.workflow.support;

import com.valdador.pwfl.workflow.process.Comment;

/**
 * Interface that handle events related to process comments
 */
public interface CommentEvent {

	/**
	 * Checks a process comment
	 * @param comment - process comment
	 */
	boolean checkComment(Comment comment);
	
	/**
	 * This method will be invoked after adding a comment
	 * @param comment - added process comment
	 */
	void afterCommentAdded(Comment comment);
}
