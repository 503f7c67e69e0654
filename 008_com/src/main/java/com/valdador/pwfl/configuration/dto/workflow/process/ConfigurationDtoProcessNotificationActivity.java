/*
 * Plain link row that ties a notification definition to a process and an activity; unlike most
 * types here, it does not extend ConfigurationDtoConfigObject.
 */
package com.valdador.pwfl.configuration.dto.workflow.process;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoProcessNotificationActivity {

    private String notificationDefId;

    private String processDefId;

    private String activityDefId;
}
