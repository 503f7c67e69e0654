package com.valdador.pwfl.impl.assistant.message.responses;

import lombok.Data;

/**
 * An entry of "tasks_to_add" in a task planning delta: the new task's name and description.
 */
@Data
public class NewTask {

    String name;

    String description;
}
