/*
 * Creates, changes, activates, deactivates and deletes users and groups, and moves group
 * membership. Name lookups go through findUser, and requireUser and requireGroup turn a missing
 * user or group into an exception. Updates are made on entities loaded within the transaction,
 * with no save call after a collection or flag changes. Both createUser variants check their
 * inputs, then save, then link groups and positions, and run the creation hook last.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionDao;
import com.valdador.pwfl.administration.user.exception.GroupAlreadyExistException;
import com.valdador.pwfl.administration.user.exception.GroupNotFoundException;
import com.valdador.pwfl.administration.user.exception.UserAlreadyExistException;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.administration.user.security.service.UserPasswordHistoryService;
import com.valdador.pwfl.hook.HookRegistry;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.workflow.activity.ActivityRedirection;
import com.valdador.pwfl.workflow.activity.ActivityRedirectionService;
import com.valdador.pwfl.workflow.assignment.AssignmentService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.utilities.MiscUtilities;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps users and groups. A new user arrives with its plain password, which is stored hashed the
 * way hashPassword hashes it; the String after the user in createUser is the name of the group the
 * user joins, and the ids after it are the ids of its groups and positions; the language it comes
 * with becomes its LANGUAGE setting; a changed password is kept in the password history. Users that are
 * not active are found only when asked for.
 */
@Service("userService")
public class UserServiceImpl implements UserService {

	@Autowired
	private UserDao userDao;

	@Autowired
	private UserGroupDao userGroupDao;

	@Autowired
	private PositionDao positionDao;

	@Autowired
	private HookRegistry hookRegistry;

	@Autowired
	private UserDataDao userDataDao;

	@Autowired
	private UserAvatarService userAvatarService;

