/*
 * Gathers everything a Tool's execute call may read into one immutable object: agent context,
 * agent state, the user's message, the process, an LLM service, a locale and a status service.
 * There are two ways to build it. The process-only constructor leaves context, state, message and
 * LLM service null, but it supplies English and a status service that discards updates, so status
 * calls still work. The agent constructor copies the process from the state, and the LLM service,
 * locale and status service from the context, as they are at creation time.
 */
package com.valdador.pwfl.assistant.tools;

import com.valdador.pwfl.assistant.AgentContext;
import com.valdador.pwfl.assistant.model.AgentState;
import com.valdador.pwfl.prompting.LlmService;
import com.valdador.pwfl.status.NoOpStatusServiceImpl;
import com.valdador.pwfl.status.StatusService;

import java.util.Locale;

public class ToolContext {

    private final AgentContext context;
    private final String userMessage;

    private final com.valdador.pwfl.workflow.process.map.Process process;
    private final AgentState state;

    private final LlmService llmService;
    private final Locale locale;
    private final StatusService statusService;

    /**
     * For objects made here, the getters for context, state, user message and LLM service return
     * null.
     */
    public ToolContext(com.valdador.pwfl.workflow.process.map.Process process) {
        this.context = null;
        this.state = null;
        this.userMessage = null;
        this.process = process;
        this.llmService = null;
        this.locale = Locale.ENGLISH;
        this.statusService = new NoOpStatusServiceImpl();
    }

    public ToolContext(AgentContext context,
                       AgentState state,
                       String userMessage) {
        this.context = context;
        this.state = state;
        this.userMessage = userMessage;
        // state and context must be non-null; if either is null, these lookups throw
        // NullPointerException.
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

    public com.valdador.pwfl.workflow.process.map.Process getProcess() {
        return process;
    }

    public AgentState getState() {
        return state;
    }

    public LlmService getLlmService() {
        return llmService;
    }

    public Locale getLocale() {
        return locale;
    }

    public StatusService getStatusService() {
        return statusService;
    }

}
