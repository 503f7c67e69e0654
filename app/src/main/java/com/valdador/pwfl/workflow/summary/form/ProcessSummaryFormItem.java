package com.valdador.pwfl.workflow.summary.form;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * An item of a process summary form: the id of what it shows and its type.
 */
@Getter
@AllArgsConstructor
public class ProcessSummaryFormItem {

	private final String id;
	private final String type;

}
