/*
 * Turns a workflow Activity into the ActivityModel stored in the index. convert takes process
 * details from ProcessConverter and header and variable-set variables from VariableValueConverter.
 * It also takes activity details built here from several sources: translations looked up by
 * definition ids, assigned users, deadlines read from the Shark engine, and delegations from
 * ActivityService. User names from assignments and delegations are resolved to numeric ids through
 * UserIdCache before they are stored.
 */
package com.valdador.pwfl.indexer.workflow.activity.converter.impl;

import com.valdador.plugin.framework.service.Provides;
import com.valdador.pwfl.administration.user.UserIdCache;
import com.valdador.pwfl.indexer.workflow.activity.converter.ActivityConverter;
import com.valdador.pwfl.indexer.workflow.activity.model.ActivityDetails;
import com.valdador.pwfl.indexer.workflow.activity.model.ActivityModel;
import com.valdador.pwfl.indexer.workflow.activitydeadline.model.ActivityDeadline;
import com.valdador.pwfl.indexer.workflow.activityreplacement.mode.ActivityReplacement;
import com.valdador.pwfl.indexer.workflow.process.converter.ProcessConverter;
import com.valdador.pwfl.indexer.workflow.user.model.UserModel;
import com.valdador.pwfl.indexer.workflow.variable.converter.VariableValueConverter;
import com.valdador.pwfl.indexer.workflow.variable.finder.model.ProcessVariables;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityEntity;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.ActivityTranslationService;
import com.valdador.pwfl.workflow.activity.ActivityTranslationTable;
import com.valdador.pwfl.workflow.activity.DelegatedActivity;
import com.valdador.pwfl.workflow.process.ProcessDefinition;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.DeadlineAdministration;
import org.enhydra.shark.api.common.DeadlineInfo;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation {@link ActivityConverter}
 */
@Component
@Transactional
@Provides(ActivityConverter.class)
public class ActivityConverterImpl implements ActivityConverter {

  @Autowired
  private ProcessConverter processConverter;
  /**
   * Maps user names to numeric user ids for assignments and replacements.
   */
  @Autowired
  private UserIdCache userIdCache;
  @Autowired
  private ActivityTranslationService activityTranslationService;
  @Autowired
  private VariableValueConverter variableValueConverter;
  @Autowired
  private ActivityService activityService;

  /**
   * Converts given {@link Activity} to {@link ActivityModel}
   *
   * @param activity {@link Activity} object to be translated
   * @return {@link ActivityModel} translated from {@link Activity}
   */
  @Override
  public ActivityModel convert(Activity activity, String indexingId) {
    // Computed once and split into the header and variable-set groups of the model.
    ProcessVariables processVariables = variableValueConverter.buildActivityVariableValues(activity);

    return ActivityModel.builder()
        .processDetails(processConverter.buildProcessDetails(activity.getProcess()))
        .activityDetails(buildActivityDetails(activity))
        .headerVariables(processVariables.getHeaderVariables())
        .variableSetVariables(processVariables.getVariableSetVariables())
        .indexingId(indexingId)
        .build();
  }

  @Override
  public ActivityModel convert(Activity activity) {
    // Without an indexing id the model carries null in indexingId.
    return convert(activity, null);
  }

  private ActivityDetails buildActivityDetails(Activity activity) {
    ProcessDefinition processDefinition = activity.getProcess().getProcessDefinition();
    // Translations are looked up by package id, process definition id and activity definition id,
    // and each row gives one language's name and description.
    List<ActivityTranslationTable> translations = activityTranslationService
        .getByDefinitionId(processDefinition.getPackageId(), processDefinition.getProcessDefinitionId(),
            activity.getActivityDefinitionId());

    // activatedDate takes the start time and endDate the last state time. version is the
    // activity's object version.
    return ActivityDetails.builder()
        .activityId(activity.getActivityId())
        .activityDefId(activity.getActivityDefinitionId())
        .name(getActivityNameTranslationMap(translations))
        .description(getActivityDescriptionTranslationMap(translations))
        .state(activity.getState())
        .assignments(getAssignments(activity))
        .version(activity.getObjectVersion())
        .deadlines(getDeadlines(activity.getProcessId(), activity.getActivityId()))
        .activatedDate(activity.getStartedTime())
        .endDate(activity.getLastStateTime())
        .replacements(getReplacements(activity.getActivityId()))
        .build();
  }

