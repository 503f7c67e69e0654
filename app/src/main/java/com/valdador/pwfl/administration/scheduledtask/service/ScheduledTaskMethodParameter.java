package com.valdador.pwfl.administration.scheduledtask.service;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A parameter a task's method is looked up by: its position and Java type.
 */
@Getter
@AllArgsConstructor
public class ScheduledTaskMethodParameter {

	private final Integer position;

	private final String type;
}
