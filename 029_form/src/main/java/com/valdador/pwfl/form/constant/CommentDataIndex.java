/*
 * String keys for comment records, in two groups: field names in the data, and ids used for saved
 * component state.
 */
package com.valdador.pwfl.form.constant;

public final class CommentDataIndex {

	public static final String COMMENT_ID = "commentId",
			AUTHOR = "author",
			DATE = "date",
			ACTIVITY_NAME = "activityName",
			COMMENT = "comment",
			REMOVABLE = "removable";
	
	/**
	 * Some state ids differ from the data keys; activity name becomes actname and removable
	 * becomes action.
	 */
	public static final String ROW_NUMBERER_STATEID = "rownumb",
			COMMENT_ID_STATEID = "commentId",
			AUTHOR_STATEID = "author",
			DATE_STATEID = "date",
			ACTIVITY_NAME_STATEID = "actname",
			COMMENT_STATEID = "comment",
			REMOVABLE_STATEID = "action";

	private CommentDataIndex() {
	}

}
