/*
 * Builds API DTOs for scheduled tasks from their stored entities, and checks a working-hours range
 * against a task's period. entityToDto first copies the plain entity fields. It then looks up the
 * task's method description and validates the stored parameters against it. If that passes, it
 * adds method metadata, one parameter DTO per method parameter, and file names for file-typed
 * parameters. Lookup, validation and mapping failures are logged and produce a DTO marked
 * unavailable instead of an exception. validateWorkingHours is a separate static check that throws
 * on an invalid hours range.
 */
package com.valdador.pwfl.web.controller.api.scheduledtasks;

import com.talrarex.database.scheduledTasks.PeriodUnit;
import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTask;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskMethodDto;
import com.valdador.pwfl.administration.scheduledtask.domain.ScheduledTaskComponentEntity;
import com.valdador.pwfl.administration.scheduledtask.email.ScheduledTaskEmailNotification;
import com.valdador.pwfl.administration.scheduledtask.exception.ScheduledTaskParameterNotCompatibleException;
import com.valdador.pwfl.administration.scheduledtask.info.exceptions.ScheduledTaskParameterNotFoundException;
import com.valdador.pwfl.administration.scheduledtask.parameter.ScheduledTaskParameterFinder;
import com.valdador.pwfl.administration.scheduledtask.parameter.ScheduledTaskParameterSelector;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskComponentService;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskEntityMethodValidator;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskHelper;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskMethodFinder;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskService;
import com.valdador.pwfl.customfile.CustomFile;
import com.valdador.pwfl.customfile.CustomFileService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.scheduledTasks.ScheduledTasksManager;
import com.valdador.pwfl.web.controller.api.scheduledtasks.dto.ScheduledTaskDto;
import com.valdador.pwfl.web.controller.api.scheduledtasks.dto.ScheduledTaskParameterDto;
import com.valdador.pwfl.web.controller.api.scheduledtasks.exception.ScheduledTaskInvalidHoursRangeException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class ScheduledTaskDtoHelper {

    @Autowired
    private ScheduledTaskHelper scheduledTaskHelper;
    @Autowired
    private ScheduledTaskParameterFinder scheduledTaskParameterFinder;
    @Autowired
    private ScheduledTaskMethodFinder scheduledTaskMethodFinder;
    @Autowired
    private ScheduledTaskEntityMethodValidator scheduledTaskEntityMethodValidator;
    @Autowired
    private CustomFileService customFileService;
    @Autowired
    private ScheduledTaskComponentService scheduledTaskComponentService;
    @Autowired
    private ScheduledTaskService scheduledTaskService;

    /**
     * Returns a DTO on every path that completes; available stays true only when the method is
     * found and both validation and mapping succeed. The early returns leave the later fields,
     * such as the annotation data and the parameters, unset.
     */
    public ScheduledTaskDto entityToDto(ScheduledTasksTable taskEntity) {
        ScheduledTaskDto taskDto = baseTaskToDto(taskEntity);
        taskDto.setIsComponent(false);

        // Progress is read from the live executor only while the entity is flagged as processing.
        if (taskDto.getProcessing()) {
            taskDto.setProgress(ScheduledTasksManager.getInstance().getExecutor().getTaskProgress(taskEntity.getId()));
        }

        Optional<ScheduledTaskMethodDto> foundMethodDto = scheduledTaskMethodFinder
                .findScheduledTaskMethod(taskEntity, true);
        // With no matching method there is nothing to validate or map parameters against, so only
        // the base fields are returned.
        if (!foundMethodDto.isPresent()) {
            log.warn("Could not find method for scheduled task entity with id {}", taskEntity.getId());
            taskDto.setAvailable(false);
            return taskDto;
        }

        ScheduledTaskMethodDto methodDto = foundMethodDto.get();

        try {
            // Validate the entity parameters against the method
            scheduledTaskEntityMethodValidator.validateEntityParametersAgainstMethod(taskEntity, methodDto, false);
        } catch (ScheduledTaskParameterNotFoundException | ScheduledTaskParameterNotCompatibleException e) {
            // Parameter mismatches are logged as warnings with their message only; any other
            // failure below is logged at error level with its stack trace.
            log.warn(e.getMessage());
            taskDto.setAvailable(false);
            return taskDto;
        } catch (Exception e) {
            log.error("Failed to validate entity with id {} against the method", taskEntity.getId(), e);
            taskDto.setAvailable(false);
            return taskDto;
        }

        // Component tasks also get the component task id and plugin id; either lookup may yield
        // null, in which case that field is simply left unset.
        if (scheduledTaskHelper.isComponent(taskEntity)) {
            taskDto.setIsComponent(true);
            ScheduledTask componentTask = scheduledTaskHelper.getComponent(taskEntity.getClass_name());
            if (componentTask != null) {
                taskDto.setComponentTaskId(componentTask.getId());
            }
            ScheduledTaskComponentEntity componentTaskEntity = scheduledTaskComponentService.findByScheduledTaskId(taskEntity.getId());
            if (componentTaskEntity != null) {
                String pluginId = componentTaskEntity.getPluginId();
                taskDto.setPluginId(pluginId);
            }
        }

        taskDto.setAnnotationName(methodDto.getAnnotationName());
        taskDto.setAnnotationDesc(methodDto.getAnnotationDesc());
        taskDto.setCategory(methodDto.getCategory());
        taskDto.setCancelable(methodDto.getCancelable());
        taskDto.setDeprecated(scheduledTaskService.isScheduledTaskDeprecated(taskEntity));

        // Parameters must be filled before metadata, because fillTaskMetadata looks up each entity
        // parameter among the DTO parameters built here. A failure after the annotation fields are
        // set still returns those fields, with available set to false.
        try {
            fillParameterDtos(taskDto, taskEntity, methodDto);
            fillTaskMetadata(taskDto, taskEntity, methodDto);

            return taskDto;
        } catch (ScheduledTaskParameterNotCompatibleException | ScheduledTaskParameterNotFoundException e) {
            log.warn(e.getMessage());
            taskDto.setAvailable(false);
            return taskDto;
        } catch (Exception e) {
            log.error("Failed to map method {} to dto for scheduled task entity with id {}", methodDto, taskEntity.getId(), e);
            taskDto.setAvailable(false);
            return taskDto;
        }
    }

    /**
     * Copies the entity's own fields; available is set to true here and only entityToDto may reset
     * it.
     */
    private ScheduledTaskDto baseTaskToDto(ScheduledTasksTable taskEntity) {
        ScheduledTaskDto dto = new ScheduledTaskDto();
        dto.setId(taskEntity.getId());
        dto.setName(taskEntity.getName());
        dto.setDesc(taskEntity.getDescription());
        dto.setStaticId(taskEntity.getStaticId());
        dto.setMethodName(taskEntity.getMethod_name());
        dto.setClassName(taskEntity.getClass_name());
        dto.setPlanMode(taskEntity.getPlanMode());
        Long taskPeriod = taskEntity.getPeriodValue();
        PeriodUnit periodUnit = taskEntity.getPeriodUnit();
        // The unit is copied only together with a period; with no period the DTO gets MINUTES and
        // no period value.
        if (taskPeriod != null) {
            dto.setPeriod(taskPeriod);
            dto.setPeriodUnit(periodUnit);
        } else {
            // No period set: default the unit to minutes
            dto.setPeriodUnit(PeriodUnit.MINUTES);
        }
        dto.setActive(taskEntity.getIs_active());
        dto.setProcessing(taskEntity.getIs_processing());
        dto.setSaveHistory(taskEntity.getSaveHistory());
        // User notifications are reduced to user names and email notifications to addresses, in
        // collection order.
        dto.setUserNameNotifications(taskEntity.getUserNotifications().stream()
                .map(notification -> notification.getUser().getUserName())
                .collect(Collectors.toList()));
        dto.setEmailNotifications(taskEntity.getEmailNotifications().stream()
                .map(ScheduledTaskEmailNotification::getEmail)
                .collect(Collectors.toList()));
        dto.setAvailable(true);
        // A new SimpleDateFormat per call avoids sharing one formatter between threads, since that
        // class is not thread-safe.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // first_run is formatted without a null check, so it must be set on every entity passed
        // in.
        dto.setFirstRun(dateFormatter.format(taskEntity.getFirst_run()));
        // When the next run is not yet set, the first run is shown as the next run; a missing last
        // run stays null rather than becoming a string.
        dto.setNextRun(dateFormatter.format(taskEntity.getNext_run() == null ? taskEntity.getFirst_run() : taskEntity.getNext_run()));
        Date lastRun = taskEntity.getLast_run();
        dto.setLastRun(lastRun != null ? dateFormatter.format(lastRun) : null);
        dto.setStartingHour(taskEntity.getStartingHour());
        dto.setEndingHour(taskEntity.getEndingHour());
        dto.setMaxWorkingMinutes(taskEntity.getMaxWorkingMinutes());
        dto.setDaysFromMonthEnd(taskEntity.getDaysFromMonthEnd());
        dto.setTargetHour(taskEntity.getTargetHour());
        dto.setTargetMinute(taskEntity.getTargetMinute());
        dto.setCronExpression(taskEntity.getCronExpression());

        return dto;
    }

    /**
     * Produces one parameter DTO per method parameter, in method order, including parameters that
     * have no saved value yet.
     */
    private void fillParameterDtos(ScheduledTaskDto taskDto, ScheduledTasksTable taskEntity, ScheduledTaskMethodDto methodDto) {
        List<ScheduledTaskParameterDto> dtoParameters = new ArrayList<>();

        forEachParameterRightJoined(taskEntity, methodDto, (nullableParameterEntity, methodParameterDto) -> {
            ScheduledTaskParameterDto parameterDto = parameterToDto(nullableParameterEntity, methodDto, methodParameterDto);
            dtoParameters.add(parameterDto);
        });

        taskDto.setParameters(dtoParameters);
    }

    /**
     * Iteration is driven by the method's parameters, and each one is paired with its saved entity
     * parameter or null. Saved parameters that match no method parameter are not visited.
     */
    private void forEachParameterRightJoined(ScheduledTasksTable taskEntity, ScheduledTaskMethodDto methodDto,
                                             BiConsumer<ScheduledTasksParametersTable, ScheduledTaskMethodDto.Parameter> func) {
        for (ScheduledTaskMethodDto.Parameter parameterDto : methodDto.getParameters()) {
            ScheduledTasksParametersTable nullableParameterEntity = scheduledTaskParameterFinder.findInEntity(taskEntity)
                    .by(parameterDto)
                    .orElse(null);

            func.accept(nullableParameterEntity, parameterDto);
        }
    }

    private ScheduledTaskParameterDto parameterToDto(ScheduledTasksParametersTable nullableParameterEntity,
                                                     ScheduledTaskMethodDto methodDto,
                                                     ScheduledTaskMethodDto.Parameter methodParameterDto) {
        // A saved parameter supplies its id and value; otherwise the method description supplies
        // the defaults.
        if (nullableParameterEntity != null) {
            return existingParameterToDto(nullableParameterEntity, methodDto, methodParameterDto);
        }

        return newParameterToDto(methodParameterDto);
    }

    private ScheduledTaskParameterDto existingParameterToDto(ScheduledTasksParametersTable parameterEntity,
                                                             ScheduledTaskMethodDto methodDto,
                                                             ScheduledTaskMethodDto.Parameter methodParameterDto) {
        // Types are compared as plain strings; StringUtils.equals treats two nulls as equal. A
        // mismatch throws, and entityToDto turns that into an unavailable DTO.
        if (!StringUtils.equals(parameterEntity.getParameter_type(), methodParameterDto.getType())) {
            throw new ScheduledTaskParameterNotCompatibleException(String.format("Parameter of method %s at position %d of type %s is not compatible with saved parameter of type %s",
                    methodDto, methodParameterDto.getPosition(), methodParameterDto.getType(), parameterEntity.getParameter_type()));
        }

        ScheduledTaskParameterDto dto = new ScheduledTaskParameterDto();
        // Id, type and position come from the saved entity; the descriptive and optional-flag
        // fields come from the method description.
        dto.setId(parameterEntity.getId());
        dto.setType(parameterEntity.getParameter_type());
        dto.setPosition(parameterEntity.getParameter_position());
        dto.setFieldType(methodParameterDto.getFieldType());
        dto.setIsOptional(methodParameterDto.getIsOptional());
        dto.setDefaultValue(methodParameterDto.getDefaultValue());
        dto.setAnnotationName(methodParameterDto.getAnnotationName());
        dto.setAnnotationDesc(methodParameterDto.getAnnotationDesc());
        // Whether the parameter belongs to a component decides which way the helper reads its
        // stored value.
        String componentParameterId = scheduledTaskHelper.findComponentParameterId(parameterEntity).orElse(null);
        dto.setComponentParameterId(componentParameterId);
        // A type string beginning with "[" is treated as an array, so its value is a list of
        // strings rather than a single string.
        boolean isArray = dto.getType().startsWith("[");
        if (isArray) {
            List<String> values = scheduledTaskHelper.getParameterValues(parameterEntity,
                    componentParameterId != null);
            dto.setValue(values);
        } else {
            String value = scheduledTaskHelper.getParameterValue(parameterEntity,
                    componentParameterId != null);
            dto.setValue(value);
        }

        return dto;
    }

    /**
     * A parameter with no saved entity gets no id and no value; its component parameter id comes
     * from the method description.
     */
    private ScheduledTaskParameterDto newParameterToDto(ScheduledTaskMethodDto.Parameter methodParameterDto) {
        ScheduledTaskParameterDto dto = new ScheduledTaskParameterDto();
        dto.setComponentParameterId(methodParameterDto.getComponentParameterId());
        dto.setType(methodParameterDto.getType());
        dto.setPosition(methodParameterDto.getPosition());
        dto.setFieldType(methodParameterDto.getFieldType());
        dto.setIsOptional(methodParameterDto.getIsOptional());
        dto.setDefaultValue(methodParameterDto.getDefaultValue());
        dto.setAnnotationName(methodParameterDto.getAnnotationName());
        dto.setAnnotationDesc(methodParameterDto.getAnnotationDesc());

        return dto;
    }

    private void fillTaskMetadata(ScheduledTaskDto taskDto, ScheduledTasksTable taskEntity,
                                  ScheduledTaskMethodDto methodDto) {
        // File-typed parameters store file ids as strings; each id is parsed with Long.valueOf and
        // resolved to its file name. A non-numeric value throws NumberFormatException, which
        // entityToDto catches as a generic failure.
        tryForEachEntityParameter(taskEntity, taskDto, (paramEntity, paramDto) -> {
            String parameterType = paramEntity.getParameter_type();

            if (scheduledTaskHelper.isFileType(parameterType)) {
                String rawValue = scheduledTaskHelper.getParameterValue(paramEntity);
                Long fileId = Long.valueOf(rawValue);

                CustomFile fileEntity = customFileService.getFile(fileId);

                ScheduledTaskParameterDto.ValueMetadata valueMetadata = new ScheduledTaskParameterDto.ValueMetadata();
                valueMetadata.setFileName(fileEntity.getFileName());

                // A single file parameter still gets a one-element metadata list, so clients read
                // both cases the same way.
                paramDto.setValueMetadata(Collections.singletonList(valueMetadata));
            } else if (scheduledTaskHelper.isFileTypeArray(parameterType)) {
                List<String> rawValues = scheduledTaskHelper.getParameterValues(paramEntity);
                List<ScheduledTaskParameterDto.ValueMetadata> valueMetadataList = new LinkedList<>();

                // One metadata entry is added per stored id, in value order, so the metadata list
                // lines up with the value list.
                for (String value : rawValues) {
                    Long fileId = Long.valueOf(value);
                    CustomFile fileEntity = customFileService.getFile(fileId);

                    ScheduledTaskParameterDto.ValueMetadata valueMetadata = new ScheduledTaskParameterDto.ValueMetadata();
                    valueMetadata.setFileName(fileEntity.getFileName());
                    valueMetadataList.add(valueMetadata);
                }

                paramDto.setValueMetadata(valueMetadataList);
            }
        });
    }

    /**
     * Runs in the opposite direction to forEachParameterRightJoined: every saved parameter must
     * have a DTO, matched by component parameter id and position. If none matches, it throws
     * ScheduledTaskParameterNotFoundException before the callback runs.
     */
    private void tryForEachEntityParameter(ScheduledTasksTable taskEntity, ScheduledTaskDto taskDto,
                                           BiConsumer<ScheduledTasksParametersTable, ScheduledTaskParameterDto> func) {
        for (ScheduledTasksParametersTable parameterEntity : taskEntity.getScheduled_tasks_parameters()) {
            ScheduledTaskParameterDto parameterDto = scheduledTaskParameterFinder.findIn(taskDto.getParameters(), this::toSelector)
                    .by(parameterEntity)
                    .orElseThrow(() -> new ScheduledTaskParameterNotFoundException(String.format("Parameter of task method %s at position %d of type %s could not be found",
                            taskDto, parameterEntity.getParameter_position(), parameterEntity.getParameter_type())));

            func.accept(parameterEntity, parameterDto);
        }
    }

    /**
     * The pair of component parameter id and position is the key used to match DTO parameters to
     * saved ones.
     */
    private ScheduledTaskParameterSelector toSelector(ScheduledTaskParameterDto parameterDto) {
        return new ScheduledTaskParameterSelector(parameterDto.getComponentParameterId(), parameterDto.getPosition());
    }

    /**
     * Leaving both hours null means no working-hours restriction. Otherwise the period must be
     * MINUTES or HOURS, and the range must be strictly longer than one period.
     */
    public static void validateWorkingHours(Integer startingHour, Integer endingHour, Long period, PeriodUnit periodUnit) {
        if (startingHour == null && endingHour == null)
            return;

        //Working hours cannot be set for one-time tasks
        if (period == null || periodUnit == null)
            throw new ScheduledTaskInvalidHoursRangeException("Cannot set working hours for one-time scheduled tasks",
                    MessageHelper.getMessage("Cannot_set_working_hours_for_one_time_scheduled_tasks"));

        // A single bound on its own is rejected; the range must have both ends.
        if (startingHour == null || endingHour == null)
            throw new ScheduledTaskInvalidHoursRangeException("Working hour range must either be fully bounded or not declared at all",
                    MessageHelper.getMessage("Working_hour_range_must_either_be_fully_bounded_or_not_declared_at_all"));

        // Both hours are whole hours in the inclusive range 0 to 23.
        if (startingHour < 0 || startingHour > 23)
            throw new ScheduledTaskInvalidHoursRangeException(String.format("Provided starting hour (%s) is not in range between 0-23", startingHour),
                    MessageHelper.getMessage("Provided_starting_hour_is_not_in_range", startingHour));

        if (endingHour < 0 || endingHour > 23)
            throw new ScheduledTaskInvalidHoursRangeException(String.format("Provided ending hour (%s) is not in range between 0-23", endingHour),
                    MessageHelper.getMessage("Provided_ending_hour_is_not_in_range", endingHour));

        // Equal hours are rejected rather than read as a full day; the subtraction below would
        // give 0 hours for them.
        if (startingHour.equals(endingHour))
            throw new ScheduledTaskInvalidHoursRangeException(String.format("Starting hour (%s) cannot be the same as ending hour (%s)", startingHour, endingHour),
                    MessageHelper.getMessage("Starting_hour_cannot_be_the_same_as_ending_hour", startingHour, endingHour));

        long workingHours = (endingHour) - startingHour;
        // If workingHours is negative, that means that the range is over the midnight
        // In such a case, add 24 hours of working hours
        if (workingHours < 0)
            workingHours += 24;

        long workingMillis;
        long periodMilliseconds;
        // Only minute and hour periods can be compared here; any other unit is rejected with the
        // same "larger than period" message.
        if (periodUnit.equals(PeriodUnit.MINUTES)) {
            periodMilliseconds = TimeUnit.MINUTES.toMillis(period);
        } else if (periodUnit.equals(PeriodUnit.HOURS)) {
            periodMilliseconds = TimeUnit.HOURS.toMillis(period);
        } else {
            throw new ScheduledTaskInvalidHoursRangeException(String.format("Working hours (%s-%s) must be larger than provided period", startingHour, endingHour),
                    MessageHelper.getMessage("Working_hours_must_be_larger_than_provided_period", startingHour, endingHour));
        }

        workingMillis = TimeUnit.HOURS.toMillis(workingHours);
        // The comparison is strict. For example, 22 to 2 gives 2 - 22 = -20, then +24 = 4 hours,
        // or 14,400,000 ms. A 4-hour period is also 14,400,000 ms and is rejected, while a 3-hour
        // period passes.
        if (workingMillis <= periodMilliseconds) {
            throw new ScheduledTaskInvalidHoursRangeException(String.format("Working hours (%s-%s) must be larger than provided period", startingHour, endingHour),
                    MessageHelper.getMessage("Working_hours_must_be_larger_than_provided_period", startingHour, endingHour));
        }
    }
}
