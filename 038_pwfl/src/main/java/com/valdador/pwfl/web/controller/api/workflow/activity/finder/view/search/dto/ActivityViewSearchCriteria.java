/*
 * Groups the filters of an activity view search into three lists of ViewVariableCriteria: one for
 * variable values, one for activity header fields and one for process header fields, each entry
 * naming its target by its id. Lombok supplies the getters and setters, and JSON binding builds
 * instances through the annotated constructor, matching properties by name.
 */
package com.valdador.pwfl.web.controller.api.workflow.activity.finder.view.search.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Getter;
import lombok.Setter;

import java.beans.ConstructorProperties;
import java.util.List;

@ApiModel(description = "Container for DTO objects")
@Getter
@Setter
public class ActivityViewSearchCriteria {

	@ApiModelProperty("List of variable criteria")
	List<ViewVariableCriteria> variableCriteria;
	
	@ApiModelProperty("Correct activity header ids are: "
			+ "[activityName, activityState, activityPerformer, activityCreatedDate, activityFinishedDate, activityDeadlineTimeDays, activityDeadlineName]. "
			+ "Correct activity states are: [open.running, open.not_running.not_started, open.not_running.suspended, open%, closed.completed, closed.terminated, closed.aborted ]")
	List<ViewVariableCriteria> activityCriteria;
	
	@ApiModelProperty("Correct process header ids are: "
			+ "[processName, processState, processType, processDescription, processInitiator, processCreatedData, processFinishedDate, processDeadlineTimeDays]. "
			+ "Correct process states are: [open.running, open.not_running.not_started, open.not_running.suspended, closed.completed, closed.terminated, closed.aborted ]")
	List<ViewVariableCriteria> processCriteria;

	/**
	 * Maps each JSON property to the argument with the same name, so Jackson can create the object
	 * through this constructor. A list missing from the request is stored as null, because nothing
	 * here replaces it with an empty list.
	 */
	@ConstructorProperties({"variableCriteria", "activityCriteria", "processCriteria"})
	public ActivityViewSearchCriteria(final List<ViewVariableCriteria> variableCriteria,
			final List<ViewVariableCriteria> activityCriteria, final List<ViewVariableCriteria> processCriteria) {
		this.variableCriteria = variableCriteria;
		this.activityCriteria = activityCriteria;
		this.processCriteria = processCriteria;
	}
}
