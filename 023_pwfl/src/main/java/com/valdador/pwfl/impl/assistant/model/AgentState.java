package com.valdador.pwfl.impl.assistant.model;

import com.valdador.pwfl.api.workflow.process.map.Process;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the mutable state of an agent: the process map, tool calls and conversation history.
 */
public class AgentState {

    /**
     * Current step number (starts at 0).
     */
    private int step = 0;
    private String task;
    private String action;
    private AgentThoughts thoughts;
    private List<Task> tasks = new ArrayList<>();

    /**
     * The highest number given to a task id ("task_N") so far.
     */
    private int currentHighestId = 0;

    /**
     * The workflow process map being built or modified.
     */
    private Process processMap;

    /**
     * The final answer of the agent.
     */
    private ActionResult finalAnswer;

    /**
     * All tool calls executed so far, with their results.
     */
    private List<ToolCallEntry> toolCallEntries = new ArrayList<>();

    /**
     * Conversation history as raw message maps.
     */
    private List<Map<String, Object>> conversationMessages = new ArrayList<>();

    /**
     * Timestamp when the current processing session started.
     */
    private LocalDateTime startProcessingTime = LocalDateTime.now();

    /**
     * Starts with an empty Process, so getProcessMap is non-null until setProcessMap is called
     * with null.
     */
    public AgentState() {
        this(new Process());
    }

    public AgentState(Process processMap) {
        this.processMap = processMap;
    }

    public int getStep() {
        return step;
    }

    public Process getProcessMap() {
        return processMap;
    }

    /**
     * Null until setFinalAnswer is called.
     */
    public ActionResult getFinalAnswer() {
        return finalAnswer;
    }

    /**
     * Returns the live list, so callers append entries in place. setToolCallEntries replaces the
     * reference.
     */
    public List<ToolCallEntry> getToolCallEntries() {
        return toolCallEntries;
    }

    /**
     * Returns the live list, so messages added by callers become part of this state.
     */
    public List<Map<String, Object>> getConversationMessages() {
        return conversationMessages;
    }

    /**
     * Set when the object is constructed unless replaced through setStartProcessingTime.
     */
    public LocalDateTime getStartProcessingTime() {
        return startProcessingTime;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setProcessMap(Process processMap) {
        this.processMap = processMap;
    }

    public void setFinalAnswer(ActionResult finalAnswer) {
        this.finalAnswer = finalAnswer;
    }

    public void setToolCallEntries(List<ToolCallEntry> toolCallEntries) {
        this.toolCallEntries = toolCallEntries;
    }

    public void setConversationMessages(List<Map<String, Object>> conversationMessages) {
        this.conversationMessages = conversationMessages;
    }

    public void setStartProcessingTime(LocalDateTime startProcessingTime) {
        this.startProcessingTime = startProcessingTime;
    }
    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public AgentThoughts getThoughts() {
        return thoughts;
    }

    public void setThoughts(AgentThoughts thoughts) {
        this.thoughts = thoughts;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }

    public int getCurrentHighestId() {
        return currentHighestId;
    }

    public void setCurrentHighestId(int currentHighestId) {
        this.currentHighestId = currentHighestId;
    }
}
