/*
 * Configures one process notification: a subject, a template path, an optional condition built
 * from type, variable name and value, flags for recipients and sending days, and nested containers
 * for its activities and recipients. The constructor stores the name both here and as the
 * superclass name.
 */
package com.valdador.pwfl.configuration.dto.workflow.process;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;
import com.valdador.pwfl.configuration.dto.ConfigurationDtoEditableProperty;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoProcessNotification extends ConfigurationDtoConfigObject {

    private Long id;

    private String name;

    private String subject;

    private ConfigurationDtoEditableProperty templatePath;

    private String conditionType;

    private String conditionVarName;

    private String conditionVal;

    /**
     * These three flags are boxed, so null is possible and differs from false; code that unboxes
     * them must handle null.
     */
    private Boolean recipientPerformer;

    private Boolean dontSendOnWeekends;

    private Boolean dontSendOnHolidaysAndDaysOff;

    /**
     * Both nested containers are created with the notification, so they are empty rather than null
     * until filled.
     */
    private ConfigurationDtoProcessNotificationActivitiesContainer activities = new ConfigurationDtoProcessNotificationActivitiesContainer();

    private ConfigurationDtoProcessNotificationRecipientsContainer recipients = new ConfigurationDtoProcessNotificationRecipientsContainer();

    public ConfigurationDtoProcessNotification(String name) {
        super(name);
        this.name = name;
    }
}
