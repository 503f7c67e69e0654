/*
 * Holds one scheduled-task parameter's type, value and position, with getters only. Outside this
 * package, instances are made through the generated builder, since the all-args constructor has
 * package access.
 */
package com.valdador.pwfl.configuration.dto.scheduledTasks;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;


import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.experimental.FieldDefaults;

@Getter
@FieldDefaults(level = AccessLevel.PRIVATE)
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ConfigurationDtoScheduledTaskParameter extends ConfigurationDtoConfigObject {
    String parameterType;
    String parameterValue;
    Integer parameterPosition;
}
