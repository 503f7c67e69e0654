/*
 * Renders a tool-call log as operation blocks joined by newlines, with tool and status as
 * attributes and arguments and result as child elements. Values are inserted as-is, so a null
 * field prints as null, and an empty log gives an empty string.
 */
package com.valdador.pwfl.impl.assistant.prompting;

import com.valdador.pwfl.impl.assistant.model.ToolLogEntry;

import java.util.List;
import java.util.stream.Collectors;

public final class FormatPerformedOperations {

    private FormatPerformedOperations() {}

    public static String format(List<ToolLogEntry> log) {
        return log.stream()
                .map(FormatPerformedOperations::formatEntry)
                .collect(Collectors.joining("\n"));
    }

    private static String formatEntry(ToolLogEntry entry) {
        return String.format(
                "<operation tool=\"%s\" status=\"%s\">\n<arguments>%s</arguments>\n<result>%s</result>\n</operation>",
                entry.getTool(), entry.getStatus(), entry.getArguments(), entry.getData());
    }
}
