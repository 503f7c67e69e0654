package com.valdador.pwfl.workflow.process.util;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What creating a process gives back: the new process and, when the creator may go on, its first
 * activity. Serializable, as the integration tests' remote process creator hands it back.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class CreateProcessResult implements Serializable {

	private static final long serialVersionUID = 1L;


	private String processId;
	private String activityId;
}