	@Autowired
	private UserPasswordHistoryService userPasswordHistoryService;

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void createUser(User user, String groupName) throws UserAlreadyExistException, GroupNotFoundException {
		// The group is resolved before save, so an unknown group name fails before the user is
		// written.
		UserGroup group = requireGroup(groupName);
		save(user);
		user.getGroups().add(group);
		userCreated(user);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void createUser(User user, List<Long> groupIds, List<Long> positionIds) throws UserAlreadyExistException, GroupNotFoundException {
		List<UserGroup> groups = new ArrayList<>();
		// Every group id is checked before save; one unknown id throws GroupNotFoundException and
		// no user is written. Null lists count as empty.
		for (Long groupId : nonNull(groupIds)) {
			UserGroup group = userGroupDao.get(groupId);
			if (group == null) {
				throw new GroupNotFoundException(MessageHelper.getMessage("Grupa_o_podanym_id_nie_istnieje", groupId));
			}
			groups.add(group);
		}
		save(user);
		user.getGroups().addAll(groups);
		for (Long positionId : nonNull(positionIds)) {
			Position position = positionDao.get(positionId);
			// Unknown position ids are skipped silently; a found position is linked from both
			// sides.
			if (position != null) {
				position.setUser(user);
				user.getPositions().add(position);
			}
		}
		userCreated(user);
	}

	@Override
	@Transactional
	public void deactivateUser(String userName) {
		deactivateUser(userName, null);
	}

	@Override
	@Transactional
	public void deactivateUser(String userName, String reason) {
		deactivateUser(userName, reason, false);
	}

	@Override
	@Transactional
	public void deactivateUser(String userName, String reason, boolean logout) {
		setActive(userName, false);
	}

	@Override
	@Transactional
	public void deactivateUser(Deactivation deactivation) {
		// Tasks are transferred only when processes are given, and before the flag is cleared; the
		// hook receives the whole deactivation last.
		if (deactivation.getProcesses() != null) {
			transferAndRedirect(deactivation);
		}
		setActive(deactivation.getUser().getUserName(), false);
		hookRegistry.invoke(DeactivationHook.class).userDeactivated(deactivation);
	}

	/**
	 * For each activity of the deactivation's tree that names users or groups: the user's open tasks
	 * of it go to them, and its later ones are redirected to them (the user's redirections replaced).
	 */
	private void transferAndRedirect(Deactivation deactivation) {
		String userName = deactivation.getUser().getUserName();
		AssignmentService assignmentService = SpringContext.getBean(AssignmentService.class);
		List<ActivityRedirection> redirections = new ArrayList<>();
		for (DeactivationProcess process : deactivation.getProcesses()) {
			for (DeactivationParticipant participant : process.getParticipants()) {
				for (DeactivationActivity activity : participant.getActivities()) {
					List<String> users = activity.getUsers().stream().map(User::getUserName).collect(Collectors.toList());
					List<String> groups = activity.getGroups().stream().map(UserGroup::getName).collect(Collectors.toList());
					// An activity naming neither users nor groups is skipped: it gets no transfer
					// and no redirection.
					if (!users.isEmpty() || !groups.isEmpty()) {
						// one transfer to the users and the groups' members: a first one leaves the user no task for a second
						List<String> recipients = new ArrayList<>(users);
						// Adds each group member not yet listed: users [ann] and a group with
						// [ann, bob] give recipients [ann, bob].
						groups.forEach(group -> getGroup(group, "users").getUsers().stream().map(User::getUserName)
								.filter(member -> !recipients.contains(member)).forEach(recipients::add));
						// Substitutions and notifications are skipped as the deactivation asks.
						assignmentService.transferToUsersAndReturnAssignments(process.getProcessDefId(), activity.getActivityDefId(), userName,
								recipients, null, deactivation.isSkipSubstitutions(), deactivation.isSkipNotifications());
						ActivityRedirection redirection = new ActivityRedirection();
						redirection.setSourceUser(deactivation.getUser());
						redirection.setProcessDefId(process.getProcessDefId());
						redirection.setActivityDefId(activity.getActivityDefId());
						// Redirection targets keep the groups themselves, not their members,
						// copied into new sets.
						redirection.setTargetUsers(new HashSet<>(activity.getUsers()));
						redirection.setTargetGroups(new HashSet<>(activity.getGroups()));
						redirections.add(redirection);
					}
				}
			}
		}
		// Called once with all collected redirections, even when none were collected.
		SpringContext.getBean(ActivityRedirectionService.class).updateActivityRedirections(redirections, userName);
	}

	@Override
	@Transactional
	public void deleteUser(String userName) throws UserNotFoundException {
		// Found even if inactive, so inactive users can be deleted.
		User user = requireUser(userName);
		// Positions are unlinked and group membership cleared before the user row is deleted, so
		// no position or group still refers to the deleted user.
		for (Position position : user.getPositions()) {
			position.setUser(null);
		}
		user.getGroups().clear();
		// The user's avatar and every stored key-value entry for the name go with it.
		userAvatarService.deleteAvatar(userName);
		userDataDao.delete(userName);
		userDao.delete(user);
	}

	@Override
	@Transactional
	public void updateUser(User user) throws UserNotFoundException {
		// Requires a known object id that still exists; a user without one fails with its user
		// name.
		if (user.getObjectId() == null || userDao.get(user.getObjectId()) == null) {
			throw new UserNotFoundException(user.getUserName());
		}
		// Merge copies the given, possibly detached, user's state onto the stored one.
		userDao.merge(user);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void addUserToGroups(String userName, List<String> groupNames) throws UserNotFoundException, GroupNotFoundException {
		User user = requireUser(userName);
		// Groups are added one by one; an unknown name throws, and rollbackFor rolls back the
		// groups added before it too, even for checked exceptions: ["staff", "nope"] leaves staff
		// not added.
		for (String groupName : groupNames) {
			user.getGroups().add(requireGroup(groupName));
		}
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void addUserToGroup(String userName, String groupName) throws UserNotFoundException, GroupNotFoundException {
		requireUser(userName).getGroups().add(requireGroup(groupName));
	}

	@Override
	@Transactional
	public void removeUserFromGroup(String userName, String groupName) throws UserNotFoundException {
		// Matched by name; a group the user is not in is ignored.
		requireUser(userName).getGroups().removeIf(group -> Objects.equals(group.getName(), groupName));
	}

	@Override
	@Transactional
	public void removeUserFromGroups(String userName, List<String> groupNames) throws UserNotFoundException {
		// Removes every group whose name is listed; names the user lacks are ignored.
		requireUser(userName).getGroups().removeIf(group -> groupNames.contains(group.getName()));
	}

	@Override
	@Transactional
	public GroupUsersDetachResult detachUsersFromGroup(Long groupId, List<Long> usersIds) {
		UserGroup group = userGroupDao.get(groupId);
		if (group == null) {
			// An unknown group id gives an empty result instead of an exception.
			return GroupUsersDetachResult.empty();
		}
		List<String> detached = new ArrayList<>();
		List<String> skipped = new ArrayList<>();
		for (Long userId : usersIds) {
			User user = userDao.get(userId);
			// remove relies on UserGroup equality by name; missing users and users outside the
			// group are reported as skipped, so ids [1, 99] with user 1 named ann a member and 99
			// unknown give detached [ann], skipped ["99"].
			if (user != null && user.getGroups().remove(group)) {
				detached.add(user.getUserName());
			} else {
				skipped.add(user != null ? user.getUserName() : String.valueOf(userId));
			}
		}
		return new GroupUsersDetachResult(detached, skipped);
	}

	@Override
	@Transactional
	public GroupUsersDetachResult detachAllUsersFromGroup(Long groupId) {
		UserGroup group = userGroupDao.get(groupId);
		if (group == null) {
			return GroupUsersDetachResult.empty();
		}
		List<Long> userIds = new ArrayList<>();
		// Ids are copied from the group's users, then detached through the per-id path in this
		// same transaction.
		group.getUsers().forEach(user -> userIds.add(user.getObjectId()));
		return detachUsersFromGroup(groupId, userIds);
	}

	@Override
	@Transactional
	public void activateUser(String userName) {
		User user = requireUser(userName);
		// an inactive user made active counts against the licence's users, as a new one does
		if (!user.isActive() && !LicenseVerificator.isNextUserAllowed()) {
			throw new ServiceException(MessageHelper.getMessage("Licencja_systemu_nie_pozwala_na_liczbe_uzytkownikow_powyzej") + " "
					+ LicenseAccessor.getInstance().getMaxUsers() + ".");
		}
		// Reached for an already active user too, which never triggers the licence check.
		user.setActive(true);
	}

	@Override
	@Transactional(readOnly = true)
	public boolean isActive(String userName) {
		// Looked up including inactive users so the flag can be read; an unknown user gives false.
		User user = findUser(userName, true);
		return user != null && user.isActive();
	}

	@Override
	@Transactional(readOnly = true)
	public User getUser(String userName, String... joins) {
		// Active users only; joins name associations to fetch with the user.
		return getUser(userName, false, joins);
	}

	@Override
	@Transactional(readOnly = true)
	public User getUser(Long userId, String... joins) {
		return getUser(userId, false, joins);
	}

	@Override
	@Transactional(readOnly = true)
	public User getUser(String userName, boolean incInactive, String... joins) {
		return findUser(userName, incInactive, joins);
	}

	@Override
	@Transactional(readOnly = true)
	public User getUser(Long userId, boolean incInactive, String... joins) {
		User user = userDao.get(userId, joins);
		// An inactive user is returned only when incInactive is set, otherwise null as for an
		// unknown id.
		return user != null && (incInactive || user.isActive()) ? user : null;
	}

	@Override
	@Transactional
	public void changeUserPassword(String userName, String password) throws UserNotFoundException {
		User user = requireUser(userName);
		// The history receives the hashed value, not the plain password.
		user.setPassword(hashPassword(password));
		userPasswordHistoryService.addPassword(user, user.getPassword());
	}

	@Override
	@Transactional(readOnly = true)
	public UserGroup getGroup(Long groupId, String... joins) {
		return userGroupDao.get(groupId, joins);
	}

	@Override
	@Transactional(readOnly = true)
	public UserGroup getGroup(String groupName, String... joins) {
		// Null when no group has this name; requireGroup is the throwing form.
		return userGroupDao.getByField("name", groupName, joins);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void createGroup(UserGroup group) throws GroupAlreadyExistException {
		// Names are checked before saving, so a duplicate throws GroupAlreadyExistException and
		// nothing is saved.
		if (userGroupDao.getByField("name", group.getName()) != null) {
			throw new GroupAlreadyExistException(group.getName());
		}
		userGroupDao.save(group);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void deleteGroup(String groupName) throws GroupNotFoundException {
		UserGroup group = requireGroup(groupName);
		// Each member drops the group first, since membership is kept on the user side.
		for (User user : group.getUsers()) {
			user.getGroups().remove(group);
		}
		userGroupDao.delete(group);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void updateGroup(UserGroup group) throws GroupNotFoundException {
		// Only name and description are copied onto the stored group, and its members stay as
		// stored; a group without an id, or with an unknown one, throws.
		UserGroup stored = group.getObjectId() != null ? userGroupDao.get(group.getObjectId()) : null;
		if (stored == null) {
			throw new GroupNotFoundException(group.getName());
		}
		stored.setName(group.getName());
		stored.setDescription(group.getDescription());
	}

	@Override
	public String hashPassword(String password) {
		// Both createUser paths and changeUserPassword store passwords through this digest.
		return MiscUtilities.passwordDigest(password);
	}

	private void save(User user) throws UserAlreadyExistException {
		// Checked including inactive users: a name held by an inactive user also throws, and the
		// exception carries whether the existing user is active.
		User existing = findUser(user.getUserName(), true);
		if (existing != null) {
			throw new UserAlreadyExistException(user.getUserName(), user.getUserName(), existing.isActive());
		}
		// The hook sees the user before its password is hashed and before it is saved.
		hookRegistry.invoke(UserCreationHook.class).beforeUserCreation(user);
		// A null password stays null.
		user.setPassword(user.getPassword() != null ? hashPassword(user.getPassword()) : null);
		userDao.save(user);
		// A blank language writes no LANGUAGE entry.
		if (StringUtils.isNotBlank(user.getLanguage())) {
			userDataDao.save(new UserData(user.getUserName(), UserSettingsService.UserSetting.LANGUAGE.getName(), user.getLanguage()));
		}
	}

	private void userCreated(User user) {
		hookRegistry.invoke(UserCreationHook.class).userCreated(user);
	}

	private void setActive(String userName, boolean active) {
		requireUser(userName).setActive(active);
	}

	private User requireUser(String userName) {
		User user = findUser(userName, true);
		if (user == null) {
			throw new UserNotFoundException(userName);
		}
		return user;
	}

	private UserGroup requireGroup(String groupName) throws GroupNotFoundException {
		UserGroup group = userGroupDao.getByField("name", groupName);
		if (group == null) {
			throw new GroupNotFoundException(groupName);
		}
		return group;
	}

	private User findUser(String userName, boolean incInactive, String... joins) {
		// Exact user name match; without incInactive only active users qualify.
		DetachedCriteria dc = DetachedCriteria.forClass(User.class).add(Restrictions.eq("userName", userName));
		if (!incInactive) {
			dc.add(Restrictions.eq("active", true));
		}
		for (String join : joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}
		// no row limit: a fetched collection would keep only the rows within it
		List<User> users = userDao.findByCriteria(dc.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY));
		// Distinct roots fold fetch-join duplicates, so the first element is the user, or null if
		// none.
		return users.isEmpty() ? null : users.get(0);
	}

	private static <T> List<T> nonNull(List<T> list) {
		// Lets callers iterate a null list as empty.
		return list != null ? list : new ArrayList<>();
	}
}
