package com.talrarex.util;

import com.valdador.pwfl.core.type.Type;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One row of a report: each variable's name, the name it is shown by, its value and what is shown
 * for it, with its type where it is known.
 */
@Getter
public class ReportResult {

	private final List<AdvanceVariable> variables = new ArrayList<>();

	public void addVariable(String name, String viewName, Object value, String displayValue) {
		addVariable(name, viewName, value, displayValue, null);
	}

	public void addVariable(String name, String viewName, Object value, String displayValue, Type<?> type) {
		variables.add(new AdvanceVariable(name, viewName, value, displayValue, type));
	}

	/** A variable of the row. */
	@Getter
	@AllArgsConstructor
	public static class AdvanceVariable {
		private final String name;
		private final String viewName;
		private final Object value;
		private final String displayValue;
		private final Type<?> type;
	}
}
