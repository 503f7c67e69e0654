package com.valdador.pwfl.workflow.activity.transfer.replacement.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A variable of a process definition assigned to a piece of user information: when a task changes user, the variable
 * is to hold that information of the new user.
 */
@Entity
@Table(name = "pm_replacement_variables")
@Getter
@Setter
@NoArgsConstructor
public class Replacement {

	private static final String SEQ = "pm_replacement_variables_id_seq";

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
	@SequenceGenerator(name = SEQ, sequenceName = SEQ)
	private Long id;

	@Column(nullable = false)
	private String processDefId;

	@Column(nullable = false)
	private String variableId;

	@Enumerated(EnumType.STRING)
	@Column(nullable = false)
	private UserInfoType type;
}
