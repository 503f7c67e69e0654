/*
 * Serves as the root of a configuration tree. The constructor creates one empty container per
 * section and marks the root as a config container. The overridden getters read selection flags on
 * those containers and their items to report what was picked. Users and groups count only when
 * their own container is selected, while views are gathered from both the private and public lists
 * with no container check. Lombok @Data supplies the getters, toString and equality, and equality
 * includes the superclass state.
 */
package com.valdador.pwfl.configuration.dto;

import com.valdador.pwfl.SystemVersion;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoArchiveContainer;
import com.valdador.pwfl.configuration.dto.calendar.ConfigurationDtoCalendarsContainer;
import com.valdador.pwfl.configuration.dto.dashboards.ConfigurationDtoDashboardsContainer;
import com.valdador.pwfl.configuration.dto.favourites.ConfigurationDtoSetsContainer;
import com.valdador.pwfl.configuration.dto.plugins.PluginConfigurationDtoContainer;
import com.valdador.pwfl.configuration.dto.scheduledTasks.ConfigurationDtoScheduledTasksContainer;
import com.valdador.pwfl.configuration.dto.structure.ConfigurationDtoStructureContainer;
import com.valdador.pwfl.configuration.dto.translations.ConfigurationDtoTranslationsContainer;
import com.valdador.pwfl.configuration.dto.user.ConfigurationDtoDomainsContainer;
import com.valdador.pwfl.configuration.dto.user.ConfigurationDtoGroup;
import com.valdador.pwfl.configuration.dto.user.ConfigurationDtoGroupsContainer;
import com.valdador.pwfl.configuration.dto.user.ConfigurationDtoPasswordPoliciesRootContainer;
import com.valdador.pwfl.configuration.dto.user.ConfigurationDtoUser;
import com.valdador.pwfl.configuration.dto.user.ConfigurationDtoUsersContainer;
import com.valdador.pwfl.configuration.dto.view.ConfigurationDtoView;
import com.valdador.pwfl.configuration.dto.view.ConfigurationDtoViewsContainer;
import com.valdador.pwfl.configuration.dto.workflow.ConfigurationDtoWorkflowContainer;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@Data
@EqualsAndHashCode(callSuper = true)
public final class ConfigurationDtoRoot extends ConfigurationDtoConfigObject implements
    ConfigurationDtoSystemRoot {

  /**
   * The pattern puts month first, then day and four-digit year, followed by 24-hour time with
   * seconds.
   */
  public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat
      .forPattern("MM-dd-yyyy HH:mm:ss");

  private final String systemVersion = SystemVersion.getVersionIdentifier();

  /**
   * Every section is final and assigned a new container in the constructor, so no section of a
   * constructed root is null.
   */
  private final ConfigurationDtoGroupsContainer groups;
  private final ConfigurationDtoDomainsContainer domains;
  private final ConfigurationDtoUsersContainer users;
  private final ConfigurationDtoStructureContainer structure;
  private final ConfigurationDtoArchiveContainer archive;
  private final ConfigurationDtoWorkflowContainer workflow;
  private final ConfigurationDtoViewsContainer views;
  private final ConfigurationDtoDashboardsContainer dashboards;
  private final ConfigurationDtoScheduledTasksContainer scheduledTasks;
  private final ConfigurationDtoSetsContainer favourites;
  private final ConfigurationDtoCalendarsContainer calendars;
  private final ConfigurationDtoTranslationsContainer translations;
  private final ConfigurationDtoPasswordPoliciesRootContainer passwordPolicy;
  private final PluginConfigurationDtoContainer plugins;

  public ConfigurationDtoRoot() {
    groups = new ConfigurationDtoGroupsContainer();
    domains = new ConfigurationDtoDomainsContainer();
    users = new ConfigurationDtoUsersContainer();
    structure = new ConfigurationDtoStructureContainer();
    archive = new ConfigurationDtoArchiveContainer();
    workflow = new ConfigurationDtoWorkflowContainer();
    views = new ConfigurationDtoViewsContainer();
    dashboards = new ConfigurationDtoDashboardsContainer();
    scheduledTasks = new ConfigurationDtoScheduledTasksContainer();
    favourites = new ConfigurationDtoSetsContainer();
    calendars = new ConfigurationDtoCalendarsContainer();
    translations = new ConfigurationDtoTranslationsContainer();
    passwordPolicy = new ConfigurationDtoPasswordPoliciesRootContainer();
    plugins = new PluginConfigurationDtoContainer();
    // Sets the flag in the metadata inherited from the superclass, so this node is treated as a
    // container rather than a plain item.
    getMetadata().setConfigContainer(true);
  }

  @Override
  public List<String> getSelectedUsers() {
    // The container's own flag gates the whole list: if it is unselected, individually selected
    // users are ignored. With the container selected and users a (selected) and b (not), the
    // result is [a].
    if (users.getMetadata().isSelected()) {
      return users.getList().stream().filter(u -> u.getMetadata().isSelected())
          .map(ConfigurationDtoUser::getUserName)
          .collect(Collectors.toList());
    } else {
      // This is the shared immutable empty list, so callers must not modify what is returned.
      return Collections.emptyList();
    }
  }

  @Override
  public List<String> getSelectedGroups() {
    // Gated the same way as users: group names come back only when the groups container itself is
    // selected.
    if (groups.getMetadata().isSelected()) {
      return groups.getList().stream().filter(g -> g.getMetadata().isSelected())
          .map(ConfigurationDtoGroup::getName)
          .collect(Collectors.toList());
    } else {
      return Collections.emptyList();
    }
  }

  @Override
  public List<ConfigurationDtoView> getSelectedViews() {
    // Private views come first, then public ones, each in list order, keeping only those
    // individually selected; the views container's own flag is not consulted.
    return Stream
        .concat(views.getPrivateViews().list.stream(), views.getPublicViews().list.stream())
        .filter(view -> view.getMetadata().isSelected()).collect(Collectors.toList());
  }

}
