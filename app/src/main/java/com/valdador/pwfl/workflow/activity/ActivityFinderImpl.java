/*
 * Answers activity queries mostly from the workflow engine's live WfActivity objects, reached
 * through a private ActivityServiceImpl built from the session factory, while the DAO and entity
 * type set in the constructor are handed to the BaseFinderImpl base. Queries stream the activities
 * of one process (ofProcess) or of all processes, narrow them with predicates for user, state and
 * process, and pass them to list(), which sorts by creation time so the last element is the
 * newest. The per-definition lists and counts hand the user's categories to the service's open,
 * select, finished and definitionIds methods.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.BaseFinderImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Finds activities: by their rows through the DAO, and by process, user and state among the
 * engine's activities. The user ("index") is the one the activities are assigned to or were
 * executed by.
 */
@Primary
@Service("activityFinder")
public class ActivityFinderImpl extends BaseFinderImpl<Activity, Long, ActivityDao> implements ActivityFinder {

	/**
	 * Not the Spring activity service bean but an instance of its own, null until
	 * setSessionFactory has run after construction.
	 */
	private ActivityServiceImpl activities;

	@Autowired
	void setSessionFactory(SessionFactory sessionFactory) {
		activities = new ActivityServiceImpl(sessionFactory);
	}

	@Autowired
	public ActivityFinderImpl(ActivityDao dao) {
		// dao and type are the inherited fields the base finder queries activity rows with.
		this.dao = dao;
		this.type = ActivityEntity.class;
	}

	/** Process ids or process definition ids; the join names callers pass with them (also "processDefinition") are left out. */
	private static Predicate<WfActivity> inProcesses(String... processIds) {
		// Join names that callers mix into the varargs are dropped; e.g. (Activity.JOIN_PROCESS,
		// "p1") leaves ["p1"], and a call with only join names leaves an empty list, which matches
		// every activity.
		List<String> ids = Arrays.stream(processIds)
				.filter(id -> !id.equals(Activity.JOIN_PROCESS) && !id.equals(Activity.JOIN_ASSIGNMENTS) && !id.equals("processDefinition")
						&& !id.startsWith(Activity.JOIN_PROCESS + "."))
				.collect(Collectors.toList());
		// An id matches either the activity's process key or the definition id
		// ActivityServiceImpl.definitionId gives.
		return a -> ids.isEmpty() || ids.contains(a.container().key()) || ids.contains(ActivityServiceImpl.definitionId(a));
	}

	private static Predicate<WfActivity> inStates(String... stateIds) {
		// With no ids every state passes; otherwise the engine state string must be among them.
		return a -> stateIds.length == 0 || Arrays.asList(stateIds).contains(a.state());
	}

	private static Predicate<WfActivity> inStates(List<ActivityState> states) {
		// Null or empty lets every state through; otherwise the engine state is mapped to an
		// ActivityState first.
		return a -> states == null || states.isEmpty() || states.contains(ActivityState.getState(a.state()));
	}

	private static List<Activity> list(Stream<WfActivity> activities) {
		// Ascending creation time puts the newest last, which is where last() and findActivity
		// take it from.
		return activities.sorted(Comparator.comparingLong(WfActivity::getCreatedTime)).map(ActivityServiceImpl::toActivity)
				.collect(Collectors.toList());
	}

	private Stream<WfActivity> ofProcess(String processId) {
		WfProcess process = activities.engine().getProcess(processId);
		// An unknown process gives an empty stream; a known one is streamed from a copy of its
		// activity collection.
		return process == null ? Stream.empty() : new ArrayList<>(process.getActivities()).stream();
	}

	private Predicate<WfActivity> assigned(String user) {
		// Requires the activity to be open as well as assigned, unlike the FromProcess queries
		// below.
		return a -> ActivityServiceImpl.isOpen(a) && ActivityServiceImpl.isAssigned(a, user);
	}

	private static Predicate<WfActivity> executed(String user) {
		return a -> !ActivityServiceImpl.isOpen(a) && user.equals(a.getResourceUsername());
	}

	@Override
	public List<Activity> findActivitiesAssignedToUser(String index, String... processIds) {
		// Scans the engine's activities of every process, not just one.
		return list(activities.activities().filter(assigned(index).and(inProcesses(processIds))));
	}

