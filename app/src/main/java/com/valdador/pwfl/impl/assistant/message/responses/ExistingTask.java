package com.valdador.pwfl.impl.assistant.message.responses;

import lombok.Data;

/**
 * An entry of "tasks_to_update" in a task planning delta: the id of a pending task and its new
 * description.
 */
@Data
public class ExistingTask {

    String id;

    String description;
}
