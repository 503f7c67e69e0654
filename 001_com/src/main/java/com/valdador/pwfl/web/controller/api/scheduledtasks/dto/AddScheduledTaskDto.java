/*
 * Holds the request body for creating a scheduled task and checks it as the record is built. The
 * compact constructor rejects blank required text, fills defaults for missing lists and flags, and
 * checks the working-time settings. Any instance that exists has therefore passed these checks.
 */
package com.valdador.pwfl.web.controller.api.scheduledtasks.dto;

import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.web.controller.api.scheduledtasks.ScheduledTaskDtoHelper;
import com.valdador.pwfl.web.controller.api.scheduledtasks.exception.ScheduledTaskInvalidHoursRangeException;

import java.util.List;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.springframework.util.Assert;

public record AddScheduledTaskDto(
        String name,
        String description,
        String method,
        String className,
        List<ParameterInfo> params,
        String categoryName,
        Long categoryId,
        String firstRun,
        Integer startingHour,
        Integer endingHour,
        Long maxWorkingMinutes,
        Boolean executeOnce,
        ScheduledTaskPeriod period,
        Boolean active,
        Boolean saveHistory,
        List<Long> userIdNotifications,
        List<String> emailNotifications
) {

    public AddScheduledTaskDto {
        // Assert.hasText throws IllegalArgumentException for null, empty or whitespace-only text;
        // the localized message receives the field name as its argument.
        Assert.hasText(name, MessageHelper.getMessage("Nie_zdefiniowano_wymaganego_pola", new Object[]{"name"}));
        Assert.hasText(description, MessageHelper.getMessage("Nie_zdefiniowano_wymaganego_pola", new Object[]{"description"}));
        Assert.hasText(className, MessageHelper.getMessage("Nie_zdefiniowano_wymaganego_pola", new Object[]{"className"}));
        Assert.hasText(firstRun, MessageHelper.getMessage("Nie_zdefiniowano_wymaganego_pola", new Object[]{"firstRun"}));

        // Reassigning parameters in a compact constructor changes what the record fields hold, so
        // callers see empty lists and false instead of null.
        params = ListUtils.emptyIfNull(params);
        executeOnce = BooleanUtils.toBooleanDefaultIfNull(executeOnce, false);
        active = BooleanUtils.toBooleanDefaultIfNull(active, false);
        saveHistory = BooleanUtils.toBooleanDefaultIfNull(saveHistory, false);
        userIdNotifications = ListUtils.emptyIfNull(userIdNotifications);
        emailNotifications = ListUtils.emptyIfNull(emailNotifications);

        // Null skips this check; zero or any negative value is rejected.
        if (maxWorkingMinutes != null && maxWorkingMinutes < 1) {
            throw new ScheduledTaskInvalidHoursRangeException(
                    "Provided max working time is not a positive number",
                    MessageHelper.getMessage("Provided_max_working_time_is_not_a_positive_number"));
        }
        // period must not be null here, since its value and unit are read directly.
        ScheduledTaskDtoHelper.validateWorkingHours(startingHour, endingHour, period.value(), period.unit());
    }
}
