/*
 * Matches a scheduled task's parameters across lists of different kinds by turning each element
 * into a selector and comparing selectors. findIn wraps a list together with a function that makes
 * a selector for each element. Finder.by then returns the first element whose selector matches the
 * one sought. Kept rows take their component parameter id from their JSON value, and method
 * parameters take it from the method description.
 */
package com.valdador.pwfl.administration.scheduledtask.parameter;

import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskMethodDto;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskHelper;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Finds a task's parameter in a list of parameters of another kind (kept, received, of the method)
 * by {@link ScheduledTaskParameterSelector}.
 */
@Component
public class ScheduledTaskParameterFinder {

	@Autowired
	private ScheduledTaskHelper scheduledTaskHelper;

	public Finder<ScheduledTasksParametersTable> findInEntity(ScheduledTasksTable task) {
		return findInEntity(task.getScheduled_tasks_parameters());
	}

	public Finder<ScheduledTasksParametersTable> findInEntity(List<ScheduledTasksParametersTable> parameters) {
		return findIn(parameters, this::selector);
	}

	public Finder<ScheduledTaskMethodDto.Parameter> findInMethod(ScheduledTaskMethodDto method) {
		return findIn(method.getParameters(), ScheduledTaskParameterFinder::selector);
	}

	public <T> Finder<T> findIn(List<T> parameters, Function<T, ScheduledTaskParameterSelector> toSelector) {
		return new Finder<>(parameters, toSelector);
	}

	/**
	 * A kept method value has no component id, so this selector's id is null and matching falls
	 * back to position: a row at position 2 matches a method parameter at position 2 whatever that
	 * parameter's id. Two non-blank ids are compared by id alone, and position is ignored.
	 */
	private ScheduledTaskParameterSelector selector(ScheduledTasksParametersTable parameter) {
		return new ScheduledTaskParameterSelector(scheduledTaskHelper.findComponentParameterId(parameter).orElse(null),
				parameter.getParameter_position());
	}

	private static ScheduledTaskParameterSelector selector(ScheduledTaskMethodDto.Parameter parameter) {
		return new ScheduledTaskParameterSelector(parameter.getComponentParameterId(), parameter.getPosition());
	}

	/**
	 * Inner class, so the by overloads for rows reuse the enclosing finder's helper. It keeps the
	 * list it is given, not a copy.
	 */
	public class Finder<T> {

		private final List<T> parameters;
		private final Function<T, ScheduledTaskParameterSelector> toSelector;

		private Finder(List<T> parameters, Function<T, ScheduledTaskParameterSelector> toSelector) {
			this.parameters = parameters;
			this.toSelector = toSelector;
		}

		/**
		 * Builds every element's selector again on each call and returns the first match in list
		 * order; an empty list gives an empty result.
		 */
		public Optional<T> by(ScheduledTaskParameterSelector selector) {
			return parameters.stream().filter(parameter -> toSelector.apply(parameter).matches(selector)).findFirst();
		}

		public Optional<T> by(ScheduledTaskMethodDto.Parameter parameter) {
			return by(selector(parameter));
		}

		public Optional<T> by(ScheduledTasksParametersTable parameter) {
			return by(selector(parameter));
		}

		public <S> Optional<T> by(S parameter, Function<S, ScheduledTaskParameterSelector> parameterToSelector) {
			return by(parameterToSelector.apply(parameter));
		}
	}
}
