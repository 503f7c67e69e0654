/*
 * Renders tool call entries as XML-like operation blocks, one per entry, joined by newlines.
 */
package com.valdador.pwfl.impl.assistant.prompting;

import com.valdador.pwfl.impl.assistant.model.ToolCallEntry;

import java.util.List;
import java.util.stream.Collectors;

public final class PerformedOperationsFormatter {

	private PerformedOperationsFormatter() {
	}

	public static String format(final List<ToolCallEntry> log) {
		// An empty log yields an empty string, and no newline follows the last block.
		return log.stream().map(PerformedOperationsFormatter::formatEntry).collect(Collectors.joining("\n"));
	}

	private static String formatEntry(final ToolCallEntry entry) {
		// String.format writes a null field as the text null.
		return String.format(
				"<operation tool=\"%s\" status=\"%s\">\n<arguments>%s</arguments>\n<result>%s</result>\n</operation>",
				entry.getTool(), entry.getStatus(), entry.getArguments(), entry.getData());
	}
}
