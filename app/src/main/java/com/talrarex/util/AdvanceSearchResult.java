package com.talrarex.util;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One row found by the advanced process search: the process, its definition and the activity of
 * the row.
 */
@Getter
@AllArgsConstructor
public class AdvanceSearchResult {

	private final String processId;
	private final String processDefinitionId;
	private final String activityId;
}
