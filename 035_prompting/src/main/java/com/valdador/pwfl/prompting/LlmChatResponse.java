/*
 * Carries an LLM reply: text content, requested tool calls and raw output items.
 */
package com.valdador.pwfl.prompting;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public record LlmChatResponse(
        String content,
        List<LlmToolCall> toolCalls,
        List<Map<String, Object>> output) {

    /**
     * Null lists become immutable empty lists, so callers may iterate without null checks.
     */
    public LlmChatResponse {
        toolCalls = toolCalls != null ? toolCalls : Collections.emptyList();
        output = output != null ? output : Collections.emptyList();
    }
}
