/*
 * Writes process configuration from a ProcessConfigMapping through the current Hibernate session,
 * one process snapshot at a time. The order is notifications, document templates, settings, then
 * document views. Notifications, templates and views are insert-only: an item is added only when
 * no existing item for that process has the same name, and existing items are never changed or
 * removed. Settings go to ProcessDataService on every run. A new notification is saved first so
 * its generated id can key its activity links and recipients.
 */
package com.valdador.pwfl.tenancy.synchronization.workflow.process;

import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.database.NotificationDefTable;
import com.talrarex.database.NotificationProcActTable;
import com.talrarex.database.NotificationRecipientTable;
import com.talrarex.database.documentViews.DocumentViewsTable;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.tenancy.synchronization.Synchronization;
import com.valdador.pwfl.workflow.process.ProcessDataService;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;

public class ProcessConfigSynchronization extends Synchronization<ProcessConfigMapping> {

	@Autowired
	private DocumentTemplateService documentTemplateService;

	@Autowired
	private ProcessDataService processDataService;

	public ProcessConfigSynchronization(ProcessConfigMapping mapping) {
		super(mapping);
	}

	@Override
	protected void doSynchronize() throws Exception {
		for (ProcessConfigSnapshot snapshot : mapping.getProcesses()) {
			synchronizeNotifications(snapshot);
			synchronizeDocumentTemplates(snapshot);
			synchronizeSettings(snapshot);
			synchronizeDocumentViews(snapshot);
		}
	}

	private void synchronizeNotifications(ProcessConfigSnapshot snapshot) {
		String processDefId = snapshot.getProcess();
		for (ProcessNotificationSnapshot notificationSnapshot : snapshot.getNotifications()) {
			if (!notificationExist(processDefId, notificationSnapshot)) {
				// The cast expects the generated identifier to be a Long. Its string form then
				// links the activity and recipient rows.
				Long notificationDefId = (Long) getCurrentSession().save(notificationSnapshot.newEntity());
				saveNotificationProcessActivities(processDefId, notificationSnapshot, notificationDefId);
				saveNotificationRecipients(notificationSnapshot, notificationDefId);
			}
		}
	}

	/**
	 * Matches by name among notifications already linked to the process. The query runs again for
	 * each snapshot.
	 */
	private boolean notificationExist(String processDefId, ProcessNotificationSnapshot notificationSnapshot) {
		List<NotificationDefTable> notifications = getProcessNotifications(processDefId);
		for (NotificationDefTable notif : notifications) {
			if (notif.getName().equals(notificationSnapshot.getName())) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private List<NotificationDefTable> getProcessNotifications(String process) {
		// The id is cast to string because the link table stores notificationDefId as text. A
		// notification belongs to the process if any of its link rows carries that processDefId.
		return getCurrentSession().createQuery(
				"FROM NotificationDefTable nd WHERE cast(nd.id as string) IN" + " (SELECT npa.notificationDefId FROM NotificationProcActTable npa WHERE npa.processDefId = :process)")
				.setParameter("process", process).list();
	}

	private void saveNotificationProcessActivities(String processDefId, ProcessNotificationSnapshot notificationSnapshot, Long notificationDefId) {
		List<String> activities = notificationSnapshot.getActivities();
		// One link row per activity. For example, activities [A, B] for process P give rows (id,
		// P, A) and (id, P, B).
		if (CollectionUtils.isNotEmpty(activities)) {
			for (String activityDefId : notificationSnapshot.getActivities()) {
				NotificationProcActTable notificationProcActTable = new NotificationProcActTable();
				notificationProcActTable.setNotificationDefId(String.valueOf(notificationDefId));
				notificationProcActTable.setProcessDefId(processDefId);
				notificationProcActTable.setActivityDefId(activityDefId);
				getCurrentSession().save(notificationProcActTable);
			}
		} else {
			// No activities given: bind the notification to the process only
			NotificationProcActTable notificationProcActTable = new NotificationProcActTable();
			notificationProcActTable.setNotificationDefId(String.valueOf(notificationDefId));
			notificationProcActTable.setProcessDefId(processDefId);
			getCurrentSession().save(notificationProcActTable);
		}
	}

	private void saveNotificationRecipients(ProcessNotificationSnapshot notificationSnapshot, Long notificationDefId) {
		for (ProcessNotificationRecipientSnapshot recipientSnapshot : notificationSnapshot.getRecipients()) {
			// Each recipient entity is built from its snapshot and then tied to the new
			// notification through the id string.
			NotificationRecipientTable notificationRecipient = recipientSnapshot.newEntity();
			notificationRecipient.setNotificationDefId(String.valueOf(notificationDefId));
			getCurrentSession().save(notificationRecipient);
		}
	}

	private void synchronizeDocumentTemplates(ProcessConfigSnapshot snapshot) {
		String processDefId = snapshot.getProcess();
		for (ProcessDocumentTemplateSnapshot documentTemplate : snapshot.getDocumentTemplates()) {
			// Templates are matched by name against those DocumentTemplateService already holds
			// for the process.
			if (!documentTemplateExist(processDefId, documentTemplate)) {
				DocumentTemplateTable documentTemplateEntity = documentTemplate.newEntity();
				// The process id comes from the enclosing snapshot and is set here, replacing
				// anything newEntity filled in.
				documentTemplateEntity.setProcessId(processDefId);
				documentTemplateService.save(documentTemplateEntity);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private boolean documentTemplateExist(String processDefId, ProcessDocumentTemplateSnapshot documentTemplateSnapshot) {
		List<DocumentTemplateTable> existingDocumentTemplates = documentTemplateService.getAllDocumentTemplatesForProcess(processDefId);
		for (DocumentTemplateTable documentTemplate : existingDocumentTemplates) {
			if (documentTemplate.getTemplateName().equals(documentTemplateSnapshot.getTemplateName())) {
				return true;
			}
		}
		return false;
	}

	private void synchronizeSettings(ProcessConfigSnapshot snapshot) {
		String processDefId = snapshot.getProcess();
		for (ProcessSettingsSnapshot setting : snapshot.getSettings()) {
			// No existence check is made: each setting is passed with process, task type name,
			// field name and value on every run. Whether it overwrites is left to
			// ProcessDataService.
			processDataService.saveProcessData(processDefId, setting.getTaskTypeName(), setting.getProcessFieldName(), setting.getProcessFieldValue());
		}
	}

	private void synchronizeDocumentViews(ProcessConfigSnapshot snapshot) {
		String processDefId = snapshot.getProcess();
		for (ProcessDocumentViewSnapshot documentView : snapshot.getDocumentViews()) {
			if (!documentViewExist(processDefId, documentView)) {
				DocumentViewsTable entity = documentView.newEntity();
				// The view is bound to the process here, because newEntity leaves proc_def_id
				// unset.
				entity.setProc_def_id(processDefId);
				getCurrentSession().save(entity);
			}
		}
	}

	private boolean documentViewExist(String processDefId, ProcessDocumentViewSnapshot documentViewSnapshot) {
		List<DocumentViewsTable> existingDocumentViews = getDocumentViews(processDefId);
		for (DocumentViewsTable documentView : existingDocumentViews) {
			// A stored view with the same name blocks the insert even if its other fields differ.
			if (documentView.getDocument_view_name().equals(documentViewSnapshot.getDocumentViewName())) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private List<DocumentViewsTable> getDocumentViews(String processDefId) {
		// Criteria query on the proc_def_id property, returning only this process's views.
		return getCurrentSession().createCriteria(DocumentViewsTable.class).add(Restrictions.eq("proc_def_id", processDefId)).list();
	}
}
