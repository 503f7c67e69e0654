/*
 * Read-only holder for a task category's id and name, created through Lombok's builder or either
 * constructor.
 */
package com.valdador.pwfl.administration.scheduledtask.info;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
public class ScheduledTaskCategoryInfo {

	private Long id;
	private String name;

}
