/*
 * Bundles what a Tool reads while it runs: the process being worked on and, when available, the
 * agent context, agent state, user message, LLM service, locale and status channel. The
 * process-only constructor gives a minimal context with null agent fields, English locale and a
 * status service that discards every message. The agent constructor takes the process from the
 * state and the LLM service, locale and status service from the context.
 */
package com.valdador.pwfl.impl.assistant.tools;

import com.valdador.pwfl.impl.assistant.AgentContext;
import com.valdador.pwfl.impl.assistant.model.AgentState;
import com.valdador.pwfl.impl.status.NoOpStatusServiceImpl;
import com.valdador.pwfl.impl.status.StatusService;
import com.valdador.pwfl.prompting.LlmService;

import java.util.Locale;

import lombok.Getter;

public class ToolContext {

    private final AgentContext context;
    private final String userMessage;
    private final com.valdador.pwfl.api.workflow.process.map.Process process;
    private final AgentState state;
    private final LlmService llmService;
    @Getter
    private final Locale locale;
    @Getter
    private final StatusService statusService;

    /**
     * Tools given this context must cope with null from getContext, getState, getUserMessage and
     * getLlmService.
     */
    public ToolContext(com.valdador.pwfl.api.workflow.process.map.Process process) {
        this.context = null;
        this.state = null;
        this.userMessage = null;
        this.process = process;
        this.llmService = null;
        this.locale = Locale.ENGLISH;
        this.statusService = new NoOpStatusServiceImpl();
    }

    /**
     * Both context and state are dereferenced here, so neither may be null; the process map
     * reference is captured now, so if the state later points at a different map this context
     * keeps the old one.
     */
    public ToolContext(AgentContext context, AgentState state, String userMessage) {
        this.context = context;
        this.state = state;
        this.userMessage = userMessage;
        this.process = state.getProcessMap();
        this.llmService = context.getLlmService();
        this.locale = context.getLocale();
        this.statusService = context.getStatusService();
    }

    public AgentContext getContext() {
        return context;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public com.valdador.pwfl.api.workflow.process.map.Process getProcess() {
        return process;
    }

    public AgentState getState() {
        return state;
    }

    public LlmService getLlmService() {
        return llmService;
    }

}