	@Override
	public CountedResult<Activity> findActivitiesAssignedToUser(String index, Integer start, Integer limit, String... processIds) {
		// Pages the sorted list, passing no sort field or direction.
		return ActivityServiceImpl.page(findActivitiesAssignedToUser(index, processIds), start, limit, null, null);
	}

	/**
	 * The mobile form serves every activity the desktop one does, so the list is the same.
	 */
	@Override
	public CountedResult<Activity> findMobileActivitiesForUser(String index, Integer start, Integer limit) {
		// Passes no process ids, so no process filter applies.
		return findActivitiesAssignedToUser(index, start, limit);
	}

	@Override
	public List<Activity> findActivitiesAssignedToUserFromProcess(String index, String processId, String... stateIds) {
		// Unlike assigned(), this takes closed activities too; only the state ids narrow them.
		return list(ofProcess(processId).filter(a -> ActivityServiceImpl.isAssigned(a, index)).filter(inStates(stateIds)));
	}

	/**
	 * The activities of the processes started from the process's activities, at any depth.
	 */
	@Override
	public List<Activity> findActivitiesAssignedToUserFromSubprocessesByProcess(String index, String processId, String... stateIds) {
		// E.g. P's activity starts S1, whose activity starts S2: the index loop appends S2 while
		// walking, the list becomes [S1, S2], and their activities are searched, but not P's own.
		List<WfProcess> processes = new ArrayList<>();
		ofProcess(processId).forEach(a -> processes.addAll(a.getSubProcesses()));
		for (int i = 0; i < processes.size(); i++) {
			processes.get(i).getActivities().forEach(a -> processes.addAll(a.getSubProcesses()));
		}
		return list(processes.stream().flatMap(p -> new ArrayList<>(p.getActivities()).stream())
				.filter(a -> ActivityServiceImpl.isAssigned(a, index)).filter(inStates(stateIds)));
	}

	@Override
	public Activity getActivity(String processId, String definitionId, String... state) {
		return findActivity(processId, definitionId, state).orElse(null);
	}

	/** The last activity of the definition in the process, in one of the states when any are given. */
	@Override
	public Optional<Activity> findActivity(String processId, String definitionId, String... state) {
		// Sorted ascending by creation time, so the final element is the newest match.
		List<Activity> found = list(ofProcess(processId).filter(a -> a.getDefinition().getId().equals(definitionId)).filter(inStates(state)));
		return found.isEmpty() ? Optional.empty() : Optional.of(found.get(found.size() - 1));
	}

	@Override
	public List<Activity> findClosedActivities(String index) {
		// index is passed to ofProcess, so it is a process id here, as in findOpenedActivities.
		return list(ofProcess(index).filter(a -> !ActivityServiceImpl.isOpen(a)));
	}

	@Override
	public List<Activity> findOpenedActivities(String index) {
		return list(ofProcess(index).filter(ActivityServiceImpl::isOpen));
	}

	/** The activities of the process created after the given one. */
	@Override
	public List<Activity> findNextActivities(String index, String activityId) {
		WfActivity activity = activities.wfActivity(index, activityId);
		// Ties in creation time are broken by key: with the given activity at time 100 and key b,
		// one at 100 with key c is included, one at 100 with key a is not, and one at 101 is. An
		// unknown activity gives an empty list.
		return activity == null ? new ArrayList<>()
				: list(ofProcess(index).filter(a -> a != activity && a.getCreatedTime() >= activity.getCreatedTime()
						&& (a.getCreatedTime() > activity.getCreatedTime() || a.key().compareTo(activity.key()) > 0)));
	}

	@Override
	public List<Activity> findByProcessId(String processId, String... state) {
		return list(ofProcess(processId).filter(inStates(state)));
	}

	@Override
	public List<Activity> findByProcessIds(List<String> processIds, String... stateIds) {
		// Activities of all the processes are merged and sorted together, not per process.
		return list(processIds.stream().flatMap(this::ofProcess).filter(inStates(stateIds)));
	}

