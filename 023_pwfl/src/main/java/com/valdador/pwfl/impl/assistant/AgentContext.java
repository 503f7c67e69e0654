/*
 * Holds the collaborators and per-run settings that one agent run needs, so the executor and tools
 * can read them from a single object. Most values come from the process builder context passed to
 * the constructor. The tool registry and JSON mapper are created here, and the mapper is handed to
 * the message logger and the tool-call message factory.
 */
package com.valdador.pwfl.impl.assistant;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.api.workflow.process.map.builder.LlmProcessMapBuilder;
import com.valdador.pwfl.impl.assistant.model.AgentConfig;
import com.valdador.pwfl.impl.assistant.tools.ToolRegistry;
import com.valdador.pwfl.impl.config.AIAssistantObjectMapper;
import com.valdador.pwfl.impl.handler.CancellationHandler;
import com.valdador.pwfl.impl.status.StatusService;
import com.valdador.pwfl.prompting.LlmService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AgentContext {
    private final LlmService llmService;
    private final com.valdador.pwfl.api.workflow.process.map.Process process;
    private final AgentConfig config;
    /**
     * A fresh registry is built for each context, so tools are looked up per run rather than from
     * a shared instance.
     */
    private final ToolRegistry toolRegistry = new ToolRegistry();
    /**
     * Field initializers run before the constructor body, so this mapper already exists when the
     * logger and factory below receive it.
     */
    private final ObjectMapper objectMapper = new AIAssistantObjectMapper();

    private final Locale locale;
    private final StatusService statusService;
    private final CancellationHandler cancellationHandler;
    /**
     * Held as given by the builder context and not copied here.
     */
    private final List<Map<String, Object>> mainAgentConversationMessages;
    private final ConversationMessagesLogger conversationMessagesLogger;
    private final ToolCallMessageFactory toolCallMessageFactory;

    public AgentContext(LlmService llmService, AgentConfig config, LlmProcessMapBuilder.Context processBuilderContext) {
        this.llmService = llmService;
        this.process = processBuilderContext.getProcess();
        this.config = config;
        this.locale = processBuilderContext.getLocale();
        this.statusService = processBuilderContext.getStatusService();
        this.cancellationHandler = processBuilderContext.getCancellationHandler();
        // When the builder context has no list, a new empty list is used; that list is not stored
        // back into the builder context.
        this.mainAgentConversationMessages = processBuilderContext.getConversationMessages() != null
                ? processBuilderContext.getConversationMessages() : new ArrayList<>();
        // The logger and the factory share the mapper above, so logged messages and built tool
        // messages are serialized with the same configuration.
        this.conversationMessagesLogger = new ConversationMessagesLogger(objectMapper);
        this.toolCallMessageFactory = new ToolCallMessageFactory(objectMapper);
    }

    public LlmService getLlmService() {
        return llmService;
    }

    public com.valdador.pwfl.api.workflow.process.map.Process getProcess() {
        return process;
    }

    public AgentConfig getConfig() {
        return config;
    }

    public ToolRegistry getToolRegistry() {
        return toolRegistry;
    }

    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    public Locale getLocale() {
        return locale;
    }

    public StatusService getStatusService() {
        return statusService;
    }

    public CancellationHandler getCancellationHandler() {
        return cancellationHandler;
    }

    public List<Map<String, Object>> getMainAgentConversationMessages() {
        return mainAgentConversationMessages;
    }

    public ConversationMessagesLogger getConversationMessagesLogger() {
        return conversationMessagesLogger;
    }

    public ToolCallMessageFactory getToolCallMessageFactory() {
        return toolCallMessageFactory;
    }
}
