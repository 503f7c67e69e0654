/*
 * Keeps one BlockedUser row per user name, keyed by that name. The row holds the blocked flag,
 * whether an administrator set it, when it was set, the count of failed logins and an unblock
 * token. Failed logins raise the count and set the block once the count reaches the profile's
 * limit, and isUserBlocked lifts a policy block on the first check after the profile's unblock
 * time has passed. Lifting a block always goes through unblock, which clears all five fields
 * together. Each public method runs in a transaction on the Hibernate session bound to it.
 */
package com.valdador.pwfl.administration.user.security.service;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.security.PasswordPolicyProfile;
import com.valdador.pwfl.administration.user.security.domain.BlockedUser;

import java.util.Date;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Blocks users: an administrator's block holds until it is lifted; a user's password policy
 * profile blocks it after blockAfterLoginAttempts failed logins in a row, for unblockAfter minutes
 * (until unblocked when none is set).
 */
@Service
public class BlockedUserService {

	@Autowired
	private SessionFactory sessionFactory;

	@Autowired
	private PasswordPolicyResolverService passwordPolicyResolverService;

	@Autowired
	private UserService userService;

	@Transactional
	public boolean isUserBlocked(User user) {
		// A missing row or a cleared flag both mean the user is not blocked.
		BlockedUser blocked = session().get(BlockedUser.class, user.getUserName());
		if (blocked == null || !blocked.isBlocked()) {
			return false;
		}
		// An administrator's block never expires here, so only a policy block is checked against
		// unblockAfter; for example, unblockAfter 15 with blockedAt 20 minutes ago gives 1,200,000
		// ms > 900,000 ms, so the row is cleared in this transaction and false is returned.
		if (!blocked.isBlockedByAdmin()) {
			Long minutes = passwordPolicyResolverService.getForUser(user).map(PasswordPolicyProfile::getUnblockAfter).orElse(null);
			// A missing profile or a null, zero or negative unblockAfter keeps the block until it
			// is lifted by hand or by token.
			if (minutes != null && minutes > 0 && blocked.getBlockedAt() != null
					&& System.currentTimeMillis() - blocked.getBlockedAt().getTime() > TimeUnit.MINUTES.toMillis(minutes)) {
				unblock(blocked);
				return false;
			}
		}
		return true;
	}

	@Transactional
	public void registerFailedLoginAttempt(String userName) {
		BlockedUser blocked = getOrCreate(userName);
		// The count rises even when the user is already blocked or unknown, and the row is created
		// on the first failure.
		blocked.setFailedAttempts(blocked.getFailedAttempts() + 1);
		User user = userService.getUser(userName, new String[] { "groups" });
		// An unknown user name gets no limit, so its failures are counted but never block it;
		// groups are loaded because the profile is chosen by group.
		Optional<Long> limit = user == null ? Optional.empty()
				: passwordPolicyResolverService.getForUser(user).map(PasswordPolicyProfile::getBlockAfterLoginAttempts);
		// The block is set only once, when the count first reaches the limit; with limit 3 the
		// third failure blocks, and later failures leave blockedAt as it was, so the unblock timer
		// is not pushed back.
		if (!blocked.isBlocked() && limit.isPresent() && limit.get() > 0 && blocked.getFailedAttempts() >= limit.get()) {
			blocked.setBlocked(true);
			blocked.setBlockedAt(new Date());
		}
	}

	@Transactional
	public void invalidateFailedLogins(String userName) {
		BlockedUser blocked = session().get(BlockedUser.class, userName);
		if (blocked != null) {
			// Only the counter is reset; an existing block stays in place.
			blocked.setFailedAttempts(0);
		}
	}

	@Transactional
	public void blockUserByAdmin(User user) {
		// The admin flag makes isUserBlocked skip the timed release and makes unblockByToken
		// refuse this row.
		BlockedUser blocked = getOrCreate(user.getUserName());
		blocked.setBlocked(true);
		blocked.setBlockedByAdmin(true);
		blocked.setBlockedAt(new Date());
	}

	@Transactional
	public void unblockUser(User user) {
		BlockedUser blocked = session().get(BlockedUser.class, user.getUserName());
		if (blocked != null) {
			unblock(blocked);
		}
	}

	/** Keeps a token that lifts the user's block (see SelfUnblockUserService). */
	@Transactional
	public void setUnblockToken(String userName, String token) {
		// The row is created if needed, so a token can be stored for a user who is not blocked; a
		// new token replaces any earlier one.
		getOrCreate(userName).setUnblockToken(token);
	}

	/** Lifts the block whose token this is; false when no block has it. */
	@Transactional
	public boolean unblockByToken(String token) {
		BlockedUser blocked = session().createQuery("from BlockedUser b where b.unblockToken = :token", BlockedUser.class)
				.setParameter("token", token).uniqueResult();
		// A token cannot lift an administrator's block, and such a row keeps its token.
		if (blocked == null || blocked.isBlockedByAdmin()) {
			return false;
		}
		unblock(blocked);
		return true;
	}

	/**
	 * Clearing the token along with the block lets each token lift a block only once.
	 */
	private void unblock(BlockedUser blocked) {
		blocked.setBlocked(false);
		blocked.setBlockedByAdmin(false);
		blocked.setBlockedAt(null);
		blocked.setFailedAttempts(0);
		blocked.setUnblockToken(null);
	}

	private BlockedUser getOrCreate(String userName) {
		BlockedUser blocked = session().get(BlockedUser.class, userName);
		if (blocked == null) {
			blocked = new BlockedUser(userName);
			// The new row is saved into the session, so setter calls made later in the same
			// transaction are written when it commits.
			session().save(blocked);
		}
		return blocked;
	}

	private Session session() {
		return sessionFactory.getCurrentSession();
	}
}
