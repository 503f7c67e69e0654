/*
 * Describes one scheduled task for configuration: identity, activation, target class and method,
 * run window, period or cron timing, parameters, and user and email notification recipients.
 */
package com.valdador.pwfl.configuration.dto.scheduledTasks;

import com.valdador.pwfl.administration.scheduledtask.info.PlanMode;
import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;
import com.valdador.pwfl.configuration.dto.ConfigurationDtoEditableProperty;

import java.util.Date;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoScheduledTask extends ConfigurationDtoConfigObject {
    String name;
    String description;
    String staticId;
    ConfigurationDtoEditableProperty active;
    Boolean saveHistory;
    PlanMode planMode;
    String className;
    String methodName;
    Date firstRun;
    Date nextRun;
    Integer startingHour;
    Integer endingHour;
    Long maxWorkingMinutes;

    /**
     * This container and the two notification containers are created eagerly, so they are non-null
     * on every new instance, including one built by the no-args constructor.
     */
    ConfigurationDtoScheduledTaskParameterContainer scheduledTaskParameters = new ConfigurationDtoScheduledTaskParameterContainer();

    Boolean runOnce;
    Long periodMilliseconds;
    Long periodValue;
    String periodUnit;
    Integer targetHour;
    Integer targetMinute;
    Integer daysFromMonthEnd;
    String cronExpression;

    ConfigurationDtoScheduledTaskUserNotificationContainer userNameNotifications = new ConfigurationDtoScheduledTaskUserNotificationContainer();
    ConfigurationDtoScheduledTaskEmailNotificationContainer emailNotifications = new ConfigurationDtoScheduledTaskEmailNotificationContainer();
    /**
     * Export stays off unless it is set explicitly.
     */
    boolean canBeExported = false;


    /**
     * The name is passed to the parent constructor and also kept in name. The metadata is then
     * flagged as a config container; the no-args constructor leaves that flag unset.
     */
    public ConfigurationDtoScheduledTask(String name) {
        super(name);
        this.name = name;
        this.getMetadata().setConfigContainer(true);
    }
}
