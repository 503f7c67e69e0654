/*
 * Builds the plan for deactivating one user. It loads the user through the Spring context and
 * rejects a missing user, "admin" or a name listed in the EMPTY_TASK_USER_NAME parameter. It then
 * builds a process → participant → activity tree, where each activity records whether the user has
 * assignments there. It also fills a list of default users from that parameter. A create method
 * must run first, because setUsers and setGroups walk the processes tree it stores.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.ActivityType;
import com.valdador.pwfl.workflow.assignment.AssignmentService;
import com.valdador.pwfl.workflow.assignment.WfParticipant;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.ProcessType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Getter
@Setter
@RequiredArgsConstructor(access=AccessLevel.PRIVATE)
@Slf4j
public class Deactivation {

	/**
	 * Set only after validateUser passes, and setDefaultUsers reads its user name, so create must
	 * set it before calling setDefaultUsers.
	 */
	private User user;
	private User substitutionUser;
	private User viewUser;
	private User reportUser;
	private User notificationUser;
	private User otherAcitivitiesUser;
	private User favouriteSetsUser;
	private boolean skipSubstitutions = false;
	private boolean skipNotifications = false;
	private boolean performConcurrently = false;
	/**
	 * Kept as a Boolean, but the explicit getter and setter below turn null into false.
	 */
	private Boolean runInBackground;
	private Map<String, User> extraTransfers = new HashMap<>();
	/**
	 * Null until a create method sets it; setUsers and setGroups iterate it without a null check.
	 */
	private List<DeactivationProcess> processes;
	private List<User> defaultUsers = new ArrayList<>();
	
	/**
	 * Resolves each process type's participants, then each participant's activities through the
	 * role-activity map, with one assignment-count query per activity.
	 */
	public static Deactivation create(String userName){
		Deactivation deactivation = new Deactivation();
		UserService us = SpringContext.getBean(UserService.class);
		User user = us.getUser(userName);
		// Throws IllegalArgumentException before any process lookup, so an unknown or excluded
		// user fails at once.
		validateUser(user);
		deactivation.setUser(user);
		
		ProcessService ps = SpringContext.getBean(ProcessService.class);
		List<ProcessType> procTypes = ps.getAllProcessTypes(true);
		List<DeactivationProcess> procs = new ArrayList<>();
		for(ProcessType processType : procTypes){
			DeactivationProcess dp = new DeactivationProcess(processType);
			List<WfParticipant> parts = ps.getParticipantsFromProcess(dp.getProcessDefId());
			List<DeactivationParticipant> dParts = convertToParticipants(userName, dp.getProcessDefId(), parts);
			dp.setParticipants(dParts);
			procs.add(dp);
		}
		deactivation.setProcesses(procs);
		setDefaultUsers(deactivation, us);
		return deactivation;
	}
	
	/**
	 * Uses the caller's process tree as given, with no participant or assignment lookups; only the
	 * user check and the default users are computed.
	 */
	public static Deactivation create(String userName, List<DeactivationProcess> processes) {
		Deactivation deactivation = new Deactivation();
		UserService us = SpringContext.getBean(UserService.class);
		User user = us.getUser(userName);
		validateUser(user);
		deactivation.setUser(user);
		deactivation.setProcesses(processes);
		setDefaultUsers(deactivation, us);
		return deactivation;
	}
	
	private static void validateUser(User user) throws IllegalArgumentException {
		if (user == null) {
			throw new IllegalArgumentException("User to deactivate doesn't exist.");
		}
		String userName = user.getUserName();

		if (isEmptyTaskUserNameOrAdmin(userName)){
			throw new IllegalArgumentException(userName + " is admin or is specified in EmptyTaskUserName parameter ");
		}
	}

	/**
	 * The match is exact and case-sensitive, and the split does not trim. For example, the
	 * parameter "bob;carol" gives [admin, bob, carol], so "carol" matches but "Carol" does not.
	 * With "bob; carol", only " carol" with a leading space would match. A blank parameter leaves
	 * only "admin".
	 */
	public static boolean isEmptyTaskUserNameOrAdmin(String username){
		List<String> emptyTaskUserNamesOrAdmin = new ArrayList<>();
		emptyTaskUserNamesOrAdmin.add("admin");
		String emptyTaskUserName = SystemProperties.getString(DefinedSystemParameter.EMPTY_TASK_USER_NAME);
		if (StringUtils.isNotBlank(emptyTaskUserName)) {
			emptyTaskUserNamesOrAdmin.addAll(Arrays.asList(emptyTaskUserName.split(";")));
		}

		return emptyTaskUserNamesOrAdmin.contains(username);
	}

	/**
	 * Fetches the role-activity map once per process and reuses it for every participant.
	 * getActivityTypes may throw IllegalStateException, which aborts the whole create call.
	 */
	private static List<DeactivationParticipant> convertToParticipants(String userName, String processDefId,
			List<WfParticipant> parts) {
		ProcessService ps = SpringContext.getBean(ProcessService.class);
		Map<String, List<ActivityType>> acts = ps.getRoleActivityMap(processDefId);
		List<DeactivationParticipant> dps = new ArrayList<>();
		for(WfParticipant wfParticipant : parts){
			DeactivationParticipant dp = new DeactivationParticipant(wfParticipant);
			List<ActivityType> activityTypes = getActivityTypes(wfParticipant, acts);
			List<DeactivationActivity> da = convertToActivities(userName, processDefId, activityTypes);
			dp.setActivities(da);
			dps.add(dp);
		}
		return dps;
	}

	private static List<DeactivationActivity> convertToActivities(String userName, String processDefId,
			List<ActivityType> acts) {
		List<DeactivationActivity> list = new ArrayList<>();
		for(ActivityType at : acts){
			// True when the user has one or more assignments for this process and activity
			// definition.
			boolean assing = doesUserAssignToActivity(userName, processDefId, at.getActivityDefId());
			DeactivationActivity atd = new DeactivationActivity(at, assing);
			list.add(atd);
			
		}
		return list;
	}

	private static boolean doesUserAssignToActivity(String userName, String processDefId, String activityDefId) {
		AssignmentService as = SpringContext.getBean(AssignmentService.class);
		long count = as.getAssignmentsCount(processDefId, activityDefId, userName);
		return count > 0;
	}

	/**
	 * A blank parameter falls back to "admin". For example, "admin;bob" while deactivating bob
	 * gives a list that holds only admin, if admin exists. Unknown names are logged and skipped,
	 * so the list can end up empty.
	 */
	private static void setDefaultUsers(Deactivation deactivation, UserService us) {
		String defaultUserName = "admin";

		List<User> users = new ArrayList<>();
		String emptyTaskUsersName = SystemProperties.getString(DefinedSystemParameter.EMPTY_TASK_USER_NAME);
		if (StringUtils.isBlank(emptyTaskUsersName)) {
			emptyTaskUsersName = defaultUserName;
		}
		String[] usersName = emptyTaskUsersName.split(";");
		for(String userName : usersName){
			// The user being deactivated is never added as its own default user, even when listed
			// in the parameter.
			if(!StringUtils.equals(userName, deactivation.getUser().getUserName())){
				User u = us.getUser(userName);
				if(u != null){
					users.add(u);
				}else {
					log.warn("Użytkownik '{}' podany w parametrze emptyTaskUserName nie istnieje w systemie. Pomijam.", userName);
				}
			}else{
				log.warn("Użytkownik '{}' podany w parametrze emptyTaskUserName jest użytkownikiem, którego dezaktywujemy. Pomijam.", userName);	
			}
		}
		deactivation.setDefaultUsers(users);
	}

	/**
	 * Tries an exact key first, then a case-insensitive search. For example, id "Manager" with the
	 * single key "manager" returns that list. Keys "manager" and "MANAGER" together throw
	 * IllegalStateException as ambiguous, and no match at all also throws.
	 */
	static List<ActivityType> getActivityTypes(WfParticipant wfParticipant, Map<String, List<ActivityType>> roleActivityMap) {
		List<ActivityType> activityTypes = roleActivityMap.get(wfParticipant.getId());
		if (activityTypes != null) {
			return activityTypes;
		}

		log.warn("Could not find role id [{}] in role activity map, trying to find it case insensitive", wfParticipant.getId());
		List<Map.Entry<String, List<ActivityType>>> caseInsensitiveActivityTypeVariants = roleActivityMap.entrySet().stream()
				.filter(entry -> entry.getKey().equalsIgnoreCase(wfParticipant.getId()))
				.collect(Collectors.toList());
		if (caseInsensitiveActivityTypeVariants.isEmpty()) {
			throw new IllegalStateException(String.format("Could not find role id [%s] in role activity map, even by case insensitive key", wfParticipant.getId()));
		}
		if (caseInsensitiveActivityTypeVariants.size() > 1) {
			List<String> ambiguousRoleIds = caseInsensitiveActivityTypeVariants.stream().map(Map.Entry::getKey).collect(Collectors.toList());
			throw new IllegalStateException(String.format("Ambiguous role ids %s in role activity map by case insensitive role id [%s]", ambiguousRoleIds, wfParticipant.getId()));
		}

		Map.Entry<String, List<ActivityType>> exactRoleEntry = caseInsensitiveActivityTypeVariants.get(0);
		log.warn("Found activity types in role activity map by correlation: [{} -> {}], using it instead", wfParticipant.getId(), exactRoleEntry.getKey());
		return exactRoleEntry.getValue();
	}

	/**
	 * Declaring this method stops Lombok from generating its public setter, so processes can only
	 * be replaced from inside the class.
	 */
	private void setProcesses(List<DeactivationProcess> processes) {
		this.processes = processes;
	}

	private void setDefaultUsers(List<User> defaultUsers) {
		this.defaultUsers = defaultUsers;
	}

	/**
	 * Set users to all activities of all processes
	 */
	public void setUsers(List<User> users) {
		// Every activity receives the same list argument. Each participant's activities must be
		// non-null or a NullPointerException is thrown.
		for (DeactivationProcess process : processes) {
			List<DeactivationParticipant> participants = process.getParticipants();
			for (DeactivationParticipant participant : participants) {
				List<DeactivationActivity> activities = participant.getActivities();
				for (DeactivationActivity activity : activities) {
					activity.setUsers(users);
				}
			}
		}
	}

	/**
	 * Set groups to all activities of all processes
	 */
	public void setGroups(List<UserGroup> groups) {
		for (DeactivationProcess process : processes) {
			List<DeactivationParticipant> participants = process.getParticipants();
			for (DeactivationParticipant participant : participants) {
				List<DeactivationActivity> activities = participant.getActivities();
				for (DeactivationActivity activity : activities) {
					activity.setGroups(groups);
				}
			}
		}
	}

	/**
	 * Replaces the Lombok getter so callers never see null, even before the setter has run.
	 */
	public Boolean getRunInBackground() {
		return runInBackground != null ? runInBackground : false;
	}

	public void setRunInBackground(Boolean runInBackground) {
		this.runInBackground = runInBackground != null ? runInBackground : false;
	}
	
}
