/*
 * JPA entity for pm_reportsprotection: one share of a report with a single user or group.
 */
package com.talrarex.database;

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
 * A share of a report with a user or a group (isGroup "true"), by its name.
 */
@Entity
@Table(name = "pm_reportsprotection")
@Getter
@Setter
@NoArgsConstructor
public class ReportsProtectionTable {

	private static final String SEQ = "pm_reportsprotection_id_seq";

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
	@SequenceGenerator(name = SEQ, sequenceName = SEQ)
	private Long id;
	/**
	 * Held as a String, although ReportsTable keys reports by a Long.
	 */
	private String reportId;
	private String shareUserId;
	/**
	 * "true" marks shareUserId as a group name; any other value means a user.
	 */
	private String isGroup;

	public ReportsProtectionTable(String reportId, String shareUserId, String isGroup) {
		this.reportId = reportId;
		this.shareUserId = shareUserId;
		this.isGroup = isGroup;
	}
}
