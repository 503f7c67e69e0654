package com.talrarex.util;

import com.valdador.pwfl.distinction.dto.DistinctionDto;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One row found by the advanced process search: the process, its definition and the activity of
 * the row, with the distinctions its values meet.
 */
@Getter
@AllArgsConstructor
public class AdvanceSearchResult {

	private final String processId;
	private final String processDefinitionId;
	private final String activityId;
	private final List<DistinctionDto> distinctions = new ArrayList<>();
}
