package com.valdador.pwfl.administration.user.security.service;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.security.PasswordPolicyProfile;
import com.valdador.pwfl.administration.user.security.domain.UserPasswordHistory;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The passwords users have had: written each time a password is set, read for the first login,
 * the expiry of a password and the reuse of an old one.
 */
@Service
public class UserPasswordHistoryService {

	@Autowired
	private SessionFactory sessionFactory;

	@Transactional
	public void addPassword(User user, String passwordHash) {
		sessionFactory.getCurrentSession().save(new UserPasswordHistory(user.getObjectId(), passwordHash, new Date()));
	}

	@Transactional(readOnly = true)
	public Optional<UserPasswordHistory> findLast(Long userId) {
		return sessionFactory.getCurrentSession()
				.createQuery("from UserPasswordHistory h where h.userId = :userId order by h.changed desc, h.id desc",
						UserPasswordHistory.class)
				.setParameter("userId", userId).setMaxResults(1).uniqueResultOptional();
	}

	/** The times the user has had this password (its hash). */
	@Transactional(readOnly = true)
	public List<UserPasswordHistory> findPasswords(User user, String passwordHash) {
		return sessionFactory.getCurrentSession()
				.createQuery("from UserPasswordHistory h where h.userId = :userId and h.password = :password",
						UserPasswordHistory.class)
				.setParameter("userId", user.getObjectId()).setParameter("password", passwordHash).list();
	}

	/** The password expires changePasswordTime days after it was set; without a time it never does. */
	@Transactional(readOnly = true)
	public boolean hasExpiredPassword(PasswordPolicyProfile profile, User user) {
		Long days = profile.getChangePasswordTime();
		if (days == null || days <= 0) {
			return false;
		}
		return findLast(user.getObjectId())
				.map(last -> System.currentTimeMillis() - last.getChanged().getTime() > TimeUnit.DAYS.toMillis(days))
				.orElse(false);
	}
}
