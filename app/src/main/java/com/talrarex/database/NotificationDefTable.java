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
 * The definition of an e-mail notification of processes: its name, subject and template file,
 * the condition on a process variable under which it is sent, and to whom. The processes and
 * activities it belongs to are NotificationProcActTable rows.
 */
@Entity
@Table(name = "pm_notificationdef")
@Getter
@Setter
@NoArgsConstructor
public class NotificationDefTable {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_notificationdef_seq")
	@SequenceGenerator(name = "pm_notificationdef_seq", sequenceName = "pm_notificationdef_seq", allocationSize = 1)
	private Long id;

	private String name;

	private String subject;

	private String templatePath;

	private String conditionType;

	private String conditionVarName;

	private String conditionVal;

	private boolean recipientPerformer;

	private boolean dontSendOnWeekends;

	private boolean dontSendOnHolidaysAndDaysOff;

	public NotificationDefTable(String name, String subject, String templatePath, String conditionType,
			String conditionVarName, String conditionVal) {
		this.name = name;
		this.subject = subject;
		this.templatePath = templatePath;
		this.conditionType = conditionType;
		this.conditionVarName = conditionVarName;
		this.conditionVal = conditionVal;
	}
}
