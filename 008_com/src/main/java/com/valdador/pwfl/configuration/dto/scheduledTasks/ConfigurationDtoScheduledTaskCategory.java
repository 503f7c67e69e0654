/*
 * A named category that groups scheduled task DTOs.
 */
package com.valdador.pwfl.configuration.dto.scheduledTasks;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoScheduledTaskCategory extends ConfigurationDtoContainer<ConfigurationDtoScheduledTask> {
    String name;
    boolean isDefaultSystemCategory;

    /**
     * Uses the name as the metadata display value and marks the category as not the default system
     * category. The no-args constructor leaves name null and the flag false.
     */
    public ConfigurationDtoScheduledTaskCategory(String name) {
        this.name = name;
        isDefaultSystemCategory = false;
        getMetadata().setDisplayValue(name);
    }
}
