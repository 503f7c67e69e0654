/*
 * A unit of work within a conversation that groups the actions taken for it under one tool name.
 * Tasks are created through the Lombok builder via the package-private constructor. Name, state,
 * actions, description and update time have setters. failureCount changes only through
 * incrementFailureCount.
 */
package com.valdador.pwfl.assistant.model;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Builder
public class Task {

    private String uuid;
    private String conversationUuid;
    @Setter
    private String name;
    private String toolName;
    @Setter
    private AgentTaskState state;
    @Setter
    private List<Action> actions;
    @Setter
    private String description;
    private LocalDateTime created;
    @Setter
    private LocalDateTime updated;
    private Integer failureCount;

    /**
     * A null count is treated as zero, so the first call yields 1 and the next yields 2.
     */
    public void incrementFailureCount() {
        this.failureCount = (this.failureCount != null ? this.failureCount + 1 : 1);
    }

    Task(String uuid, String conversationUuid, String name, String toolName, AgentTaskState state, List<Action> actions,
            String description, LocalDateTime created, LocalDateTime updated, Integer failureCount) {
        this.uuid = uuid;
        this.conversationUuid = conversationUuid;
        this.name = name;
        this.toolName = toolName;
        this.state = state;
        this.actions = actions;
        this.description = description;
        this.created = created;
        this.updated = updated;
        this.failureCount = failureCount;
    }
}
