/*
 * Contract for creating a DocumentsTable from an ActivityInfo, with a second method for a history
 * table.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.documents.DocumentsTable;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface DocumentsTableBuilder {

	DocumentsTable build(ActivityInfo activityInfo);

	/**
	 * Takes the same ActivityInfo input as build but returns the history table.
	 */
	DocumentsTable buildHistory(ActivityInfo activityInfo);
}
