package com.valdador.pwfl.impl.assistant.model;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * Task represents a specific task that needs to be accomplished by the agent.
 */
@Getter
@Builder
public class Task {

    /**
     * The unique identifier of the task.
     */
    private String id;

    /**
     * The identifier of the task's conversation.
     */
    private String conversationUuid;

    /**
     * The name of the task.
     */
    @Setter
    private String name;

    /**
     * The name of the tool used for this task.
     */
    private String toolName;

    /**
     * The current state of the task.
     */
    @Setter
    private AgentTaskState state;

    /**
     * List of actions to be performed as part of this task.
     */
    @Setter
    private List<Action> actions;

    /**
     * Detailed description of the task.
     */
    @Setter
    private String description;

    /**
     * The timestamp when the task was created.
     */
    private LocalDateTime created;

    /**
     * The timestamp when the task was last updated.
     */
    @Setter
    private LocalDateTime updated;

    /**
     * The number of times this task has failed.
     */
    private Integer failureCount;

    /**
     * Increments the failure count when a task fails.
     */
    public void incrementFailureCount() {
        // The builder leaves failureCount null unless it is given, so null counts as zero
        // failures: the first call stores 1 and later calls add one. There is no setter, so after
        // building this method is the only way to change the count.
        this.failureCount = (this.failureCount != null) ? this.failureCount + 1 : 1;
    }

    /**
     * The id, under the name the planning phases use.
     */
    public String getUuid() {
        return id;
    }

    public static class TaskBuilder {

        public TaskBuilder uuid(String uuid) {
            return id(uuid);
        }
    }

}
