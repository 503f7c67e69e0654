/*
 * Describes one notification to create for a process: its definition fields, the activities it
 * fires on and its recipients. newEntity builds only the definition row.
 * ProcessConfigSynchronization saves that row first, then uses the generated id to write one link
 * row per activity, or a single process-only link when there are none. It also writes one row per
 * recipient.
 */
package com.valdador.pwfl.tenancy.synchronization.workflow.process;

import com.google.common.collect.Lists;
import com.talrarex.database.NotificationDefTable;

import java.util.List;

public class ProcessNotificationSnapshot {

	/**
	 * Used as the match key. A notification whose name is already linked to the process is skipped
	 * entirely, including its activities and recipients.
	 */
	private String name;

	private String subject;

	private String templatePath;

	private String conditionType;

	private String conditionVarName;

	private String conditionVal;

	/**
	 * A Boolean, so a null passes through to the entity when the field is absent.
	 */
	private Boolean recipientPerformer;

	private List<String> activities = Lists.newArrayList();

	private List<ProcessNotificationRecipientSnapshot> recipients = Lists.newArrayList();

	/**
	 * Activities and recipients are not copied here. They go into separate tables keyed by the
	 * saved definition's id.
	 */
	public NotificationDefTable newEntity() {
		NotificationDefTable entity = new NotificationDefTable();
		entity.setName(name);
		entity.setSubject(subject);
		entity.setTemplatePath(templatePath);
		entity.setConditionType(conditionType);
		entity.setConditionVarName(conditionVarName);
		entity.setConditionVal(conditionVal);
		entity.setRecipientPerformer(recipientPerformer);
		return entity;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTemplatePath() {
		return templatePath;
	}

	public void setTemplatePath(String templatePath) {
		this.templatePath = templatePath;
	}

	public String getConditionType() {
		return conditionType;
	}

	public void setConditionType(String conditionType) {
		this.conditionType = conditionType;
	}

	public String getConditionVarName() {
		return conditionVarName;
	}

	public void setConditionVarName(String conditionVarName) {
		this.conditionVarName = conditionVarName;
	}

	public String getConditionVal() {
		return conditionVal;
	}

	public void setConditionVal(String conditionVal) {
		this.conditionVal = conditionVal;
	}

	public Boolean getRecipientPerformer() {
		return recipientPerformer;
	}

	public void setRecipientPerformer(Boolean recipientPerformer) {
		this.recipientPerformer = recipientPerformer;
	}

	public List<String> getActivities() {
		return activities;
	}

	public void setActivities(List<String> activities) {
		this.activities = activities;
	}

	public List<ProcessNotificationRecipientSnapshot> getRecipients() {
		return recipients;
	}

	public void setRecipients(List<ProcessNotificationRecipientSnapshot> recipients) {
		this.recipients = recipients;
	}
}
