/*
 * Stores and queries activity redirections, which link a source user, a process definition id and
 * an activity definition id to target users and groups. Queries build Hibernate DetachedCriteria
 * joined through an alias on sourceUser, targetUsers or targetGroups and run them with the
 * inherited findByCriteria; writes go through the injected DAO. getRedirections expands one
 * redirection into concrete users, resolving groups through UserFinder, and getRedirectionsSet
 * reduces those to names. With class-level @Transactional, updateActivityRedirections runs its
 * deletes and creates in one transaction.
 */
package com.valdador.pwfl.workflow.activity.internal;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.support.BaseDao;
import com.valdador.pwfl.util.BaseFinderImpl;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.workflow.activity.ActivityRedirection;
import com.valdador.pwfl.workflow.activity.ActivityRedirectionDao;
import com.valdador.pwfl.workflow.activity.ActivityRedirectionService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("activityRedirectionService")
@Transactional
public class ActivityRedirectionServiceImpl extends BaseFinderImpl<ActivityRedirection, Long, ActivityRedirectionDao> implements ActivityRedirectionService {

	@Autowired
	private UserFinder uf;

	@Autowired
	public void setDao(ActivityRedirectionDao dao) {
		// Fills the dao field inherited from BaseFinderImpl, which the write methods use.
		this.dao = dao;

	}

	@Override
	public Set<User> getRedirections(String userName, String processDefId,
			String activityDefId) {
		DetachedCriteria dc = DetachedCriteria.forClass(ActivityRedirection.class);
        dc.createAlias("sourceUser", "sourceUser");
		dc.add(Restrictions.eq("sourceUser.userName", userName));
		dc.add(Restrictions.eq("processDefId", processDefId));
		dc.add(Restrictions.eq("activityDefId", activityDefId));
		List<ActivityRedirection> redirections = this.findByCriteria(dc);
		if (redirections.isEmpty()) {
			// No match yields an empty set, never null.
			return new HashSet<User>();
		}
		
		Set<User> users = new HashSet<User>();
		
		// Only the first matching redirection is used; any further records for the same user,
		// process and activity are ignored.
		Set<UserGroup> groups = redirections.get(0).getTargetGroups();
		if (groups!=null && !groups.isEmpty()) {
			// UserFinder is queried by group names rather than group entities; the group branch is
			// skipped when groups are null or empty.
			List<User> groupUsers = uf.findByGroups(this.getGroupNames(groups));
			users.addAll(groupUsers);
		}
		// Example: a group holding two users plus one direct target gives up to three users, fewer
		// when HashSet treats some as equal.
		if (redirections.get(0).getTargetUsers()!=null) {
			users.addAll(redirections.get(0).getTargetUsers());
		}
		
		return users;
	}
	
	
	private List<String> getGroupNames(Set<UserGroup> groups) {
		List<String> names = new ArrayList<String>();
		for (UserGroup ug : groups) {
			names.add(ug.getName());
		}
		return names;
	}
	
	public Set<String> getRedirectionsSet(String userName, String processDefId,
			String activityDefId) {
		Set<User> redirectedUsers = this.getRedirections(userName, processDefId, activityDefId);
		Set<String> userNames = new HashSet<String>();
		for (User u : redirectedUsers) {
			// Distinct users with the same name collapse into one entry.
			userNames.add(u.getUserName());
		}
		return userNames;
	}

	@Override
	public List<ActivityRedirection> getRedirections(String userName) {
		DetachedCriteria dc = DetachedCriteria.forClass(ActivityRedirection.class);
        dc.createAlias("sourceUser", "sourceUser");
		dc.add(Restrictions.eq("sourceUser.userName", userName));
		return this.findByCriteria(dc);
	}

	@Override
	public void deleteActivityRedirection(ActivityRedirection ar) {
		this.dao.delete(ar);
	}

	@Override
	public Long createActivityRedirection(ActivityRedirection ar) {
		// Either non-empty target collection is enough. For example, no users but one group is
		// saved, while both null or empty throws. Returns the id from dao.save.
		if ((ar.getTargetUsers()!=null && !ar.getTargetUsers().isEmpty())
				|| (ar.getTargetGroups()!=null && !ar.getTargetGroups().isEmpty())) {
			return this.dao.save(ar);
		} else {
			throw new ServiceException("Nie można utowrzyć przekierowania bez podania docelowych użytkowników");
		}
	}

	@Override
	public void updateActivityRedirection(ActivityRedirection ar) {
		this.dao.update(ar);
	}

	/**
	 * Aktualizuje przekierowania uzytkownika userName Stare przekierowanai
	 * sa usuwane a nowe tworzone
	 */
	@Override
	public void updateActivityRedirections(List<ActivityRedirection> list, String userName) {
		// All old redirections are deleted before any new ones are created. An entry in list with
		// no targets throws partway through.
		List<ActivityRedirection> old = this.getRedirections(userName);
		for(ActivityRedirection ar : old) {
			this.deleteActivityRedirection(ar);
		}
		for(ActivityRedirection ar : list) {
			this.createActivityRedirection(ar);
		}
	}


	@Override
	public void deleteRedirectionsForUser(String userName) {
		List<ActivityRedirection> old = this.getRedirections(userName);
		for(ActivityRedirection ar : old) {
			this.deleteActivityRedirection(ar);
		}
	}

	@Override
	public List<ActivityRedirection> getRedirectionsTo(String userName) {
		DetachedCriteria dc = DetachedCriteria.forClass(ActivityRedirection.class);
        // The alias makes an inner join, so only redirections with a target user of this name are
        // returned; group targets are not checked.
        dc.createAlias("targetUsers", "targetUsers");
		dc.add(Restrictions.eq("targetUsers.userName", userName));
		return this.findByCriteria(dc);
	}

	@Override
	public List<ActivityRedirection> getUserRedirectionsToActivity(String userName, String processDefId,
			String activityDefId) {
		// Same filter as the three-argument getRedirections, but this returns every matching
		// record rather than only the first.
		DetachedCriteria dc = DetachedCriteria.forClass(ActivityRedirection.class);
		
        dc.createAlias("sourceUser", "sourceUser");
		dc.add(Restrictions.eq("sourceUser.userName", userName));
		dc.add(Restrictions.eq("processDefId", processDefId));
		dc.add(Restrictions.eq("activityDefId", activityDefId));
		return this.findByCriteria(dc);
	}

	@Override
	public List<ActivityRedirection> getRedirectionsToGroup(String groupName) {
		DetachedCriteria dc = DetachedCriteria.forClass(ActivityRedirection.class);
        dc.createAlias("targetGroups", "targetGroups");
		dc.add(Restrictions.eq("targetGroups.name", groupName));
		return this.findByCriteria(dc);
	}

}