	private static Activity last(List<Activity> activities) {
		// Null on an empty list, else the newest in the order list() gives.
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	@Override
	public Activity findLastActivity(String processId) {
		return last(findByProcessId(processId));
	}

	@Override
	public Activity findLastOpenActivity(String processId) {
		return last(findOpenedActivities(processId));
	}

	@Override
	public Activity findLastActivityOfType(String processId, String activityDefinitionId) {
		// Takes the newest activity of the definition in any state, since no state ids are passed.
		return getActivity(processId, activityDefinitionId);
	}

	@Override
	public CountedResult<Activity> findActivitiesExecutedByUser(String index, Integer start, Integer limit, String... processIds) {
		return ActivityServiceImpl.page(list(activities.activities().filter(executed(index).and(inProcesses(processIds)))), start, limit, null, null);
	}

	@Override
	public List<Activity> findActivitiesExecutedByUserFromProcess(String index, String processId, String... processIds) {
		// The trailing ids narrow by process or definition id; with none, every closed activity of
		// the user in this process counts.
		return list(ofProcess(processId).filter(executed(index).and(inProcesses(processIds))));
	}

	/** The activity of the process finished last before the given one was created. */
	@Override
	public Activity findPreviousActivity(String processId, String activityId) {
		return last(findPreviousActivities(processId, activityId));
	}

	@Override
	public List<Activity> findPreviousActivities(String processId, String activityId) {
		WfActivity activity = activities.wfActivity(processId, activityId);
		return activity == null ? new ArrayList<>()
				: ofProcess(processId).filter(a -> a != activity && !ActivityServiceImpl.isOpen(a) && a.getFinishTime() <= activity.getCreatedTime())
						.sorted(Comparator.comparingLong(WfActivity::getFinishTime)).map(ActivityServiceImpl::toActivity).collect(Collectors.toList());
	}

	@Override
	public List<Activity> findActivities(String processId, String index, List<ActivityState> state, String... stateIds) {
		// A null index skips the user filter; otherwise an activity is kept when it is assigned to
		// or executed by the user, open or closed. Both state filters must pass.
		return list(ofProcess(processId).filter(a -> index == null || ActivityServiceImpl.isAssigned(a, index) || index.equals(a.getResourceUsername()))
				.filter(inStates(state)).filter(inStates(stateIds)));
	}

	// ---- the user's lists by process definitions, as the activity service keeps them

	private Predicate<WfActivity> open(String userId, OpenUserActivityState category, List<ActivityState> states) {
		// The service's category predicate for the user, narrowed by the states when any are
		// given.
		return activities.open(userId, category).and(inStates(states));
	}

	private CountedResult<UserActivity> open(String userId, OpenUserActivityState category, List<ActivityState> states,
			List<String> processDefinitionIds, Integer first, Integer max, String sortField, SortDirection sortDirection) {
		// The service selects matches within the definitions, each is turned into a UserActivity
		// for this user, and paging applies the sort field and direction.
		return ActivityServiceImpl.page(activities.select(open(userId, category, states), processDefinitionIds)
				.map(a -> activities.userActivity(a, userId)).collect(Collectors.toList()), first, max, sortField, sortDirection);
	}

	@Override
	@Transactional(readOnly = true)
	public CountedResult<UserActivity> findActivitiesAssignedToUserForProcessDefinitions(String userId, List<ActivityState> states,
			List<String> processDefinitionIds, Integer first, Integer max, String sortField, SortDirection sortDirection) {
		// The four find methods below differ only in the category they pass.
		return open(userId, OpenUserActivityState.OPEN, states, processDefinitionIds, first, max, sortField, sortDirection);
	}

	@Override
	@Transactional(readOnly = true)
	public CountedResult<UserActivity> findNewActivitiesAssignedToUserForProcessDefinitions(String userId, List<ActivityState> states,
			List<String> processDefinitionIds, Integer first, Integer max, String sortField, SortDirection sortDirection) {
		return open(userId, OpenUserActivityState.NEW, states, processDefinitionIds, first, max, sortField, sortDirection);
	}

	@Override
	@Transactional(readOnly = true)
	public CountedResult<UserActivity> findActivitiesInSubstitutionForUserForProcessDefinitions(String userId, List<ActivityState> states,
			List<String> processDefinitionIds, Integer first, Integer max, String sortField, SortDirection ascending) {
		return open(userId, OpenUserActivityState.IN_SUBSTITUTION, states, processDefinitionIds, first, max, sortField, ascending);
	}

	@Override
	@Transactional(readOnly = true)
	public CountedResult<UserActivity> findActivitiesWithExceededDeadlineAssignedToUserForProcessDefinitions(String userId,
			List<ActivityState> states, List<String> processDefinitionIds, Integer first, Integer max, String sortField, SortDirection ascending) {
		return open(userId, OpenUserActivityState.EXCEEDED_DEADLINE, states, processDefinitionIds, first, max, sortField, ascending);
	}

	@Override
	public CountedResult<FinishedUserActivity> findFinishedActivitiesForUserForProcessDefinitions(String userId, ActivityStatusType statusType,
			List<String> processDefinitionIds, Integer first, Integer max, String sortField, SortDirection ascending) {
		// Passes paging and sorting straight to the service's finished method instead of the
		// open() helper.
		return activities.finished(userId, statusType, processDefinitionIds, first, max, sortField, ascending);
	}

	@Override
	@Transactional(readOnly = true)
	public List<String> findProcessDefIdsForOpenActivities(String userId, List<ActivityState> openedStates) {
		// Definition ids of the same activities the OPEN list selects, without paging.
		return activities.definitionIds(open(userId, OpenUserActivityState.OPEN, openedStates));
	}

	@Override
	@Transactional(readOnly = true)
	public List<String> findProcessDefIdsForNewActivities(String userId, List<ActivityState> openedStates) {
		return activities.definitionIds(open(userId, OpenUserActivityState.NEW, openedStates));
	}

	@Override
	@Transactional(readOnly = true)
	public List<String> findProcessDefIdsForActivitiesInSubstitution(String userId, List<ActivityState> openedStates) {
		return activities.definitionIds(open(userId, OpenUserActivityState.IN_SUBSTITUTION, openedStates));
	}

	@Override
	@Transactional(readOnly = true)
	public List<String> findProcessDefIdsForActivitiesWithExceededDeadline(String userId, List<ActivityState> openedStates) {
		return activities.definitionIds(open(userId, OpenUserActivityState.EXCEEDED_DEADLINE, openedStates));
	}

	@Override
	public List<String> findProcessDefIdsForFinishedActivities(String userId, ActivityStatusType statusType) {
		return activities.definitionIds(ActivityServiceImpl.finished(userId, statusType));
	}

	@Override
	@Transactional(readOnly = true)
	public long countActivitiesAssignedToUserForProcessDefinitions(String userId, List<ActivityState> openedStates, List<String> processDefinitionIds) {
		// Counts the selection directly, without building UserActivity objects or paging.
		return activities.select(open(userId, OpenUserActivityState.OPEN, openedStates), processDefinitionIds).count();
	}

	@Override
	@Transactional(readOnly = true)
	public long countNewActivitiesAssignedToUserForProcessDefinitions(String userId, List<ActivityState> openedStates, List<String> processDefinitionIds) {
		return activities.select(open(userId, OpenUserActivityState.NEW, openedStates), processDefinitionIds).count();
	}

	@Override
	@Transactional(readOnly = true)
	public long countActivitiesInSubstitutionForUserForProcessDefinitions(String userId, List<ActivityState> openedStates, List<String> processDefinitionIds) {
		return activities.select(open(userId, OpenUserActivityState.IN_SUBSTITUTION, openedStates), processDefinitionIds).count();
	}

	@Override
	@Transactional(readOnly = true)
	public long countActivitiesWithExceededDeadlineAssignedToUserForProcessDefinitions(String userId, List<ActivityState> openedStates,
			List<String> processDefinitionIds) {
		return activities.select(open(userId, OpenUserActivityState.EXCEEDED_DEADLINE, openedStates), processDefinitionIds).count();
	}

	@Override
	public long countFinishedActivitiesForUserForProcessDefinitions(String userId, ActivityStatusType statusType, List<String> processDefinitionIds) {
		// Uses the finished predicate the service exposes statically, so no state filter applies.
		return activities.select(ActivityServiceImpl.finished(userId, statusType), processDefinitionIds).count();
	}
}
