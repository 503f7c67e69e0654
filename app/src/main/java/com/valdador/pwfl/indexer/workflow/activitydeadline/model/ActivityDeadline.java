package com.valdador.pwfl.indexer.workflow.activitydeadline.model;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A deadline of an indexed activity: the exception it raises and when.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ActivityDeadline {

	private String exceptionName;
	private Date timeLimit;
}
