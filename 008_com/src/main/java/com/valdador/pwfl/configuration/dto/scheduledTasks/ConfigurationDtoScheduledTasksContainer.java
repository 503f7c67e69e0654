/*
 * Typed container of scheduled-task category DTOs that inherits all of its behaviour from the
 * generic base container.
 */
package com.valdador.pwfl.configuration.dto.scheduledTasks;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoScheduledTasksContainer extends
        ConfigurationDtoContainer<ConfigurationDtoScheduledTaskCategory> {

}
