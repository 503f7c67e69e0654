/*
 * Loads all password policy profiles and picks the one that applies to a user. It looks first
 * among the profiles linked to any of the user's groups and then among globally assigned ones, and
 * the lowest priority number wins in both. validatePasswordFulfillingRequirements checks a
 * password against whatever profile it is given and stops at the first broken rule with a
 * localized message.
 */
package com.valdador.pwfl.administration.user.security.service;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.security.PasswordPolicyProfile;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Finds the password policy profile of a user (of its groups' profiles the one of the lowest
 * priority number, else the globally assigned one) and checks passwords against a profile.
 */
@Service
public class PasswordPolicyResolverService {

	@Autowired
	private SessionFactory sessionFactory;

	@Transactional(readOnly = true)
	public Optional<PasswordPolicyProfile> getForUser(User user) {
		// All profiles are read and then filtered in memory; group membership is compared by group
		// name.
		List<PasswordPolicyProfile> profiles = sessionFactory.getCurrentSession()
				.createQuery("from PasswordPolicyProfile", PasswordPolicyProfile.class).list();
		Set<String> groups = user.getGroups().stream().map(UserGroup::getName).collect(Collectors.toSet());
		// A profile without a priority sorts as Long.MAX_VALUE, so it loses to any profile that
		// has one; for example, priorities 5, null and 2 yield the profile with 2.
		Comparator<PasswordPolicyProfile> byPriority = Comparator.comparing(profile ->
				profile.getPriority() == null ? Long.MAX_VALUE : profile.getPriority());
		Optional<PasswordPolicyProfile> ofGroups = profiles.stream()
				.filter(profile -> profile.getGroups().stream().anyMatch(group -> groups.contains(group.getName())))
				.min(byPriority);
		// Global profiles are consulted only when no group profile matches, and an empty Optional
		// comes back when neither kind exists.
		return ofGroups.isPresent() ? ofGroups
				: profiles.stream().filter(PasswordPolicyProfile::isAssignedGlobally).min(byPriority);
	}

	/** Throws IllegalArgumentException, saying which, when the password breaks a rule of the profile. */
	public void validatePasswordFulfillingRequirements(PasswordPolicyProfile profile, String password) {
		// A null password is checked as empty, so it fails any minimum length above zero and any
		// required character class.
		String value = password == null ? "" : password;
		if (profile.getMinPasswordLength() != null && value.length() < profile.getMinPasswordLength()) {
			throw new IllegalArgumentException(MessageHelper.getMessage("password.policy.minLength", profile.getMinPasswordLength()));
		}
		// A zero or negative maximum means no upper limit.
		if (profile.getMaxPasswordLength() != null && profile.getMaxPasswordLength() > 0
				&& value.length() > profile.getMaxPasswordLength()) {
			throw new IllegalArgumentException(MessageHelper.getMessage("password.policy.maxLength", profile.getMaxPasswordLength()));
		}
		// Both cases must appear: "abc1" fails, "aBc1" passes.
		if (profile.isRequireVariableLetterSize()
				&& (value.chars().noneMatch(Character::isUpperCase) || value.chars().noneMatch(Character::isLowerCase))) {
			throw new IllegalArgumentException(MessageHelper.getMessage("password.policy.letterSize"));
		}
		if (profile.isRequireNumbers() && value.chars().noneMatch(Character::isDigit)) {
			throw new IllegalArgumentException(MessageHelper.getMessage("password.policy.numbers"));
		}
		// A special character is any character that is neither a letter nor a digit, so a space
		// counts; "Abc1" fails and "Abc1!" passes.
		if (profile.isRequireSpecialCharacters() && value.chars().allMatch(Character::isLetterOrDigit)) {
			throw new IllegalArgumentException(MessageHelper.getMessage("password.policy.specialCharacters"));
		}
	}
}
