package com.talrarex.database.authorization;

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
 * One node of a user's or group's rights tree: its path (level, kept in lower case, e.g.
 * "system.archive.docclasses.7.read") and its type, FULL for a right granted at this level (and so
 * to everything below it), PARTIAL for a level that only leads to rights granted below it.
 */
@Entity
@Table(name = "pm_rights")
@SequenceGenerator(name = "pm_rights_id_seq", sequenceName = "pm_rights_id_seq")
@Getter
@Setter
@NoArgsConstructor
public class Right {

	public static final byte FULL = 0;
	public static final byte PARTIAL = 1;

	@Id
	@Column(name = "id")
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_rights_id_seq")
	private Long id;

	@Column(name = "resource_id", nullable = false)
	private String resource;

	@Column(name = "isgroup", nullable = false)
	private boolean isGroup;

	@Column(name = "right_level", nullable = false)
	private String level;

	@Column(name = "type", nullable = false)
	private Byte type;

	public Right(String resource, boolean group, String level, Byte type) {
		this.resource = resource;
		this.isGroup = group;
		this.level = level;
		this.type = type;
	}
}
