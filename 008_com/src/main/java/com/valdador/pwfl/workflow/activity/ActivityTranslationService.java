/*
 * Finder for ActivityTranslationTable rows with Long keys, adding lookups by process and activity
 * definition ids and locale; only the single-result lookup also takes a process version.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.support.BaseFinder;

import java.util.List;

public interface ActivityTranslationService extends BaseFinder<ActivityTranslationTable, Long>{

	List<ActivityTranslationTable> getByDefinitionId(String definitionId, String activityDefinitionId, String locale);

	ActivityTranslationTable getActivityTranslationTableByDefinitionIdAndLocale(String processDefinitionId, String activityDefinitionId,
			String processVersion, String locale);
	
}
