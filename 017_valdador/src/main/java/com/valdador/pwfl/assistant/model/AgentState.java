/*
 * Mutable working state of an agent: a step counter starting at 0, the current task and action
 * text, thoughts, the task list, the process map being edited, and the final answer.
 */
package com.valdador.pwfl.assistant.model;

import com.valdador.pwfl.workflow.process.map.Process;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AgentState {

    private int step = 0;

    private String task;

    private String action;

    private AgentThoughts thoughts;

    private List<Task> tasks = new ArrayList<>();

    private Process processMap;

    private ActionResult finalAnswer;

    /**
     * Starts with a new Process, so processMap is non-null unless it is set to null later.
     */
    public AgentState() {
        this(new Process());
    }

    public AgentState(Process processMap) {
        this.processMap = processMap;
    }
}
