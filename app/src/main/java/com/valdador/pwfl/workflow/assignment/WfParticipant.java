package com.valdador.pwfl.workflow.assignment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A participant (role) declared in a process definition.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class WfParticipant {

	private String id;
	private String name;
}
