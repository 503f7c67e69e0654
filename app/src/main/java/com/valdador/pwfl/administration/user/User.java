/*
 * Maps a user account to the pm_users table, with its id drawn from the pm_users_id_seq sequence.
 * Two users are equal when their user names match, whatever their ids, so equality does not change
 * when a new user gets its id on saving. Group membership is a many-to-many join through
 * pm_users_usergroups. Positions are owned by the Position side.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.user.authorization.mfa.MFAMethod;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

/**
 * A user account: its login name, hashed password, personal data, sign-in settings, the groups it
 * belongs to and the positions it holds.
 */
@Entity
@Table(name = "pm_users")
@SequenceGenerator(name = "pm_users_id_seq", sequenceName = "pm_users_id_seq")
@Getter
@Setter
@NoArgsConstructor
public class User {

	@Id
	@Column(name = "id")
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_users_id_seq")
	private Long objectId;

	/**
	 * Unique and never null. equals and hashCode rest on this field, so changing it on a user held
	 * in a HashSet loses that user in the set.
	 */
	@Column(name = "username", unique = true, nullable = false)
	private String userName;

	private String password;

	@Column(name = "firstname")
	private String firstName;

	@Column(name = "lastname")
	private String lastName;

	private String email;

	private String number;

	/**
	 * New accounts start active unless set otherwise.
	 */
	private boolean active = true;

	private boolean anonymous;

	@Column(name = "onlyssologin")
	private boolean onlySsoLogin;

	@Column(name = "usemfa")
	private boolean useMfa;

	@Enumerated(EnumType.STRING)
	@Column(name = "mfamethod")
	private MFAMethod mfaMethod;

	@Column(name = "mfasecret")
	private String mfaSecret;

	@Column(name = "waitingforpasswordassign")
	private boolean waitingForPasswordAssign;

	/**
	 * The language a new user is given; UserService keeps it as the user's LANGUAGE setting.
	 */
	@Transient
	private String language;

	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "pm_users_usergroups", joinColumns = @JoinColumn(name = "userid"), inverseJoinColumns = @JoinColumn(name = "groupid"))
	private Set<UserGroup> groups = new HashSet<>();

	/**
	 * The mapping is mappedBy Position.user, so adding to this set alone is not written when
	 * saving; the Position's user must be set.
	 */
	@OneToMany(mappedBy = "user", fetch = FetchType.LAZY)
	private Set<Position> positions = new HashSet<>();

	public User(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	/**
	 * First and last name joined by a space; an absent part is left out.
	 */
	public String getFullName() {
		// Example: firstName "Ann" with lastName null gives "Ann " trimmed to "Ann"; both null
		// give an empty string.
		return StringUtils.trim(StringUtils.defaultString(firstName) + " " + StringUtils.defaultString(lastName));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// An instanceof test, rather than comparing classes, lets a Hibernate proxy of a User,
		// being a subclass, equal the loaded entity.
		if (!(o instanceof User)) {
			return false;
		}
		return Objects.equals(userName, ((User) o).getUserName());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(userName);
	}
}
