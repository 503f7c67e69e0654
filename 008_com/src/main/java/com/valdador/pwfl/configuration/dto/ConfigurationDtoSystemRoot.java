/*
 * Contract for a root that reports its selected users and groups as strings and its selected
 * views.
 */
package com.valdador.pwfl.configuration.dto;

import com.valdador.pwfl.configuration.dto.view.ConfigurationDtoView;

import java.util.List;

public interface ConfigurationDtoSystemRoot {

    List<String> getSelectedUsers();

    List<String> getSelectedGroups();

    List<ConfigurationDtoView> getSelectedViews();

}
