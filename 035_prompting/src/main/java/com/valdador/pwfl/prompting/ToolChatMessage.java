/*
 * Input for a tool-enabled chat: system message, conversation history, offered tools and tool
 * choice, set once through Lombok's builder or constructor.
 */
package com.valdador.pwfl.prompting;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class ToolChatMessage {

    private final String systemMessage;
    private final List<Map<String, Object>> conversationHistory;
    private final List<LlmFunctionTool> tools;
    private final ToolChoice toolChoice;
}
