/*
 * Wraps a task's parameter list and lets callers read or change parameter values by position or by
 * parameter id. Every accessor resolves its parameter through one of the two lookup methods. Each
 * lookup scans the list for the first match and throws ScheduledTaskParameterNotFoundException
 * when none exists. The list cannot be altered through this object, but the parameter objects in
 * it are shared, so setValue changes them in place for anyone else holding them.
 */
package com.valdador.pwfl.administration.scheduledtask.info;

import com.valdador.pwfl.administration.scheduledtask.info.exceptions.ScheduledTaskParameterNotFoundException;

import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ScheduledTaskContext {

    @Getter
    private final List<ScheduledTaskParameterInfo> parameterInfos;

    public ScheduledTaskContext(List<ScheduledTaskParameterInfo> parameterInfos) {
        // Collections.unmodifiableList wraps rather than copies, so later changes to the caller's
        // list still show through here, and a null list fails at once with NullPointerException.
        this.parameterInfos = Collections.unmodifiableList(parameterInfos);
    }

    public String getValue(int parameterPosition) {
        ScheduledTaskParameterInfo parameterInfo = getByParameterPosition(parameterPosition);
        return parameterInfo.getValue();
    }

    public String getValue(String parameterId) {
        ScheduledTaskParameterInfo parameterInfo = getByParameterId(parameterId);
        return parameterInfo.getValue();
    }

    public void setValue(int parameterPosition, String value) {
        ScheduledTaskParameterInfo parameterInfo = getByParameterPosition(parameterPosition);
        parameterInfo.setValue(value);
    }

    public void setValue(String parameterId, String value) {
        ScheduledTaskParameterInfo parameterInfo = getByParameterId(parameterId);
        parameterInfo.setValue(value);
    }

    public ScheduledTaskParameterInfo getByParameterPosition(int parameterPosition) {
        // Returns the first parameter whose position equals the argument, so position 2 matches a
        // parameter holding Integer 2 once the int is boxed; any later parameters with the same
        // position are never reached.
        return parameterInfos.stream()
                .filter(parameterInfo -> parameterInfo.getParameterPosition().equals(parameterPosition)).findFirst()
                .orElseThrow(() -> new ScheduledTaskParameterNotFoundException("Nie znaleziono parametru"));
    }

    public ScheduledTaskParameterInfo getByParameterId(String parameterId) {
        // Non-component parameters are filtered out first because getParameterId throws for them;
        // with the filters in the other order, a plain miss could become a
        // ScheduledTaskParameterException.
        return parameterInfos.stream().filter(ScheduledTaskParameterInfo::isComponent)
                .filter(parameterInfo -> parameterInfo.getParameterId().equals(parameterId)).findFirst()
                .orElseThrow(() -> new ScheduledTaskParameterNotFoundException("Nie znaleziono parametru"));
    }

}
