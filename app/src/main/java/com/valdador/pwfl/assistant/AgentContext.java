/*
 * Bundles the LLM service, agent config, locale and status service supplied by the caller with a
 * tool registry and object mapper that each context creates for itself. Getters return these same
 * stored instances, so everything handed one context works with one shared registry and mapper.
 */
package com.valdador.pwfl.assistant;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.config.AIAssistantObjectMapper;
import com.valdador.pwfl.assistant.model.AgentConfig;
import com.valdador.pwfl.assistant.tools.ToolRegistry;
import com.valdador.pwfl.prompting.LlmService;
import com.valdador.pwfl.status.StatusService;

import java.util.Locale;

/**
 * Per-request dependencies shared by the agent phases and the tools they run.
 */
public class AgentContext {

    private final LlmService llmService;
    private final AgentConfig config;
    private final Locale locale;
    private final StatusService statusService;
    /**
     * Created once per context, so getToolRegistry always returns this same instance.
     */
    private final ToolRegistry toolRegistry = new ToolRegistry();
    /**
     * An AIAssistantObjectMapper, not a plain ObjectMapper, created once for this context.
     */
    private final ObjectMapper objectMapper = new AIAssistantObjectMapper();

    /**
     * Stores arguments without null checks, so a null here only fails later, where a getter's
     * result is used.
     */
    public AgentContext(LlmService llmService, AgentConfig config, Locale locale, StatusService statusService) {
        this.llmService = llmService;
        this.config = config;
        this.locale = locale;
        this.statusService = statusService;
    }

    public LlmService getLlmService() {
        return llmService;
    }

    public AgentConfig getConfig() {
        return config;
    }

    public Locale getLocale() {
        return locale;
    }

    public StatusService getStatusService() {
        return statusService;
    }

    public ToolRegistry getToolRegistry() {
        return toolRegistry;
    }

    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }
}
