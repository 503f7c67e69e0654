/*
 * Checks the parameters sent for a scheduled task against the parameters declared by its target
 * method, and throws on the first mismatch. A first pass walks the method's parameters and checks
 * that each required one was received with a matching type and a non-empty value. A second pass
 * walks the received parameters and checks that each one matches some method parameter. Received
 * and method parameters are matched by a selector built from the component parameter id and the
 * position. File-typed values count as empty when their decoded file info reports they were not
 * uploaded.
 */
package com.valdador.pwfl.web.controller.api.scheduledtasks.method;

import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskMethodDto;
import com.valdador.pwfl.administration.scheduledtask.exception.ScheduledTaskParameterNotCompatibleException;
import com.valdador.pwfl.administration.scheduledtask.info.exceptions.ScheduledTaskParameterNotFoundException;
import com.valdador.pwfl.administration.scheduledtask.parameter.ScheduledTaskParameterFinder;
import com.valdador.pwfl.administration.scheduledtask.parameter.ScheduledTaskParameterSelector;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskHelper;
import com.valdador.pwfl.web.controller.api.scheduledtasks.FileInfo;
import com.valdador.pwfl.web.controller.api.scheduledtasks.ScheduledTaskParameterBuilder;
import com.valdador.pwfl.web.controller.api.scheduledtasks.dto.ParameterInfo;
import com.valdador.pwfl.web.controller.api.scheduledtasks.dto.ParameterValue;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ScheduledTaskReceivedParametersValidator {

    @Autowired
    private ScheduledTaskHelper scheduledTaskHelper;

    @Autowired
    private ScheduledTaskParameterFinder scheduledTaskParameterFinder;

    @Autowired
    private ScheduledTaskParameterBuilder scheduledTaskParameterBuilder;

    /**
     * Public entry point. The consistency pass runs first, so a missing or wrongly typed method
     * parameter is reported before an extra received parameter. Returns normally only when both
     * passes find nothing to reject; isNewTask only changes how empty file parameters are judged.
     */
    public void validateReceivedParametersAgainstMethod(final List<ParameterInfo> receivedParameters, final ScheduledTaskMethodDto methodDto, final boolean isNewTask) {
        assertThatReceivedParametersAreConsistentAgainstMethod(receivedParameters, methodDto, isNewTask);
        assertThatAllReceivedParametersExistsInMethod(receivedParameters, methodDto);
    }

    private void assertThatReceivedParametersAreConsistentAgainstMethod(final List<ParameterInfo> receivedParameters,
                                                                        final ScheduledTaskMethodDto methodDto,
                                                                        final boolean isNewTask) {
        for (final ScheduledTaskMethodDto.Parameter methodParameterDto : methodDto.getParameters()) {
            // A parameter is required only when it is not optional and has no default value; an
            // optional parameter, or one with any non-null default, may be absent or empty.
            final boolean isParameterRequired = !methodParameterDto.getIsOptional() && methodParameterDto.getDefaultValue() == null;
            // Looks up the received parameter matching this method parameter, using toSelector to
            // key each received entry by component parameter id and position.
            final Optional<ParameterInfo> foundReceivedOpt = scheduledTaskParameterFinder
                    .findIn(receivedParameters, this::toSelector)
                    .by(methodParameterDto);
            if (!foundReceivedOpt.isPresent()) {
                // An absent optional or defaulted parameter is allowed and the loop moves on; only
                // an absent required one fails.
                if (isParameterRequired) {
                    throw new ScheduledTaskParameterNotFoundException(String.format("Parameter of method %s at position %d of type %s is required, but received parameter is not present",
                            methodDto, methodParameterDto.getPosition(), methodParameterDto));
                }
            }
            else {
                final ParameterInfo receivedParameter = foundReceivedOpt.get();
                // StringUtils.equals is null-safe, so two null types count as equal, while a null
                // type on one side only is a mismatch.
                if (!StringUtils.equals(receivedParameter.getType(), methodParameterDto.getType())) {
                    throw new ScheduledTaskParameterNotCompatibleException(String.format("Parameter of method %s at position %d of type %s is not compatible with received parameter of type %s",
                            methodDto, methodParameterDto.getPosition(), methodParameterDto, receivedParameter.getType()));
                }
                else {
                    final boolean isParameterEmptyAnywhere = isParameterEmptyAnywhere(receivedParameter);
                    // Emptiness is only an error for a new task or a non-file type. For example,
                    // editing an existing task with a required file parameter whose file was not
                    // uploaded passes, while the same input on a new task throws.
                    final boolean parameterCannotBeEmpty = isNewTask || !scheduledTaskHelper.isAnyFileType(receivedParameter.getType());
                    // All three conditions must hold; a non-required parameter may be empty in any
                    // case.
                    if (isParameterRequired && isParameterEmptyAnywhere && parameterCannotBeEmpty) {
                        throw new ScheduledTaskParameterNotCompatibleException(
                                String.format("Parameter of method %s at position %d of type %s is required, but received parameter is empty or one of its values is empty",
                                        methodDto, methodParameterDto.getPosition(), methodParameterDto));
                    }
                }
            }
        }
    }

    /**
     * Reports whether the value is null, or whether any part of it is empty. For arrays one empty
     * element is enough, and an empty array yields false because anyMatch on an empty stream is
     * false.
     */
    private boolean isParameterEmptyAnywhere(final ParameterInfo receivedParameter) {
        if (receivedParameter.getValue() == null) {
            return true;
        }
        else if (receivedParameter.getValue().isArray()) {
            // The cast relies on isArray() being true only for ArrayValue instances; the else
            // branch likewise assumes SingleValue.
            final ParameterValue.ArrayValue arrayValue = (ParameterValue.ArrayValue) receivedParameter.getValue();
            final List<ParameterValue.SingleValue> values = arrayValue.getValue();
            if (scheduledTaskHelper.isFileTypeArray(receivedParameter.getType())) {
                // For file arrays each element is decoded into file info, and the parameter is
                // empty if any file is not uploaded.
                return values.stream().map(scheduledTaskParameterBuilder::readFileInfo)
                        .anyMatch(fileInfo -> !fileInfo.isUploaded());
            }
            else {
                // For other arrays, StringUtils.isEmpty treats both null and "" as empty, so ["a",
                // ""] makes the whole parameter empty.
                return values.stream().map(ParameterValue.SingleValue::getValue)
                        .anyMatch(StringUtils::isEmpty);
            }
        }
        else {
            final ParameterValue.SingleValue singleValue = (ParameterValue.SingleValue) receivedParameter.getValue();
            // A single file value is decoded the same way as array elements; a plain value is
            // empty when null or "".
            if (scheduledTaskHelper.isFileType(receivedParameter.getType())) {
                final FileInfo fileInfo = scheduledTaskParameterBuilder.readFileInfo(singleValue);
                return !fileInfo.isUploaded();
            }
            else {
                final String value = singleValue.getValue();
                return StringUtils.isEmpty(value);
            }
        }
    }

    /**
     * Second pass: each received parameter must map to a method parameter by the same selector,
     * otherwise it is rejected as incompatible. An empty received list passes this pass trivially.
     */
    private void assertThatAllReceivedParametersExistsInMethod(final List<ParameterInfo> receivedParameters,
                                                               final ScheduledTaskMethodDto methodDto) {
        for (final ParameterInfo receivedParameter : receivedParameters) {
            scheduledTaskParameterFinder.findInMethod(methodDto)
                    .by(receivedParameter, this::toSelector)
                    .orElseThrow(() -> new ScheduledTaskParameterNotCompatibleException(String.format("Received parameter at position %d does not exists in method %s",
                            receivedParameter.getPosition(), methodDto)));
        }
    }

    /**
     * Builds the lookup key shared by both passes, so matching is by component parameter id plus
     * position and not by type or value.
     */
    private ScheduledTaskParameterSelector toSelector(final ParameterInfo parameterInfo) {
        return new ScheduledTaskParameterSelector(parameterInfo.getComponentParameterId(), parameterInfo.getPosition());
    }
}
