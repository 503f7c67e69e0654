/*
 * Maps a named group of users in pm_usergroups; membership is owned by the User side.
 */
package com.valdador.pwfl.administration.user;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A group of users, known by its unique name.
 */
@Entity
@Table(name = "pm_usergroups")
@SequenceGenerator(name = "pm_usergroups_id_seq", sequenceName = "pm_usergroups_id_seq")
@Getter
@Setter
@NoArgsConstructor
public class UserGroup {

	@Id
	@Column(name = "id")
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_usergroups_id_seq")
	private Long objectId;

	@Column(unique = true, nullable = false)
	private String name;

	private String description;

	/**
	 * Inverse side of User's groups, so adding a user here alone does not change stored
	 * membership; it is loaded only when first read.
	 */
	@ManyToMany(mappedBy = "groups", fetch = FetchType.LAZY)
	private Set<User> users = new HashSet<>();

	public UserGroup(String name) {
		this.name = name;
	}

	/**
	 * Groups with equal names are equal whatever their ids, two null names included.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof UserGroup)) {
			return false;
		}
		return Objects.equals(name, ((UserGroup) o).getName());
	}

	/**
	 * Matches equals by using the name only, so a group's name must not change while it sits in a
	 * hash set.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}
}
