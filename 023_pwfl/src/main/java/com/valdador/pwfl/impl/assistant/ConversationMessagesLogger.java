/*
 * Writes an agent's conversation messages to the debug log as pretty-printed JSON. Before writing,
 * any string holding a JSON object or array is replaced by its parsed structure, so nested tool
 * payloads show as structure rather than escaped text. logConversationMessages sends the whole
 * list through prepareForLogging, serializes the result with the shared ObjectMapper and frames it
 * with start and end markers. prepareForLogging returns new lists and maps, so the caller's
 * messages are left unchanged.
 */
package com.valdador.pwfl.impl.assistant;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.impl.assistant.agent.Agent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConversationMessagesLogger {

    private static final Logger log = LoggerFactory.getLogger(ConversationMessagesLogger.class);

    private final ObjectMapper objectMapper;

    public ConversationMessagesLogger(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public void logConversationMessages(Agent agent, String phase, List<Map<String, Object>> conversationMessages) {
        try {
            // A null list becomes null here and is written out as the JSON text null, while the
            // item count falls back to 0.
            Object forLogging = prepareForLogging(conversationMessages);
            String conversationMessagesJson = objectMapper
                .writerWithDefaultPrettyPrinter()
                .writeValueAsString(forLogging);
            log.debug("[{}] Conversation messages {} ({} items):\n========== CONVERSATION START ==========\n{}\n========== CONVERSATION END ==========",
                agent, phase, conversationMessages != null ? conversationMessages.size() : 0, conversationMessagesJson);
        } catch (Exception e) {
            // The exception is an extra argument beyond the two placeholders, so SLF4J logs its
            // stack trace. A logging failure never reaches the agent run.
            log.warn("[{}] Failed to log conversationMessages {}", agent, phase, e);
        }
    }

    /**
     * Recursively copies the given value for logging: any string value that looks like a JSON
     * object/array is decoded into the corresponding structure. Anything that does not look like
     * JSON (user messages, final assistant messages) is left untouched.
     */
    Object prepareForLogging(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof List<?> list) {
            // The list is copied in order, one element at a time, so list position is kept.
            List<Object> prepared = new ArrayList<>(list.size());
            for (Object item : list) {
                prepared.add(prepareForLogging(item));
            }
            return prepared;
        }
        if (value instanceof Map<?, ?> map) {
            // Keys go through String.valueOf, so a null key logs as "null". Two keys with the same
            // string form collide, and the last one wins. A HashMap does not keep key order in the
            // output.
            Map<String, Object> prepared = new HashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                prepared.put(String.valueOf(entry.getKey()), prepareForLogging(entry.getValue()));
            }
            return prepared;
        }
        if (value instanceof String text) {
            String trimmed = text.trim();
            // This is only a shape check. For example, "[draft]" passes it but fails to parse and
            // stays a string, while plain chat text is never parsed.
            if ((trimmed.startsWith("{") && trimmed.endsWith("}"))
                || (trimmed.startsWith("[") && trimmed.endsWith("]"))) {
                try {
                    // The result is prepared again, so JSON strings nested inside the decoded JSON
                    // are also expanded. If parsing fails, the original untrimmed string is
                    // returned.
                    return prepareForLogging(objectMapper.readValue(trimmed, Object.class));
                } catch (Exception ignored) {
                    // Not valid JSON — keep the original string.
                }
            }
        }
        // Numbers, booleans and any other objects come back as the same reference.
        return value;
    }

}
