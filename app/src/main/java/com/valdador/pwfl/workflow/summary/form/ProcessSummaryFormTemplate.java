package com.valdador.pwfl.workflow.summary.form;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The layout of a process summary: its rows, in order.
 */
@Getter
@AllArgsConstructor
public class ProcessSummaryFormTemplate {

	private final List<ProcessSummaryFormRow> rows;

}
