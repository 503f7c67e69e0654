/*
 * Carries one comment on an activity, along with its author, its date and whether it may be
 * removed, as a plain bean of getters and setters. The comment text is the only field not stored
 * as given. Its setter first runs the input through jsoup's basic safelist, so any value read back
 * has already been reduced to that limited set of tags and attributes.
 */
package com.valdador.pwfl.form.dto.comments;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Safelist;

public class CommentDto {

	/**
	 * The base URI is empty, so relative link targets cannot be resolved and are dropped.
	 * prettyPrint(false) keeps the cleaned HTML from being reindented or split onto new lines.
	 */
	public void setComment(String comment) {
		this.comment = Jsoup.clean(comment, "", Safelist.basic(),
				new Document.OutputSettings().prettyPrint(false));
	}
	private String activityId;
	private String activityName;
	private String author;
	private String authorId;
	private String comment;
	private Long commentId;
	private boolean removable;
	private String date;

	public String getActivityId() {
		return this.activityId;
	}

	public String getActivityName() {
		return this.activityName;
	}

	public String getAuthor() {
		return this.author;
	}

	public String getAuthorId() {
		return this.authorId;
	}

	public String getComment() {
		return this.comment;
	}

	public Long getCommentId() {
		return this.commentId;
	}

	public boolean isRemovable() {
		return this.removable;
	}

	public String getDate() {
		return this.date;
	}

	public void setActivityId(final String activityId) {
		this.activityId = activityId;
	}

	public void setActivityName(final String activityName) {
		this.activityName = activityName;
	}

	public void setAuthor(final String author) {
		this.author = author;
	}

	public void setAuthorId(final String authorId) {
		this.authorId = authorId;
	}

	public void setCommentId(final Long commentId) {
		this.commentId = commentId;
	}

	public void setRemovable(final boolean removable) {
		this.removable = removable;
	}

	public void setDate(final String date) {
		this.date = date;
	}
}
