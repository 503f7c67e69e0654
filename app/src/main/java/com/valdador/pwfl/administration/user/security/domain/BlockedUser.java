package com.valdador.pwfl.administration.user.security.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's failed logins since its last good one, and its block: by an administrator (until
 * unblocked) or after too many failed logins (until unblocked, by the user's unblock token or
 * when the profile's time has passed).
 */
@Entity
@Table(name = "pm_blockedusers")
@Getter
@Setter
@NoArgsConstructor
public class BlockedUser {

	@Id
	@Column(name = "username")
	private String userName;

	@Column(name = "failedattempts", nullable = false)
	private int failedAttempts;

	@Column(name = "blocked", nullable = false)
	private boolean blocked;

	@Column(name = "blockedbyadmin", nullable = false)
	private boolean blockedByAdmin;

	@Column(name = "blockedat")
	private Date blockedAt;

	@Column(name = "unblocktoken")
	private String unblockToken;

	public BlockedUser(String userName) {
		this.userName = userName;
	}
}
