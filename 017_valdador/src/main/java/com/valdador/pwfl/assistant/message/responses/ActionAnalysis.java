/*
 * Jackson-bound analysis of an action: a name plus toolName and taskUuid, read from the snake_case
 * keys "tool_name" and "task_uuid". Lombok @Data supplies the accessors.
 */
package com.valdador.pwfl.assistant.message.responses;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class ActionAnalysis {

    String name;

    @JsonProperty("tool_name")
    String toolName;

    @JsonProperty("task_uuid")
    String taskUuid;

    @JsonProperty("tool_name")
    public void setToolName(String toolName) {
        this.toolName = toolName;
    }

    @JsonProperty("task_uuid")
    public void setTaskUuid(String taskUuid) {
        this.taskUuid = taskUuid;
    }
}
