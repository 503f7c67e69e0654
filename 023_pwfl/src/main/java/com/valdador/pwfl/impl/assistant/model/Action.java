package com.valdador.pwfl.impl.assistant.model;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * Action represents a specific action to be performed within a task.
 */
@Getter
@Builder
public class Action {

    /**
     * The unique identifier of the action.
     */
    String id;

    /**
     * The identifier of the task this action belongs to.
     */
    String taskId;

    /**
     * The name of the action.
     */
    String name;

    /**
     * The name of the tool that performs this action.
     */
    String toolName;

    /**
     * The state of the action.
     */
    @Setter
    AgentActionState state;

    /**
     * The timestamp when the action was created.
     */
    LocalDateTime created;

    /**
     * The timestamp when the action was last updated.
     */
    @Setter
    LocalDateTime updated;

    /**
     * The result of the action execution.
     */
    @Setter
    ActionResult result;

    /**
     * The id, under the name the planning phases use.
     */
    public String getUuid() {
        return id;
    }

    public static class ActionBuilder {

        public ActionBuilder uuid(String uuid) {
            return id(uuid);
        }

        public ActionBuilder taskUuid(String taskUuid) {
            return taskId(taskUuid);
        }
    }

}
