package com.valdador.pwfl.administration.user.security;

import com.valdador.pwfl.administration.user.UserGroup;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A password policy profile: the rules a password must follow, when it expires (changePasswordTime,
 * in days), after how many failed logins the user is blocked and for how long (unblockAfter, in
 * minutes), and what a login requires. A profile applies to the users of its groups, or to every
 * user when it is assigned globally; of several, the one of the lowest priority number.
 */
@Entity
@Table(name = "pm_passwordpolicyprofile")
@SequenceGenerator(name = "pm_passwordpolicyprofile_id_seq", sequenceName = "pm_passwordpolicyprofile_id_seq")
@Getter
@Setter
@NoArgsConstructor
public class PasswordPolicyProfile {

	@Id
	@Column(name = "id")
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_passwordpolicyprofile_id_seq")
	private Long id;

	@Column(name = "profilekey", unique = true, nullable = false)
	private String profileKey;

	private Long changePasswordTime;
	private Long minPasswordLength;
	private Long maxPasswordLength;
	private boolean requireVariableLetterSize;
	private boolean requireNumbers;
	private boolean requireSpecialCharacters;
	private Long blockAfterLoginAttempts;
	private Long unblockAfter;
	private boolean sendUnblockingEmail;
	private Long priority;
	private boolean forcePassChange;
	private boolean requireMFA;

	@Column(name = "assignedglobally")
	private boolean assignedGlobally;

	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "pm_passwordpolicyprofile_groups", joinColumns = @JoinColumn(name = "profileid"),
			inverseJoinColumns = @JoinColumn(name = "groupid"))
	private Set<UserGroup> groups = new HashSet<>();

	public boolean isSendUnblockingEmail() {
		return sendUnblockingEmail;
	}

	public boolean getSendUnblockingEmail() {
		return sendUnblockingEmail;
	}
}
