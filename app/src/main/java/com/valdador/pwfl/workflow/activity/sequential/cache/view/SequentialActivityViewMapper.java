package com.valdador.pwfl.workflow.activity.sequential.cache.view;

import com.talrarex.util.AdvanceSearchResult;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialActivity;

import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Component;

/**
 * The activities of a view's search result, in its order (rows without an activity left out).
 */
@Component
public class SequentialActivityViewMapper {

	public List<SequentialActivity> map(List<AdvanceSearchResult> results) {
		return results.stream().filter(result -> Objects.nonNull(result.getActivityId()))
				.map(result -> new SequentialActivity(result.getProcessId(), result.getActivityId())).toList();
	}
}
