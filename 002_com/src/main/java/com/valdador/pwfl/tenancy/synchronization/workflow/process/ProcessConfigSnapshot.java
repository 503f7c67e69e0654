/*
 * Holds one process id plus the notifications, document templates, settings and document views to
 * sync for it. ProcessConfigSynchronization reads each list in that order. Every list starts
 * empty, so an omitted section is simply skipped.
 */
package com.valdador.pwfl.tenancy.synchronization.workflow.process;

import com.google.common.collect.Lists;

import java.util.List;

public class ProcessConfigSnapshot {

	/**
	 * Process definition id. It is stamped onto every entity created from the lists below and used
	 * to look up what already exists.
	 */
	private String process;
	
	private List<ProcessNotificationSnapshot> notifications = Lists.newArrayList();

	private List<ProcessDocumentTemplateSnapshot> documentTemplates = Lists.newArrayList();

	/**
	 * Unlike the other lists, settings are passed on every run, not only when missing.
	 */
	private List<ProcessSettingsSnapshot> settings = Lists.newArrayList();

	private List<ProcessDocumentViewSnapshot> documentViews = Lists.newArrayList();

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public List<ProcessNotificationSnapshot> getNotifications() {
		return notifications;
	}

	public void setNotifications(List<ProcessNotificationSnapshot> notifications) {
		this.notifications = notifications;
	}

	public List<ProcessDocumentTemplateSnapshot> getDocumentTemplates() {
		return documentTemplates;
	}

	public void setDocumentTemplates(List<ProcessDocumentTemplateSnapshot> documentTemplates) {
		this.documentTemplates = documentTemplates;
	}

	public List<ProcessSettingsSnapshot> getSettings() {
		return settings;
	}

	public void setSettings(List<ProcessSettingsSnapshot> settings) {
		this.settings = settings;
	}

	public List<ProcessDocumentViewSnapshot> getDocumentViews() {
		return documentViews;
	}

	public void setDocumentViews(List<ProcessDocumentViewSnapshot> docoumentViews) {
		this.documentViews = docoumentViews;
	}
}
