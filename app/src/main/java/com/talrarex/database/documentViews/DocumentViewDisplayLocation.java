package com.talrarex.database.documentViews;

/**
 * Where a document view shows its documents: on the task's form, in the process's history, or in both.
 */
public enum DocumentViewDisplayLocation {
	SHOW_FORM, SHOW_HISTORY, SHOW_ALL
}
