/*
 * Declares operations on activity redirections on top of the generic finder for
 * ActivityRedirection with Long keys. Lookups go by user name, by process and activity definition
 * ids, by target user or by group, alongside create, update and delete.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.support.BaseFinder;

import java.util.List;
import java.util.Set;

public interface ActivityRedirectionService extends BaseFinder<ActivityRedirection, Long>{
	Set<String> getRedirectionsSet(String username, String processDefinitionId, String activityDefinitionId);
	/**
	 * Overloaded with the one-argument form below, which returns a List of ActivityRedirection
	 * rather than a Set of User.
	 */
	Set<User> getRedirections(String username, String processDefinitionId, String activityDefinitionId);
	List<ActivityRedirection> getRedirections(String username);
	void deleteActivityRedirection(ActivityRedirection activityRedirection);
	/**
	 * The Long result matches the key type given to BaseFinder.
	 */
	Long createActivityRedirection(ActivityRedirection activityRedirection);
	void updateActivityRedirection(ActivityRedirection activityRedirection);
	void updateActivityRedirections(List<ActivityRedirection> activityRedirections, String username);
	void deleteRedirectionsForUser(String username);
	List<ActivityRedirection> getRedirectionsTo(String username);
	List<ActivityRedirection> getUserRedirectionsToActivity(String username, String processDefinitionId, String activityDefinitionId);
	List<ActivityRedirection> getRedirectionsToGroup(String groupName);
    
}
