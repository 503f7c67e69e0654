/*
 * Places one process variable on an activity: activityDefId and variableId pick the field, and
 * position sets its order.
 */
package com.valdador.pwfl.configuration.dto.workflow.process;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoProcessField extends ConfigurationDtoConfigObject {

    private String activityDefId;

    private String variableId;

    /**
     * Boxed, so it may be null when no order is set.
     */
    private Integer position;
}
