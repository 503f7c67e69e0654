package com.valdador.pwfl.configuration.dto.workflow.process;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The activities an exported process notification applies to. Its elements are no config objects,
 * so it is no ConfigurationDtoContainer.
 */
@Getter
@Setter
public class ConfigurationDtoProcessNotificationActivitiesContainer extends ConfigurationDtoConfigObject {

    private List<ConfigurationDtoProcessNotificationActivity> list = new ArrayList<>();

    public ConfigurationDtoProcessNotificationActivitiesContainer() {
        this.getMetadata().setConfigContainer(true);
    }
}
