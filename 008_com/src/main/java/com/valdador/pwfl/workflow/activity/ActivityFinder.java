/*
 * Query contract for reading workflow activities, extending the generic finder for Activity keyed
 * by Long. Most methods filter by an index string, process ids and optional state ids passed as
 * varargs. The per-user dashboard queries come in five groups (assigned, new, in substitution,
 * exceeded deadline, finished), and each group has a paged and sorted finder returning
 * CountedResult, a finder for the process definition ids involved, and a matching count. The
 * finished group takes an ActivityStatusType instead of a list of ActivityState values.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.support.BaseFinder;

import java.util.List;
import java.util.Optional;

public interface ActivityFinder extends BaseFinder<Activity, Long> {
	
	public List<Activity> findActivitiesAssignedToUser(String index, String... processIds);

	/**
	 * The paged overload returns a CountedResult and takes start and limit, while the first
	 * overload returns a plain list.
	 */
	CountedResult<Activity> findActivitiesAssignedToUser(String index, Integer start, Integer limit, String... processIds);

	CountedResult<Activity> findMobileActivitiesForUser(String index, Integer start, Integer limit);

	public List<Activity> findActivitiesAssignedToUserFromProcess(String index, String processId, String... stateIds);

	List<Activity> findActivitiesAssignedToUserFromSubprocessesByProcess(String index, String processId, String... stateIds);

	/**
	 * getActivity returns the Activity directly and findActivity wraps it in Optional; both take
	 * the same process, definition and state arguments.
	 */
	public Activity getActivity(String processId, String definitionId, String... state);

	Optional<Activity> findActivity(String processId, String definitionId, String... state);

	public List<Activity> findClosedActivities(String index);

	public List<Activity> findOpenedActivities(String index);

	public List<Activity> findNextActivities(String index, String activityId);

	List<Activity> findByProcessId(String processId, String... state);

	/**
	 * Takes several process ids at once as a list, so the state filter can stay varargs.
	 */
	List<Activity> findByProcessIds(List<String> processIds, String... stateIds);

	/**
	 * Three "last activity" lookups narrow the search in turn: any activity, only an open one, or
	 * only one of the given definition id.
	 */
	Activity findLastActivity(String processId);

	Activity findLastOpenActivity(String processId);

	Activity findLastActivityOfType(String processId, String activityDefinitionId);

	public CountedResult<Activity> findActivitiesExecutedByUser(String index, Integer start, Integer limit,
			String... processIds);

	public List<Activity> findActivitiesExecutedByUserFromProcess(String index, String processId, String... processIds);

	public Activity findPreviousActivity(String processId, String activityId);

	public List<Activity> findActivities(String processId, String index, List<ActivityState> state,
			String... stateIds);

	/**
	 * Paging uses first and max; sorting uses a field name and a SortDirection, and the other four
	 * grouped finders follow the same shape.
	 */
	CountedResult<UserActivity> findActivitiesAssignedToUserForProcessDefinitions(String userId,
			List<ActivityState> states, List<String> processDefinitionIds, Integer first, Integer max,
			String sortField, SortDirection sortDirection);

	CountedResult<UserActivity> findNewActivitiesAssignedToUserForProcessDefinitions(String userId,
			List<ActivityState> states, List<String> processDefinitionIds, Integer first, Integer max,
			String sortField, SortDirection sortDirection);

	CountedResult<UserActivity> findActivitiesInSubstitutionForUserForProcessDefinitions(String userId,
			List<ActivityState> states, List<String> processDefinitionIds, Integer first, Integer max, String sortField,
			SortDirection ascending);

	CountedResult<UserActivity> findActivitiesWithExceededDeadlineAssignedToUserForProcessDefinitions(String userId,
			List<ActivityState> states, List<String> processDefinitionIds, Integer first, Integer max, String sortField,
			SortDirection ascending);

	CountedResult<FinishedUserActivity> findFinishedActivitiesForUserForProcessDefinitions(String userId,
			ActivityStatusType statusType, List<String> processDefinitionIds, Integer first, Integer max,
			String sortField, SortDirection ascending);

	/**
	 * Returns process definition ids, not activities, for the same five groups; these lists can
	 * feed the processDefinitionIds filter of the paged finders and counts.
	 */
	List<String> findProcessDefIdsForOpenActivities(String userId, List<ActivityState> openedStates);

	List<String> findProcessDefIdsForNewActivities(String userId, List<ActivityState> openedStates);

	List<String> findProcessDefIdsForActivitiesInSubstitution(String userId, List<ActivityState> openedStates);

	List<String> findProcessDefIdsForActivitiesWithExceededDeadline(String userId, List<ActivityState> openedStates);

	List<String> findProcessDefIdsForFinishedActivities(String userId, ActivityStatusType statusType);

	/**
	 * Counts mirror the paged finders with the same user, state and definition filters but take no
	 * paging or sorting.
	 */
	long countActivitiesAssignedToUserForProcessDefinitions(String userId, List<ActivityState> openedStates, List<String> processDefinitionIds);
	
	long countNewActivitiesAssignedToUserForProcessDefinitions(String userId, List<ActivityState> openedStates, List<String> processDefinitionIds);

	long countActivitiesInSubstitutionForUserForProcessDefinitions(String userId, List<ActivityState> openedStates, List<String> processDefinitionIds);

	long countActivitiesWithExceededDeadlineAssignedToUserForProcessDefinitions(String userId, List<ActivityState> openedStates, List<String> processDefinitionIds);

	long countFinishedActivitiesForUserForProcessDefinitions(String userId, ActivityStatusType statusType, List<String> processDefinitionIds);

	/**
	 * Plural form of findPreviousActivity, returning a list for the same process and activity id.
	 */
	List<Activity> findPreviousActivities(String processId, String activityId);
}
