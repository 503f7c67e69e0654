/*
 * Turns a task parameter, either a submitted ParameterInfo or a stored parameter row, into a small
 * record whose toString gives the "id -> value" line used in audit text. Parameters with a
 * component id are labelled by that id, and the rest by their position.
 */
package com.valdador.pwfl.web.controller.api.scheduledtasks;

import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskHelper;
import com.valdador.pwfl.web.controller.api.scheduledtasks.dto.ParameterInfo;

import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

@Builder
@Getter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ScheduledTaskAuditParameter {

    private String componentParameterId;
    private Integer position;
    private String value;

    /**
     * The value comes from toString on getValue, so the submitted value must be non-null.
     */
    public static ScheduledTaskAuditParameter from(ParameterInfo parameterInfo) {
        return ScheduledTaskAuditParameter.builder()
                .componentParameterId(parameterInfo.getComponentParameterId())
                .position(parameterInfo.getPosition())
                .value(parameterInfo.getValue().toString())
                .build();
    }

    /**
     * When the helper finds a component parameter id, the value is converted in component mode;
     * otherwise the id stays unset and toString falls back to the position.
     */
    public static ScheduledTaskAuditParameter from(ScheduledTasksParametersTable parameterEntity, ScheduledTaskHelper scheduledTaskHelper) {
        return scheduledTaskHelper.findComponentParameterId(parameterEntity)
                .map(componentParameterId -> ScheduledTaskAuditParameter.builder()
                        .componentParameterId(componentParameterId)
                        .position(parameterEntity.getParameter_position())
                        .value(convertValueToString(parameterEntity, true, scheduledTaskHelper))
                        .build())
                .orElseGet(() -> ScheduledTaskAuditParameter.builder()
                        .position(parameterEntity.getParameter_position())
                        .value(convertValueToString(parameterEntity, false, scheduledTaskHelper))
                        .build());
    }

    /**
     * Array parameters are joined in brackets, for example values a and b give "[a, b]" and an
     * empty array gives "[]"; other parameters return the helper's single value.
     */
    private static String convertValueToString(ScheduledTasksParametersTable parameterEntity, boolean isComponent, ScheduledTaskHelper scheduledTaskHelper) {
        boolean isArray = scheduledTaskHelper.isArray(parameterEntity);
        if (isArray) {
            return scheduledTaskHelper.getParameterValues(parameterEntity, isComponent).stream()
                    .collect(Collectors.joining(", ", "[", "]"));
        } else {
            return scheduledTaskHelper.getParameterValue(parameterEntity, isComponent);
        }
    }

    @Override
    public String toString() {
        // A blank or null id falls back to the position; for example, no id, position 3 and value
        // x give "3 -> x", and a null position prints as "null".
        String id = StringUtils.isNotBlank(componentParameterId) ? componentParameterId : String.valueOf(position);
        return String.format("%s -> %s", id, value);
    }

}
