/*
 * A grid panel with type string commentstable. It carries the process and activity ids its
 * comments belong to, and the strings for deleting a comment: the question, the yes and no labels
 * and the removed-comment text. All fields are plain strings with unchecked setters, so each stays
 * null until set.
 */
package com.valdador.pwfl.form.component.comments;

import com.valdador.pwfl.form.component.panel.GridPanel;

/**
 * Komponent ogólny dla komentarzy.
 */
public class CommentsTable extends GridPanel {

	private String activityId;
	private String noText;
	private String processId;
	private String yesText;
	/**
	 * These strings are stored ready to show, and nothing in this class translates them.
	 */
	private String deleteCommentQuestion;
	private String commentRemovedText;

	public CommentsTable() {
		super("commentstable");
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getCommentRemovedText() {
		return commentRemovedText;
	}

	public void setCommentRemovedText(String commentRemovedText) {
		this.commentRemovedText = commentRemovedText;
	}

	public String getDeleteCommentQuestion() {
		return deleteCommentQuestion;
	}

	public void setDeleteCommentQuestion(String deleteCommentQuestion) {
		this.deleteCommentQuestion = deleteCommentQuestion;
	}

	public String getNoText() {
		return noText;
	}

	public void setNoText(String noText) {
		this.noText = noText;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getYesText() {
		return yesText;
	}

	public void setYesText(String yesText) {
		this.yesText = yesText;
	}

}