  /**
   * Keyed by language. Two rows with the same language make toMap throw IllegalStateException, and
   * a null name throws NullPointerException. The description map below follows the same rules.
   */
  private Map<String, String> getActivityNameTranslationMap(List<ActivityTranslationTable> translations) {
    return translations.stream()
        .collect(Collectors.toMap(ActivityTranslationTable::getLanguage, ActivityTranslationTable::getName));
  }

  private Map<String, String> getActivityDescriptionTranslationMap(List<ActivityTranslationTable> translations) {
    return translations.stream()
        .collect(Collectors.toMap(ActivityTranslationTable::getLanguage, ActivityTranslationTable::getDescription));
  }

  /**
   * Requires an ActivityEntity, otherwise the cast fails with ClassCastException. The resource
   * user and every assignment user are resolved to ids and collected into a set, so repeats
   * collapse. For example, resource a with assignments a and b yields two UserModels, one for a
   * and one for b. The order of the resulting list is not defined.
   */
  private List<UserModel> getAssignments(Activity activity) {
    Long userFromActivity = null;
    if (Objects.nonNull(activity.getResourceId())) {
      userFromActivity = userIdCache.getUserIdByUsername(activity.getResourceId());
    }

    Set<Long> usersFromAssignments = ((ActivityEntity) activity).getAssignments().stream()
        .map(activityAssignment -> userIdCache.getUserIdByUsername(activityAssignment.getUserName()))
        .collect(Collectors.toSet());

    if (Objects.nonNull(userFromActivity)) {
      usersFromAssignments.add(userFromActivity);
    }

    return usersFromAssignments.stream()
        .map(UserModel::new)
        .collect(Collectors.toList());
  }

  /**
   * SneakyThrows lets checked exceptions from the Shark admin interface propagate without being
   * declared.
   */
  @SneakyThrows
  private List<ActivityDeadline> getDeadlines(String processId, String activityId) {
    List<ActivityDeadline> activityDeadlines = new LinkedList<>();
    DeadlineAdministration deadlineAdministration = Shark.getInstance().getAdminInterface()
        .getDeadlineAdministration();
    DeadlineInfo[] deadlineInfo = deadlineAdministration.getDeadlineInfo(processId, activityId);
    for (DeadlineInfo info : deadlineInfo) {
      // The Date constructor reads timeLimit as milliseconds since the epoch. Each deadline keeps
      // its exception name.
      activityDeadlines.add(new ActivityDeadline(info.exceptionName, new Date(info.timeLimit)));
    }

    return activityDeadlines;
  }

  /**
   * Each delegation becomes one replacement holding the ids of the original and the delegated user
   * plus the transfer type. No delegations gives an empty list.
   */
  private List<ActivityReplacement> getReplacements(String activityId) {
    List<ActivityReplacement> activityReplacements = new LinkedList<>();

    List<DelegatedActivity> delegatedActivities = activityService.getActivityDelegations(activityId);
    for (DelegatedActivity delegatedActivity : delegatedActivities) {
      Long userId = userIdCache.getUserIdByUsername(delegatedActivity.getUserId());
      Long delegatedUserId = userIdCache.getUserIdByUsername(delegatedActivity.getDelegatedUser());
      activityReplacements.add(new ActivityReplacement(userId, delegatedUserId, delegatedActivity.getTransferType()));
    }

    return activityReplacements;
  }

}
