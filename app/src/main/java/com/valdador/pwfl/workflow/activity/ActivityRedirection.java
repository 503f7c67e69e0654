/*
 * Maps one row of pm_activity_redirections to a source user, the process and activity definition
 * ids it covers, and the users and groups it targets. The targets live in two join tables keyed by
 * redirection_id.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * While a user is deactivated, his activities of one activity definition go to these users and
 * groups instead.
 */
@Getter
@Setter
@Entity
@Table(name = "pm_activity_redirections")
public class ActivityRedirection {

	/**
	 * The database assigns the value on insert (identity column), so it is null until the entity
	 * is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "source_user_id")
	private User sourceUser;

	/**
	 * This is a plain string, not an association, so nothing here checks the id against a
	 * definition table.
	 */
	@Column(name = "process_def_id")
	private String processDefId;

	@Column(name = "activity_def_id")
	private String activityDefId;

	/**
	 * Each target user is one row pairing redirection_id with user_id. Because the field is a Set,
	 * the same user is held once in memory.
	 */
	@ManyToMany
	@JoinTable(name = "pm_activity_redirection_users", joinColumns = @JoinColumn(name = "redirection_id"),
			inverseJoinColumns = @JoinColumn(name = "user_id"))
	private Set<User> targetUsers;

	/**
	 * This mirrors targetUsers, with group_id as the other join column.
	 */
	@ManyToMany
	@JoinTable(name = "pm_activity_redirection_groups", joinColumns = @JoinColumn(name = "redirection_id"),
			inverseJoinColumns = @JoinColumn(name = "group_id"))
	private Set<UserGroup> targetGroups;
}
