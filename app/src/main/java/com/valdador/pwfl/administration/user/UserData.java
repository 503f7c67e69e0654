/*
 * Maps table pm_user_data, whose unique constraint allows one row per user name and key pair, with
 * ids drawn from the pm_user_data_id_seq sequence.
 */
package com.valdador.pwfl.administration.user;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A value a user keeps under a key, such as a user setting; UserDataDao finds them by user name
 * and key.
 */
@Entity
@Table(name = "pm_user_data", uniqueConstraints = @UniqueConstraint(columnNames = { "username", "datakey" }))
@SequenceGenerator(name = "pm_user_data_id_seq", sequenceName = "pm_user_data_id_seq")
@Getter
@Setter
@NoArgsConstructor
public class UserData {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_user_data_id_seq")
	private Long id;

	// Holds the user name as plain text, not as a link to the User row.
	@Column(name = "username", nullable = false)
	private String userName;

	@Column(name = "datakey", nullable = false)
	private String key;

	// Values longer than 4000 characters do not fit this column.
	@Column(name = "datavalue", length = 4000)
	private String value;

	// The id is left null for the sequence to assign on save.
	public UserData(String userName, String key, String value) {
		this.userName = userName;
		this.key = key;
		this.value = value;
	}
}
