/*
 * Carries the agent's summary text, the built process map and the conversation messages from one
 * build.
 */
package com.valdador.pwfl.api.workflow.process.map.builder;

import com.valdador.pwfl.api.workflow.process.map.Process;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public record ProcessBuildResult(
        String agentSummary,
        Process process,
        List<Map<String, Object>> conversationMessages) {

    /**
     * Form for results without a conversation; it supplies a new empty list instead of null.
     */
    public ProcessBuildResult(String agentSummary, Process process) {
        this(agentSummary, process, new ArrayList<>());
    }
}
