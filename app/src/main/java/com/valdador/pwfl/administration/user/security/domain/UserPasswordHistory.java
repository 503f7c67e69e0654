/*
 * A JPA entity stored in pm_userpasswordhistory, with its id drawn from its own sequence. It
 * refers to the user by the plain numeric userId, with no mapped relation.
 */
package com.valdador.pwfl.administration.user.security.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A password a user has had (its hash) and when it was set.
 */
@Entity
@Table(name = "pm_userpasswordhistory")
@SequenceGenerator(name = "pm_userpasswordhistory_id_seq", sequenceName = "pm_userpasswordhistory_id_seq")
@Getter
@Setter
@NoArgsConstructor
public class UserPasswordHistory {

	@Id
	@Column(name = "id")
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_userpasswordhistory_id_seq")
	private Long id;

	@Column(name = "userid", nullable = false)
	private Long userId;

	/**
	 * Nullable, unlike userId and changed.
	 */
	@Column(name = "password")
	private String password;

	@Column(name = "changed", nullable = false)
	private Date changed;

	/**
	 * id is left null so the sequence generator fills it on persist.
	 */
	public UserPasswordHistory(Long userId, String password, Date changed) {
		this.userId = userId;
		this.password = password;
		this.changed = changed;
	}
}
