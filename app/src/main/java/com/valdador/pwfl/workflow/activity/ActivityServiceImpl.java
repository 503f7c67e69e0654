/*
 * Connects the workflow engine to the application. Single activities are looked up through the
 * engine manager singleton, then opened, completed, suspended, resumed or aborted by engine calls,
 * while delegations are read and written as DelegatedActivity rows through the current Hibernate
 * session. Opening and completing first check that the activity exists and is open, and that it is
 * assigned to the user unless the caller waives ownership. The user's lists, counts and
 * definition-id lists all start from one stream over every activity of every engine process. That
 * stream is narrowed by a predicate chosen by category or finished status, then by process
 * definition ids. List rows are then sorted by a named bean property and paged in memory, with the
 * total taken before paging.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.workflow.activity.exception.ActivityAlreadyCompletedException;
import com.valdador.pwfl.workflow.activity.exception.ActivityIsNotSuspendedException;
import com.valdador.pwfl.workflow.activity.exception.ActivityIsSuspendedException;
import com.valdador.pwfl.workflow.activity.exception.UserIsNotAssignedToActivityException;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;
import com.valdador.pwfl.workflow.process.ProcessFinderImpl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.enhydra.shark.Shark;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.hibernate.SessionFactory;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Activities as the workflow engine keeps them: their state, assignments and variables. The
 * delegations of activities to other users are entities (pm_delegatedactivities).
 */
@Primary
@Service("activityService")
@Transactional
public class ActivityServiceImpl implements ActivityService {

	@Autowired
	private SessionFactory sessionFactory;

	/**
	 * This constructor is for the container, which then injects sessionFactory into the field.
	 */
	public ActivityServiceImpl() {
	}

