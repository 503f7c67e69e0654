package com.valdador.pwfl.administration.scheduledtask.parameter;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

/**
 * Which parameter of a task is meant: a component's parameter by its id, a method's by its
 * position.
 */
@Getter
@AllArgsConstructor
public class ScheduledTaskParameterSelector {

	private final String componentParameterId;

	private final Integer position;

	/** Both name a component's parameter: the same id; else the same position. */
	public boolean matches(ScheduledTaskParameterSelector other) {
		if (StringUtils.isNotBlank(componentParameterId) && StringUtils.isNotBlank(other.componentParameterId)) {
			return componentParameterId.equals(other.componentParameterId);
		}
		return position != null && Objects.equals(position, other.position);
	}
}
