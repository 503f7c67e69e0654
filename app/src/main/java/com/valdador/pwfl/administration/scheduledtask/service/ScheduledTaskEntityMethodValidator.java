/*
 * Checks the task in two passes. First, each method parameter is looked up among the kept rows and
 * checked for presence, type and value. Then each kept row must match some method parameter. The
 * first failure throws, so a missing required parameter is reported before any extra kept row.
 */
package com.valdador.pwfl.administration.scheduledtask.service;

import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskMethodDto;
import com.valdador.pwfl.administration.scheduledtask.exception.ScheduledTaskParameterNotCompatibleException;
import com.valdador.pwfl.administration.scheduledtask.info.exceptions.ScheduledTaskParameterNotFoundException;
import com.valdador.pwfl.administration.scheduledtask.parameter.ScheduledTaskParameterFinder;

import java.util.Optional;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Checks a kept task's parameters against its method: each required parameter of the method is
 * kept with the method's type and a value (a file of a kept task may stay empty), and each kept
 * parameter is one of the method's.
 */
@Component
public class ScheduledTaskEntityMethodValidator {

	@Autowired
	private ScheduledTaskHelper scheduledTaskHelper;
	@Autowired
	private ScheduledTaskParameterFinder scheduledTaskParameterFinder;

	public void validateEntityParametersAgainstMethod(ScheduledTasksTable task, ScheduledTaskMethodDto methodDto,
			boolean isNewTask) {
		for (ScheduledTaskMethodDto.Parameter methodParameter : methodDto.getParameters()) {
			// A null isOptional counts as not optional; a default value makes the parameter not
			// required either way.
			boolean required = !BooleanUtils.isTrue(methodParameter.getIsOptional()) && methodParameter.getDefaultValue() == null;
			Optional<ScheduledTasksParametersTable> kept = scheduledTaskParameterFinder.findInEntity(task).by(methodParameter);
			if (!kept.isPresent()) {
				if (required) {
					throw new ScheduledTaskParameterNotFoundException(String.format(
							"Parameter of method %s at position %d of type %s is required, but the task has no such parameter",
							methodDto, methodParameter.getPosition(), methodParameter));
				}
			} else if (!StringUtils.equals(kept.get().getParameter_type(), methodParameter.getType())) {
				// Compares type names null-safely: a present row whose type differs throws even
				// for an optional parameter, and two null types count as equal.
				throw new ScheduledTaskParameterNotCompatibleException(String.format(
						"Parameter of method %s at position %d of type %s is not compatible with kept parameter of type %s",
						methodDto, methodParameter.getPosition(), methodParameter, kept.get().getParameter_type()));
			} else if (required && scheduledTaskHelper.getParameterValue(kept.get()) == null
					&& (isNewTask || !scheduledTaskHelper.isAnyFileType(methodParameter.getType()))) {
				// An empty required value always throws for a new task. For an existing task it
				// throws only when the type is neither a file nor a file array. For a component,
				// the value checked is the JSON "value" field.
				throw new ScheduledTaskParameterNotCompatibleException(String.format(
						"Parameter of method %s at position %d of type %s is required, but the kept parameter is empty",
						methodDto, methodParameter.getPosition(), methodParameter));
			}
		}
		for (ScheduledTasksParametersTable parameter : task.getScheduled_tasks_parameters()) {
			// A kept row that matches no method parameter by component id or by position throws,
			// so extra rows are refused.
			scheduledTaskParameterFinder.findInMethod(methodDto).by(parameter)
					.orElseThrow(() -> new ScheduledTaskParameterNotCompatibleException(String.format(
							"Kept parameter at position %d does not exist in method %s", parameter.getParameter_position(), methodDto)));
		}
	}
}
