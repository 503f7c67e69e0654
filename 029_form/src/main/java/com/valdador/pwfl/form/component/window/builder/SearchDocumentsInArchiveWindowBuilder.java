/*
 * Declares two ways to build the archive search results window: a basic one, and an extended one
 * that also takes sort field, sort direction and the index names to display.
 */
package com.valdador.pwfl.form.component.window.builder;

import com.valdador.pwfl.form.component.window.Window;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface SearchDocumentsInArchiveWindowBuilder {

	Window build(
		String processDefinitionId, String activityDefinitionId,
		Long documentClassId, Map<Long, Object> indexes, String username,
		Locale locale);

	Window buildExtendedWindow(
		String processDefinitionId, String activityDefinitionId,
		Long documentClassId, Map<Long, Object> indexes, String sortBy,
		String sortDir, List<String> displayedIndexNames, String username,
		Locale locale);

}
