/*
 * Declares the workflow operations on activities: opening one for a user, reading and overwriting
 * its context and variables, managing delegations, changing, suspending, resuming and aborting
 * state, and listing a user's activities. The listings come in families that share a filter. Each
 * open group (all, new, running, waiting to start, in substitution, exceeded deadline) and each
 * finished group (all, failed, successful, processing) has three methods: a paged query, a query
 * for the process definition ids present, and a count.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.workflow.activity.exception.ActivityAlreadyCompletedException;
import com.valdador.pwfl.workflow.activity.exception.ActivityIsNotSuspendedException;
import com.valdador.pwfl.workflow.activity.exception.ActivityIsSuspendedException;
import com.valdador.pwfl.workflow.activity.exception.UserIsNotAssignedToActivityException;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;

import java.util.List;
import java.util.Map;

public interface ActivityService {

	/**
	 * Powoduje otwarcie aktywności
	 * 
	 * 
	 * @throws UserIsNotAssignedToActivityException - jesli aktywnosc nie widnieje
	 *                                              na liście danego uzytkownika
	 */
	void openActivity(String processId, String activityId, String user)
			throws UserIsNotAssignedToActivityException, ActivityAlreadyCompletedException, ActivityIsSuspendedException;

	/**
	 * Deprecated overload that adds an author argument and declares the same three exceptions as
	 * the three-argument form.
	 */
	@Deprecated(since = "4.2")
	void openActivity(String processId, String activityId, String userId, String author)
			throws UserIsNotAssignedToActivityException, ActivityAlreadyCompletedException, ActivityIsSuspendedException;

	/**
	 * Deprecated overload taking a delegated user and a token; it declares plain Exception, so
	 * callers must catch broadly rather than the three specific exceptions.
	 */
	@Deprecated(since = "4.2")
	void openActivity(String processId, String activityId, String userId, String delegatedUser, String token) throws Exception;
	
	/**
	 * Nadpisuje dotychczasowy kontekst aktywności mapą context
	 */
	void setActivityContext(String processId, String activityId, Map<String, Object> context);

	/**
	 * Returns the map that setActivityContext replaces wholesale, so changing one entry means
	 * reading the map here, editing it and writing the whole map back.
	 */
	Map<String, Object> getActivityContext(String processId, String activityId);

	/**
	 * The variables argument is varargs, so a call may list zero or more of them.
	 */
	Activity getActivity(String processId, String activityId, String... variables);
	
	/**
	 * Returns a single DelegatedActivity for the user and definition pair, whereas the overload
	 * below returns a List for the same two arguments.
	 */
	DelegatedActivity getActivityDelegation(String user, String activityDefinitionId);
	
	List<DelegatedActivity> getActivityDelegations(String user, String activityDefinitionId);
	
	List<DelegatedActivity> getActivityDelegations(String user);

	/**
	 * DelegatedActivity equality ignores id and compares userId, delegatedUser, activityId and
	 * transferType, which matters wherever these objects are compared or kept in sets.
	 */
	void addActivityDelegation(DelegatedActivity activityDelegation);

	void deleteActivityDelegation(DelegatedActivity activityDelegation);

	void acceptActivity(AcceptationDefinition acceptationLogin);

	List<String> getAssignments(String processId, String activityDefId);
	
	String getActivityName(String processDefinitionId, String activityDefinitionId);

	/**
	 * Of the ActivityState constants, only the six engine-mapped ones have a text form in
	 * getSharkState; PROCESSING has none.
	 */
	void changeState(String processId, String activityDefinitionId, ActivityState state);

	boolean changeStateIfPossible(String processId, String activityDefinitionId, ActivityState state);

	void abort(String processId, String activityDefinitionId);
	
	void deleteActivities(List<Activity> activities);

	/**
	 * The argument order here is activityId then processId, the reverse of openActivity and
	 * getActivity; both are String, so swapping them still compiles.
	 */
	void suspendActivity(String activityId, String processId) throws ActivityAlreadyCompletedException;
	
	/**
	 * The force flag is the only difference from the two-argument form, and both declare
	 * ActivityAlreadyCompletedException.
	 */
	void suspendActivity(String activityId, String processId, boolean force) throws ActivityAlreadyCompletedException;
	
	/**
	 * Uses the same activityId-first order as suspendActivity.
	 */
	void resumeActivity(String activityId, String processId) throws ActivityIsNotSuspendedException;
	
	void resumeActivity(String activityId, String processId, boolean force) throws ActivityIsNotSuspendedException;
	
	List<Activity> getOpenActivitiesForProcess(String processId);

	/**
	 * This is a paged query: start and limit are boxed Integers, sortings is a single String, and
	 * processDefIds narrows the result to those process definitions.
	 */
	CountedResult<UserActivity> getOpenActivitiesAssignedToUser(String user, List<String> processDefIds, Integer start, Integer limit,
			String sortings, SortDirection direction);

	CountedResult<UserActivity> getNewActivitiesAssignedToUser(String user, List<String> processDefIds, Integer start, Integer limit,
			String sortings, SortDirection direction);

	CountedResult<UserActivity> getRunningActivitiesAssignedToUser(String user, List<String> processDefIds, Integer start, Integer limit,
			String sortings, SortDirection direction);

	CountedResult<UserActivity> getWaitingToStartActivitiesAssignedToUser(String user, List<String> processDefIds, Integer start, Integer limit,
			String sortings, SortDirection direction);

	CountedResult<UserActivity> getActivitiesInSubstitutionAssignedToUser(String user, List<String> processDefIds, Integer start,
			Integer limit, String sortings, SortDirection direction);

	CountedResult<UserActivity> getOpenActivitiesWithExceededDeadlineAssignedToUser(String user, List<String> processDefIds,
			Integer start, Integer limit, String sortings, SortDirection direction);

	/**
	 * Finished listings return FinishedUserActivity, whose status is an ActivityStatusType built
	 * from a code of -1, 0 or 1.
	 */
	CountedResult<FinishedUserActivity> getAllFinishedActivitiesForUser(String user, List<String> processDefIds, Integer start,
			Integer limit, String sortings, SortDirection direction);

	CountedResult<FinishedUserActivity> getFailedFinishedActivitiesForUser(String user, List<String> processDefIds, Integer start,
			Integer limit, String sortings, SortDirection direction);

	CountedResult<FinishedUserActivity> getSuccessfulFinishedActivitiesForUser(String user, List<String> processDefIds, Integer start,
			Integer limit, String sortings, SortDirection direction);

	CountedResult<FinishedUserActivity> getProcessingFinishedActivitiesForUser(String user, List<String> processDefIds, Integer start,
		Integer limit, String sortings, SortDirection direction);

	/**
	 * Each getProcessDefIds method takes only the user, with no definition-id filter, paging or
	 * sorting, unlike the paged and count methods of the same group.
	 */
	List<String> getProcessDefIdsForOpenActivitiesAssignedToUser(String user);

	List<String> getProcessDefIdsForNewActivitiesAssignedToUser(String user);

	List<String> getProcessDefIdsForRunningActivitiesAssignedToUser(String user);

	List<String> getProcessDefIdsForWaitingToStartActivitiesAssignedToUser(String user);

	List<String> getProcessDefIdsForActivitiesInSubstitutionAssignedToUser(String user);

	List<String> getProcessDefIdsForActivitiesWithExceededDeadlineAssignedToUser(String user);

	List<String> getProcessDefIdsForAllFinishedActivities(String activityUser);

	List<String> getProcessDefIdsForFailedFinishedActivities(String activityUser);

	List<String> getProcessDefIdsForSuccessfulFinishedActivities(String activityUser);

	List<String> getProcessDefIdsForProcessingFinishedActivities(String activityUser);

	/**
	 * Count methods take the same user and processDefIds filter as the paged queries, but no
	 * paging or sorting, and return a primitive long.
	 */
	long countOpenActivitiesAssignedToUser(String user, List<String> processDefIds);

	long countNewActivitiesAssignedToUser(String user, List<String> processDefIds);

	long countRunningActivitiesAssignedToUser(String user, List<String> processDefIds);

	long countWaitingToStartActivitiesAssignedToUser(String user, List<String> processDefIds);

	long countActivitiesInSubstitutionAssignedToUser(String user, List<String> processDefIds);

	long countOpenActivitiesWithExceededDeadlineAssignedToUser(String user, List<String> processDefIds);

	long countAllFinishedActivitiesForUser(String activityUser, List<String> processDefIds);

	long countFailedFinishedActivitiesForUser(String activityUser, List<String> processDefIds);

	long countSuccessfulFinishedActivitiesForUser(String activityUser, List<String> processDefIds);

	long countProcessingFinishedActivitiesForUser(String activityUser, List<String> processDefIds);
}
