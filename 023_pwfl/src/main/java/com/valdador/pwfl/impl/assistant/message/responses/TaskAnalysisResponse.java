/*
 * Carries a task analysis parsed from JSON: tasks to add, update and remove, read from snake_case
 * keys.
 */
package com.valdador.pwfl.impl.assistant.message.responses;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import lombok.Data;

import java.util.List;

@Data
public class TaskAnalysisResponse {

    /**
     * Nulls.AS_EMPTY affects only null list elements; a missing or null array leaves the field
     * null.
     */
    @JsonSetter(contentNulls = Nulls.AS_EMPTY, value = "tasks_to_add")
    List<NewTask> tasksToAdd;
    @JsonSetter(contentNulls = Nulls.AS_EMPTY, value = "tasks_to_update")
    List<ExistingTask> tasksToUpdate;
    @JsonSetter(contentNulls = Nulls.AS_EMPTY, value = "tasks_to_remove")
    List<String> tasksToRemove;

}