	/** The finder's own instance, outside the container. */
	ActivityServiceImpl(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/**
	 * The manager is fetched on each call rather than kept in a field. Because the method is
	 * protected, a subclass can return a different manager.
	 */
	protected SharkEngineManager engine() {
		return SharkEngineManager.getInstance();
	}

	/**
	 * Engine exceptions become null here, so each caller's null check covers both a missing
	 * activity and an engine error.
	 */
	protected WfActivity wfActivity(String processId, String activityId) {
		try {
			return engine().getActivity(processId, activityId);
		} catch (BaseException e) {
			return null;
		}
	}

	/**
	 * Any state whose text begins with "open" counts, whatever sub-state follows. That is why the
	 * suspended check in open() has to come after this test.
	 */
	public static boolean isOpen(WfActivity activity) {
		return activity.state().startsWith("open");
	}

	/**
	 * Exact comparison of the user with each assignee's resource key. An activity with no
	 * assignments gives false.
	 */
	public static boolean isAssigned(WfActivity activity, String user) {
		return activity.getAssignments().stream().anyMatch(a -> a.assignee().resource_key().equals(user));
	}

	/**
	 * Copies the engine activity into a detached ActivityEntity; the engine's resource username
	 * fills both resourceId and performer.
	 */
	protected static ActivityEntity toActivity(WfActivity wf) {
		ActivityEntity activity = new ActivityEntity();
		activity.setActivityId(wf.key());
		activity.setActivityDefinitionId(wf.getDefinition().getId());
		activity.setName(wf.name());
		activity.setProcessId(wf.container().key());
		activity.setProcess(ProcessFinderImpl.toProcess(wf.container()));
		activity.setState(ActivityState.getState(wf.state()));
		activity.setResourceId(wf.getResourceUsername());
		activity.setPerformer(wf.getResourceUsername());
		activity.setCreatedTime(new Date(wf.getCreatedTime()));
		// Times are epoch milliseconds, and a value that is not above zero falls back to the
		// created time. For example, accepted 0 and created 1000 gives a started time of 1000;
		// finish time does the same for lastStateTime.
		activity.setStartedTime(new Date(wf.getAcceptedTime() > 0 ? wf.getAcceptedTime() : wf.getCreatedTime()));
		activity.setLastStateTime(new Date(wf.getFinishTime() > 0 ? wf.getFinishTime() : wf.getCreatedTime()));
		activity.setAssignments(wf.getAssignments().stream().map(a -> {
			ActivityAssignment assignment = new ActivityAssignment();
			assignment.setActivityId(wf.key());
			assignment.setProcessId(wf.container().key());
			assignment.setUserName(a.assignee().resource_key());
			return assignment;
		}).collect(Collectors.toSet()));
		return activity;
	}

	/**
	 * Opening accepts the user's assignment: the engine makes him the performer and starts the
	 * activity.
	 */
	private void open(String processId, String activityId, String user)
			throws UserIsNotAssignedToActivityException, ActivityAlreadyCompletedException, ActivityIsSuspendedException {
		// The checks run in this order: missing or unassigned, then closed, then suspended. A
		// suspended activity passes isOpen and so reaches its own exception.
		WfActivity activity = wfActivity(processId, activityId);
		if (activity == null || !isAssigned(activity, user)) {
			throw new UserIsNotAssignedToActivityException(activityId);
		}
		if (!isOpen(activity)) {
			throw new ActivityAlreadyCompletedException(activityId);
		}
		if (ActivityState.SUSPENDED.getStateText().equals(activity.state())) {
			throw new ActivityIsSuspendedException(activityId);
		}
		try {
			// The loop works on a copy of the assignment list, so it does not depend on the
			// engine's list staying unchanged while assignments are accepted. Every assignment of
			// the user is accepted, not just the first.
			for (WfAssignment assignment : new ArrayList<>(activity.getAssignments())) {
				if (assignment.assignee().resource_key().equals(user)) {
					assignment.set_accepted_status(null, true);
				}
			}
		} catch (BaseException e) {
			// Engine failures are rethrown unchecked; by Spring's default rules a RuntimeException
			// rolls back the surrounding transaction.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void openActivity(String processId, String activityId, String user)
			throws UserIsNotAssignedToActivityException, ActivityAlreadyCompletedException, ActivityIsSuspendedException {
		open(processId, activityId, user);
	}

	/**
	 * The author argument is not read, so this behaves exactly like the three-argument form.
	 */
	@Override
	public void openActivity(String processId, String activityId, String userId, String author)
			throws UserIsNotAssignedToActivityException, ActivityAlreadyCompletedException, ActivityIsSuspendedException {
		open(processId, activityId, userId);
	}

	/**
	 * A delegated user opens the activity in the name of the user it is assigned to.
	 */
	@Override
	public void openActivity(String processId, String activityId, String userId, String delegatedUser, String token) throws Exception {
		// A delegation may be stored under the activity's own id or under its definition id. The
		// query counts rows matching either for this owner and delegate pair, and zero means no
		// delegation.
		WfActivity activity = wfActivity(processId, activityId);
		// The null test comes first in the ||, so activity.getDefinition() in the parameters is
		// never reached for a missing activity.
		if (activity == null || sessionFactory.getCurrentSession()
				.createQuery("select count(*) from DelegatedActivity where userId = :user and delegatedUser = :delegated and activityId in (:activity, :definition)", Long.class)
				.setParameter("user", userId).setParameter("delegated", delegatedUser).setParameter("activity", activityId)
				.setParameter("definition", activity.getDefinition().getId()).uniqueResult() == 0L) {
			throw new UserIsNotAssignedToActivityException(activityId);
		}
		// The activity is opened as the owner userId, so the owner's assignment is accepted, not
		// one for delegatedUser; the token is not read.
		open(processId, activityId, userId);
	}

	@Override
	public void setActivityContext(String processId, String activityId, Map<String, Object> context) {
		// A missing activity gives null here. The NullPointerException from set_result is caught
		// below and also comes out as IllegalStateException.
		WfActivity activity = wfActivity(processId, activityId);
		try {
			activity.set_result(context);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Map<String, Object> getActivityContext(String processId, String activityId) {
		WfActivity activity = wfActivity(processId, activityId);
		// The result is a new HashMap copy, so the caller's changes do not write back into the
		// engine's context.
		return activity == null ? null : new HashMap<>(activity.process_context());
	}

	@Override
	public Activity getActivity(String processId, String activityId, String... variables) {
		WfActivity activity = wfActivity(processId, activityId);
		return activity == null ? null : toActivity(activity);
	}

	@Override
	@Transactional(readOnly = true)
	public DelegatedActivity getActivityDelegation(String user, String activityDefinitionId) {
		// This takes the first row of an unordered query, so with several matches the database
		// decides which one is returned; it is null when none match.
		return getActivityDelegations(user, activityDefinitionId).stream().findFirst().orElse(null);
	}

	@Override
	@Transactional(readOnly = true)
	public List<DelegatedActivity> getActivityDelegations(String user, String activityDefinitionId) {
		// activityId is compared only with the argument as given, while the delegated openActivity
		// also accepts an activity's own id.
		return sessionFactory.getCurrentSession()
				.createQuery("from DelegatedActivity where userId = :user and activityId = :activity", DelegatedActivity.class)
				.setParameter("user", user).setParameter("activity", activityDefinitionId).list();
	}

	@Override
	@Transactional(readOnly = true)
	public List<DelegatedActivity> getActivityDelegations(String user) {
		return sessionFactory.getCurrentSession().createQuery("from DelegatedActivity where userId = :user", DelegatedActivity.class)
				.setParameter("user", user).list();
	}

	@Override
	@Transactional
	public void addActivityDelegation(DelegatedActivity activityDelegation) {
		// saveOrUpdate inserts a delegation without an id and updates one that has an id.
		sessionFactory.getCurrentSession().saveOrUpdate(activityDelegation);
	}

	@Override
	@Transactional
	public void deleteActivityDelegation(DelegatedActivity activityDelegation) {
		// merge returns the instance managed by the current session, and that managed instance is
		// the one deleted.
		sessionFactory.getCurrentSession().delete(sessionFactory.getCurrentSession().merge(activityDelegation));
	}

	/**
	 * Finishes the activity in the user's name: the user must be assigned to it unless ownership
	 * is ignored; the context given is written first.
	 */
	@Override
	public void acceptActivity(AcceptationDefinition acceptation) {
		WfActivity activity = wfActivity(acceptation.getProcessId(), acceptation.getActivityId());
		// A missing activity and a closed one give the same exception.
		if (activity == null || !isOpen(activity)) {
			throw new IllegalStateException("Activity is not open: " + acceptation.getActivityId());
		}
		// With ignoreOwnerShip set, any user name can complete the activity.
		if (!acceptation.isIgnoreOwnerShip() && !isAssigned(activity, acceptation.getUserName())) {
			throw new IllegalStateException("User " + acceptation.getUserName() + " is not assigned to " + acceptation.getActivityId());
		}
		// The user becomes the resource even when ownership is ignored. The finished lists match
		// on this resource username, so the activity is attributed to this user.
		activity.setResourceUsername(acceptation.getUserName());
		try {
			// A null context map skips set_result, so no variables are written before completion.
			if (acceptation.getContextMap() != null) {
				activity.set_result(acceptation.getContextMap());
			}
			// Completion comes after set_result, so the variables are in place when the engine
			// completes the activity.
			activity.complete();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The users assigned to the open activities of the definition in the process (an activity id
	 * names one activity).
	 */
	@Override
	public List<String> getAssignments(String processId, String activityDefId) {
		// An unknown process gives an empty list rather than null.
		WfProcess process = engine().getProcess(processId);
		if (process == null) {
			return new ArrayList<>();
		}
		// activityDefId may be an activity key or a definition id. distinct removes repeats, so
		// two open instances assigned to the same user give that user once.
		return process.getActivities().stream()
				.filter(a -> isOpen(a) && (a.key().equals(activityDefId) || a.getDefinition().getId().equals(activityDefId)))
				.flatMap(a -> a.getAssignments().stream()).map(a -> a.assignee().resource_key()).distinct().collect(Collectors.toList());
	}

	@Override
	public String getActivityName(String processDefinitionId, String activityDefinitionId) {
		// Scans all processes and their activities, whatever their state, and returns the first
		// matching activity's name, or null when no instance of the pair exists.
		return engine().getProcesses().stream().filter(p -> p.getDefinition().getId().equals(processDefinitionId))
				.flatMap(p -> p.getActivities().stream()).filter(a -> a.getDefinition().getId().equals(activityDefinitionId))
				.map(WfActivity::name).findFirst().orElse(null);
	}

	@Override
	public void changeState(String processId, String activityDefinitionId, ActivityState state) {
		// False covers three cases: an unknown process, no matching open activity, or an engine
		// refusal.
		if (!changeStateIfPossible(processId, activityDefinitionId, state)) {
			throw new IllegalStateException("Cannot change the state of " + activityDefinitionId + " to " + state);
		}
	}

	/**
	 * Changes the state of the activity (by its id, or the open ones of a definition).
	 */
	@Override
	public boolean changeStateIfPossible(String processId, String activityDefinitionId, ActivityState state) {
		WfProcess process = engine().getProcess(processId);
		if (process == null) {
			return false;
		}
		boolean changed = false;
		// The loop works on a copy of the list, so it does not depend on the engine's activity
		// list staying unchanged while states change.
		for (WfActivity activity : new ArrayList<>(process.getActivities())) {
			// Because the definition id is matched too, a definition id changes each open instance
			// of that definition until one is refused.
			if (isOpen(activity) && (activity.key().equals(activityDefinitionId) || activity.getDefinition().getId().equals(activityDefinitionId))) {
				try {
					activity.change_state(state.getStateText());
					changed = true;
				} catch (BaseException e) {
					// The first refusal returns false at once; activities changed earlier in the
					// loop keep their new state.
					return false;
				}
			}
		}
		// This is false when no open activity matched.
		return changed;
	}

	@Override
	public void abort(String processId, String activityDefinitionId) {
		// Goes through changeState, so aborting when nothing open matches throws
		// IllegalStateException.
		changeState(processId, activityDefinitionId, ActivityState.ABORTED);
	}

	@Override
	public void deleteActivities(List<Activity> activities) {
		// Activities the engine cannot find are skipped. Found ones are removed from the list
		// their process's getActivities returns.
		for (Activity activity : activities) {
			WfActivity wf = wfActivity(activity.getProcessId(), activity.getActivityId());
			if (wf != null) {
				wf.container().getActivities().remove(wf);
			}
		}
	}

	@Override
	public void suspendActivity(String activityId, String processId) throws ActivityAlreadyCompletedException {
		// Note the argument order: activity first, process second, the reverse of most methods
		// here. This form never forces.
		suspendActivity(activityId, processId, false);
	}

	/**
	 * A running activity is suspended only when forced.
	 */
	@Override
	public void suspendActivity(String activityId, String processId, boolean force) throws ActivityAlreadyCompletedException {
		WfActivity activity = wfActivity(processId, activityId);
		// A missing activity is reported as already completed.
		if (activity == null || !isOpen(activity)) {
			throw new ActivityAlreadyCompletedException(activityId);
		}
		// Without force, a running activity is left as it is and no exception is raised; any other
		// open state is changed to suspended.
		if (force || !ActivityState.RUNNING.getStateText().equals(activity.state())) {
			changeState(processId, activityId, ActivityState.SUSPENDED);
		}
	}

	@Override
	public void resumeActivity(String activityId, String processId) throws ActivityIsNotSuspendedException {
		resumeActivity(activityId, processId, false);
	}

	/**
	 * Forcing resumes an activity that is not suspended too, without an error.
	 */
	@Override
	public void resumeActivity(String activityId, String processId, boolean force) throws ActivityIsNotSuspendedException {
		WfActivity activity = wfActivity(processId, activityId);
		// A missing activity counts as not suspended.
		if (activity == null || !ActivityState.SUSPENDED.getStateText().equals(activity.state())) {
			if (force) {
				// With force, a missing or unsuspended activity is left untouched and no exception
				// is raised.
				return;
			}
			throw new ActivityIsNotSuspendedException(activityId);
		}
		// Resuming always sets the running state, whatever state came before the suspension.
		changeState(processId, activityId, ActivityState.RUNNING);
	}

	@Override
	public List<Activity> getOpenActivitiesForProcess(String processId) {
		// An unknown process gives an empty list, not null.
		WfProcess process = engine().getProcess(processId);
		if (process == null) {
			return new ArrayList<>();
		}
		return process.getActivities().stream().filter(ActivityServiceImpl::isOpen).map(ActivityServiceImpl::toActivity).collect(Collectors.toList());
	}

	// ---- the user's lists: the engine's activities of one category, filtered, sorted and paged

	Stream<WfActivity> activities() {
		// Each process's activity list is copied before streaming. Every list, count and
		// definition-id query below scans this whole set in memory.
		return engine().getProcesses().stream().flatMap(p -> new ArrayList<>(p.getActivities()).stream());
	}

	static String definitionId(WfActivity activity) {
		// This is the definition of the containing process, not of the activity, and it is what
		// processDefIds filters compare against.
		return activity.container().getDefinition().getId();
	}

	boolean exceeded(WfActivity activity) {
		try {
			// Exceeded means some deadline's time limit lies before the current time in
			// milliseconds. No deadlines gives false, and so does an engine error.
			return Stream.of(Shark.getInstance().getAdminInterface().getDeadlineAdministration().getDeadlineInfo(activity.container().key(), activity.key()))
					.anyMatch(d -> d.timeLimit < System.currentTimeMillis());
		} catch (BaseException e) {
			return false;
		}
	}

	boolean accepted(WfActivity activity, String user) {
		// Only the user's own accepted assignment counts; another assignee having accepted does
		// not.
		return activity.getAssignments().stream().anyMatch(a -> a.assignee().resource_key().equals(user) && a.get_accepted_status(null));
	}

	/** Open activities of users who delegated their definition to the user. */
	Predicate<WfActivity> inSubstitution(String user) {
		// The delegations are read once, when the predicate is built, not once per activity. Rows
		// with inactive null count as active, and rows without an activityId are left out.
		Map<String, List<String>> owners = sessionFactory.getCurrentSession()
				.createQuery("select activityId, userId from DelegatedActivity where delegatedUser = :user and activityId is not null and (inactive is null or inactive = false)", Object[].class)
				.setParameter("user", user).list().stream()
				.collect(Collectors.groupingBy(row -> (String) row[0], Collectors.mapping(row -> (String) row[1], Collectors.toList())));
		// Rows are grouped by stored activityId and looked up by the activity's definition id. So
		// delegations (defA, ownerA) and (defA, ownerB) give defA -> [ownerA, ownerB], and an open
		// defA activity assigned to ownerB matches.
		return activity -> owners.getOrDefault(activity.getDefinition().getId(), List.of()).stream().anyMatch(owner -> isAssigned(activity, owner));
	}

	Predicate<WfActivity> open(String user, OpenUserActivityState category) {
		Predicate<WfActivity> open = ActivityServiceImpl::isOpen;
		// Substitution skips the assignment check on the user, because those activities are
		// assigned to the delegating owners.
		if (category == OpenUserActivityState.IN_SUBSTITUTION) {
			return open.and(inSubstitution(user));
		}
		// Every other category needs the user among the assignees.
		open = open.and(a -> isAssigned(a, user));
		switch (category) {
		case NEW:
			// NEW means the user's assignment is not yet accepted, whatever the activity's engine
			// state.
			return open.and(a -> !accepted(a, user));
		case RUNNING:
			return open.and(a -> ActivityState.RUNNING.getStateText().equals(a.state()));
		case WAITING_TO_START:
			return open.and(a -> ActivityState.NOT_STARTED.getStateText().equals(a.state()));
		case EXCEEDED_DEADLINE:
			return open.and(this::exceeded);
		default:
			// OPEN and any category not listed above keep only the open and assigned tests.
			return open;
		}
	}

	/**
	 * Activities the user finished: successful when completed in a closed process, processing when
	 * their process still runs, failed when terminated or aborted.
	 */
	static Predicate<WfActivity> finished(String user, ActivityStatusType status) {
		// Attribution is by resource username, which acceptActivity sets; assignments are not
		// consulted. A null status keeps all of the user's closed activities.
		Predicate<WfActivity> mine = a -> !isOpen(a) && user.equals(a.getResourceUsername());
		return status == null ? mine : mine.and(a -> status == statusOf(a));
	}

	static ActivityStatusType statusOf(WfActivity activity) {
		// Only completed is tested here, so any other state yields FAILED. Callers apply this only
		// to closed activities.
		if (!ActivityState.COMPLETED.getStateText().equals(activity.state())) {
			return ActivityStatusType.FAILED;
		}
		// A completed activity counts as PROCESSING while its process state still begins with
		// "open".
		return activity.container().state().startsWith("open") ? ActivityStatusType.PROCESSING : ActivityStatusType.SUCCESSFUL;
	}

	Stream<WfActivity> select(Predicate<WfActivity> filter, List<String> processDefIds) {
		// A null or empty processDefIds applies no filter; otherwise the activity's process
		// definition id must be in the list.
		return activities().filter(filter).filter(a -> processDefIds == null || processDefIds.isEmpty() || processDefIds.contains(definitionId(a)));
	}

	List<String> definitionIds(Predicate<WfActivity> filter) {
		// distinct keeps the first-seen order of the stream.
		return select(filter, null).map(ActivityServiceImpl::definitionId).distinct().collect(Collectors.toList());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static <T> CountedResult<T> page(List<T> rows, Integer start, Integer limit, String sorting, SortDirection direction) {
		if (sorting != null && !sorting.isEmpty()) {
			Comparator<T> comparator = Comparator.comparing(row -> (Comparable) new BeanWrapperImpl(row).getPropertyValue(sorting),
					Comparator.nullsFirst(Comparator.naturalOrder()));
			rows.sort(direction == SortDirection.DESC ? comparator.reversed() : comparator);
		}
		// start is clamped to the list size and the end to what remains. For example, 25 rows with
		// start 20 and limit 10 give rows 20 to 24 with total 25. A null start means 0, and a null
		// limit means to the end.
		int from = Math.min(start == null ? 0 : start, rows.size());
		int to = limit == null ? rows.size() : Math.min(from + limit, rows.size());
		// The total is the row count before paging, and the page is copied out of the sorted list.
		return new CountedResult<>(rows.size(), new ArrayList<>(rows.subList(from, to)));
	}

	/**
	 * newActivity uses the same acceptance test as the NEW category. deadlineExceeded asks the
	 * engine once per row, and each assignee carries only its resource key and an empty list.
	 */
	UserActivity userActivity(WfActivity a, String user) {
		WfProcess process = a.container();
		return UserActivity.builder().processId(process.key()).processName(process.name()).processDefinitionId(definitionId(a))
				.activityId(a.key()).activityDefinitionId(a.getDefinition().getId()).activityName(a.name())
				.activityStart(new Date(a.getCreatedTime())).activityState(ActivityState.getState(a.state()))
				.deadlineExceeded(exceeded(a)).newActivity(!accepted(a, user))
				.assignees(a.getAssignments().stream().map(WfAssignment::assignee)
						.map(r -> new UserActivityAssignee(r.resource_key(), new ArrayList<>())).collect(Collectors.toList()))
				.build();
	}

	/**
	 * activityDate is taken straight from the finish time, without toActivity's fallback to the
	 * created time.
	 */
	static FinishedUserActivity finishedActivity(WfActivity a) {
		WfProcess process = a.container();
		return FinishedUserActivity.builder().processId(process.key()).processName(process.name()).processDefinitionId(definitionId(a))
				.activityId(a.key()).activityDefinitionId(a.getDefinition().getId()).activityName(a.name())
				.activityStatus(statusOf(a)).activityDate(new Date(a.getFinishTime())).build();
	}

	/**
	 * Builds the category predicate, selects, turns each match into a row, and then sorts and
	 * pages in memory.
	 */
	protected CountedResult<UserActivity> open(String user, OpenUserActivityState category, List<String> processDefIds, Integer start,
			Integer limit, String sortings, SortDirection direction) {
		return page(select(open(user, category), processDefIds).map(a -> userActivity(a, user)).collect(Collectors.toList()), start, limit,
				sortings, direction);
	}

	/**
	 * The same path as the open lists, with the finished predicate and FinishedUserActivity rows.
	 */
	protected CountedResult<FinishedUserActivity> finished(String user, ActivityStatusType status, List<String> processDefIds, Integer start,
			Integer limit, String sortings, SortDirection direction) {
		return page(select(finished(user, status), processDefIds).map(ActivityServiceImpl::finishedActivity).collect(Collectors.toList()),
				start, limit, sortings, direction);
	}

	@Override
	public CountedResult<UserActivity> getOpenActivitiesAssignedToUser(String user, List<String> processDefIds, Integer start, Integer limit,
			String sortings, SortDirection direction) {
		// OPEN means open and assigned to the user, with no further state filter.
		return open(user, OpenUserActivityState.OPEN, processDefIds, start, limit, sortings, direction);
	}

	@Override
	public CountedResult<UserActivity> getNewActivitiesAssignedToUser(String user, List<String> processDefIds, Integer start, Integer limit,
			String sortings, SortDirection direction) {
		return open(user, OpenUserActivityState.NEW, processDefIds, start, limit, sortings, direction);
	}

	@Override
	public CountedResult<UserActivity> getRunningActivitiesAssignedToUser(String user, List<String> processDefIds, Integer start, Integer limit,
			String sortings, SortDirection direction) {
		return open(user, OpenUserActivityState.RUNNING, processDefIds, start, limit, sortings, direction);
	}

	@Override
	public CountedResult<UserActivity> getWaitingToStartActivitiesAssignedToUser(String user, List<String> processDefIds, Integer start,
			Integer limit, String sortings, SortDirection direction) {
		return open(user, OpenUserActivityState.WAITING_TO_START, processDefIds, start, limit, sortings, direction);
	}

	@Override
	public CountedResult<UserActivity> getActivitiesInSubstitutionAssignedToUser(String user, List<String> processDefIds, Integer start,
			Integer limit, String sortings, SortDirection direction) {
		// Building this predicate runs the DelegatedActivity query, so it needs the current
		// session the transaction provides.
		return open(user, OpenUserActivityState.IN_SUBSTITUTION, processDefIds, start, limit, sortings, direction);
	}

	@Override
	public CountedResult<UserActivity> getOpenActivitiesWithExceededDeadlineAssignedToUser(String user, List<String> processDefIds,
			Integer start, Integer limit, String sortings, SortDirection direction) {
		return open(user, OpenUserActivityState.EXCEEDED_DEADLINE, processDefIds, start, limit, sortings, direction);
	}

	@Override
	public CountedResult<FinishedUserActivity> getAllFinishedActivitiesForUser(String user, List<String> processDefIds, Integer start,
			Integer limit, String sortings, SortDirection direction) {
		// A null status lists every finished activity of the user, whatever its status.
		return finished(user, null, processDefIds, start, limit, sortings, direction);
	}

	@Override
	public CountedResult<FinishedUserActivity> getFailedFinishedActivitiesForUser(String user, List<String> processDefIds, Integer start,
			Integer limit, String sortings, SortDirection direction) {
		return finished(user, ActivityStatusType.FAILED, processDefIds, start, limit, sortings, direction);
	}

	@Override
	public CountedResult<FinishedUserActivity> getSuccessfulFinishedActivitiesForUser(String user, List<String> processDefIds, Integer start,
			Integer limit, String sortings, SortDirection direction) {
		return finished(user, ActivityStatusType.SUCCESSFUL, processDefIds, start, limit, sortings, direction);
	}

	@Override
	public CountedResult<FinishedUserActivity> getProcessingFinishedActivitiesForUser(String user, List<String> processDefIds, Integer start,
			Integer limit, String sortings, SortDirection direction) {
		return finished(user, ActivityStatusType.PROCESSING, processDefIds, start, limit, sortings, direction);
	}

	@Override
	public List<String> getProcessDefIdsForOpenActivitiesAssignedToUser(String user) {
		// The predicates are the same as in the lists, reduced to distinct process definition ids
		// with no process filter.
		return definitionIds(open(user, OpenUserActivityState.OPEN));
	}

	@Override
	public List<String> getProcessDefIdsForNewActivitiesAssignedToUser(String user) {
		return definitionIds(open(user, OpenUserActivityState.NEW));
	}

	@Override
	public List<String> getProcessDefIdsForRunningActivitiesAssignedToUser(String user) {
		return definitionIds(open(user, OpenUserActivityState.RUNNING));
	}

	@Override
	public List<String> getProcessDefIdsForWaitingToStartActivitiesAssignedToUser(String user) {
		return definitionIds(open(user, OpenUserActivityState.WAITING_TO_START));
	}

	@Override
	@Transactional(readOnly = true)
	public List<String> getProcessDefIdsForActivitiesInSubstitutionAssignedToUser(String user) {
		// readOnly is set because the substitution predicate reads DelegatedActivity rows through
		// the session.
		return definitionIds(open(user, OpenUserActivityState.IN_SUBSTITUTION));
	}

	@Override
	public List<String> getProcessDefIdsForActivitiesWithExceededDeadlineAssignedToUser(String user) {
		return definitionIds(open(user, OpenUserActivityState.EXCEEDED_DEADLINE));
	}

	@Override
	public List<String> getProcessDefIdsForAllFinishedActivities(String activityUser) {
		// All of the user's closed activities feed the id list, whatever their status.
		return definitionIds(finished(activityUser, null));
	}

	@Override
	public List<String> getProcessDefIdsForFailedFinishedActivities(String activityUser) {
		return definitionIds(finished(activityUser, ActivityStatusType.FAILED));
	}

	@Override
	public List<String> getProcessDefIdsForSuccessfulFinishedActivities(String activityUser) {
		return definitionIds(finished(activityUser, ActivityStatusType.SUCCESSFUL));
	}

	@Override
	public List<String> getProcessDefIdsForProcessingFinishedActivities(String activityUser) {
		return definitionIds(finished(activityUser, ActivityStatusType.PROCESSING));
	}

	private long count(Predicate<WfActivity> filter, List<String> processDefIds) {
		// Counts matches without building rows or paging; the EXCEEDED_DEADLINE predicate still
		// asks the engine for each activity.
		return select(filter, processDefIds).count();
	}

	@Override
	public long countOpenActivitiesAssignedToUser(String user, List<String> processDefIds) {
		// This count uses the same predicate as getOpenActivitiesAssignedToUser, so it equals that
		// list's total.
		return count(open(user, OpenUserActivityState.OPEN), processDefIds);
	}

	@Override
	public long countNewActivitiesAssignedToUser(String user, List<String> processDefIds) {
		return count(open(user, OpenUserActivityState.NEW), processDefIds);
	}

	@Override
	public long countRunningActivitiesAssignedToUser(String user, List<String> processDefIds) {
		return count(open(user, OpenUserActivityState.RUNNING), processDefIds);
	}

	@Override
	public long countWaitingToStartActivitiesAssignedToUser(String user, List<String> processDefIds) {
		return count(open(user, OpenUserActivityState.WAITING_TO_START), processDefIds);
	}

	@Override
	@Transactional(readOnly = true)
	public long countActivitiesInSubstitutionAssignedToUser(String user, List<String> processDefIds) {
		// The substitution query runs here too, hence the readOnly transaction.
		return count(open(user, OpenUserActivityState.IN_SUBSTITUTION), processDefIds);
	}

	@Override
	public long countOpenActivitiesWithExceededDeadlineAssignedToUser(String user, List<String> processDefIds) {
		return count(open(user, OpenUserActivityState.EXCEEDED_DEADLINE), processDefIds);
	}

	@Override
	public long countAllFinishedActivitiesForUser(String activityUser, List<String> processDefIds) {
		// A null status counts all finished activities of the user.
		return count(finished(activityUser, null), processDefIds);
	}

	@Override
	public long countFailedFinishedActivitiesForUser(String activityUser, List<String> processDefIds) {
		return count(finished(activityUser, ActivityStatusType.FAILED), processDefIds);
	}

	@Override
	public long countSuccessfulFinishedActivitiesForUser(String activityUser, List<String> processDefIds) {
		return count(finished(activityUser, ActivityStatusType.SUCCESSFUL), processDefIds);
	}

	@Override
	public long countProcessingFinishedActivitiesForUser(String activityUser, List<String> processDefIds) {
		return count(finished(activityUser, ActivityStatusType.PROCESSING), processDefIds);
	}
}
