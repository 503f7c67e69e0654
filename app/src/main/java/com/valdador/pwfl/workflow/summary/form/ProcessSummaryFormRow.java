package com.valdador.pwfl.workflow.summary.form;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A row of a process summary form: how its items are packed, and the items.
 */
@Getter
@AllArgsConstructor
public class ProcessSummaryFormRow {

	private final String pack;
	private final List<ProcessSummaryFormItem> items;

}
