/*
 * Stores and queries document view rows directly through the current Hibernate session, and
 * decides whether a file may be previewed in an external application. The preview answer depends
 * only on the source: the matching application service, injected only when such a bean exists,
 * must be present and must report a default configuration. Views are found by process definition,
 * by user, or by process, task and user together, where a row with an empty or null task or user
 * applies to every task or user. Deleting can be limited to one process definition and raises
 * DocumentViewNotFoundException when no matching view exists.
 */
package com.valdador.pwfl.archive;

import com.talrarex.database.documentViews.DocumentViewsTable;
import com.talrarex.database.documentViews.exception.DocumentViewNotFoundException;
import com.valdador.pwfl.administration.application.googledrive.GoogleDriveApplicationService;
import com.valdador.pwfl.administration.application.onedrive.OneDriveApplicationService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.workflow.form.documentview.actions.DocumentViewDto;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * The document views (pm_documentviews) and their settings. A file may open in an external preview
 * (Office 365 through OneDrive, or Google Docs) only when that application has a default configuration.
 */
@Component
public class DocumentViewsService {

	/**
	 * Optional bean: when it is missing this field stays null and previews from that source are
	 * refused.
	 */
	@Autowired(required = false)
	private OneDriveApplicationService oneDriveApplicationService;

	@Autowired(required = false)
	private GoogleDriveApplicationService googleDriveApplicationService;

	@Autowired
	private SessionFactory sessionFactory;

	/**
	 * The process, activity and view arguments are not read; the answer depends only on the source
	 * and its application service.
	 */
	public boolean checkAllowExternalPreviewInGlobalDocumentViewsSettings(String processDefId, String activityDefId,
			DocumentViewDto documentView, DocumentViewExternalSource source) {
		switch (source) {
			case ONE_DRIVE:
				return oneDriveApplicationService != null
						&& oneDriveApplicationService.findDefaultConfiguration().isPresent();
			case GOOGLE_DOCS:
				return googleDriveApplicationService != null
						&& googleDriveApplicationService.findDefaultConfiguration().isPresent();
			// A null source never reaches this branch: switching on a null enum throws
			// NullPointerException.
			default:
				return false;
		}
	}

	@Transactional
	public long addDocumentView(DocumentViewsTable documentView) {
		// save returns the generated identifier, and the cast assumes it is a Long.
		return (Long) session().save(documentView);
	}

	@Transactional(readOnly = true)
	public DocumentViewsTable get(Long id) {
		return session().get(DocumentViewsTable.class, id);
	}

	@Transactional
	public void changeDocumentView(DocumentViewsTable documentView) {
		// merge copies the state onto the persistent row; the object passed in stays outside the
		// session.
		session().merge(documentView);
	}

	@Transactional(readOnly = true)
	public List<DocumentViewsTable> getDocumentViewsByProcessDefId(String processDefId) {
		// The HQL names the property proc_def_id, so the entity's property must be named exactly
		// that.
		return session().createQuery("from DocumentViewsTable where proc_def_id = :proc", DocumentViewsTable.class)
				.setParameter("proc", processDefId).list();
	}

	@Transactional(readOnly = true)
	public List<DocumentViewsTable> getDocumentViewsByUsername(String userName) {
		return session().createQuery("from DocumentViewsTable where user_id = :user", DocumentViewsTable.class)
				.setParameter("user", userName).list();
	}

	/** The views of a task for this user: the task's or the process's, the user's or every user's. */
	@Transactional(readOnly = true)
	public List<DocumentViewsTable> getDocumentViewForCurrentTask(String processDefId, String activityDefId, String userId) {
		// Example: for process P, task T and user U, any row of P whose task is T or empty and
		// whose user is U or empty matches. A row of P for task T2 does not match. Rows come back
		// in id order.
		return session().createQuery("from DocumentViewsTable where proc_def_id = :proc"
				+ " and (task_def_id is null or task_def_id = '' or task_def_id = :task)"
				+ " and (user_id is null or user_id = '' or user_id = :user)"
				+ " order by id", DocumentViewsTable.class)
				.setParameter("proc", processDefId).setParameter("task", activityDefId).setParameter("user", userId).list();
	}

	@Transactional
	public void deleteDocumentViewById(Long id) {
		deleteDocumentViewById(id, null);
	}

	/** Deletes the view; with a process definition given, only a view of that definition. */
	@Transactional
	public void deleteDocumentViewById(Long id, String processDefId) {
		DocumentViewsTable view = get(id);
		// An unknown id and a view of another process definition raise the same exception, so a
		// caller limited to one process cannot tell the two cases apart.
		if (view == null || (processDefId != null && !processDefId.equals(view.getProc_def_id()))) {
			throw new DocumentViewNotFoundException(MessageHelper.getMessage("Widok_o_podanym_id_nie_istnieje"));
		}
		session().delete(view);
	}

	private Session session() {
		return sessionFactory.getCurrentSession();
	}
}
