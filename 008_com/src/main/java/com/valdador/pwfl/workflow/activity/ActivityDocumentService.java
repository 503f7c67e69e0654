/*
 * Service contract for the link between archive documents and workflow activities or processes,
 * built on the generic editable service for ActivityDocument keyed by Long. It covers attaching by
 * rewriting a process's document set, detaching at three scopes (everywhere for an attacher, from
 * one activity definition, or from a whole process), reading documents by activity or by process,
 * and checking whether a file is reachable through a user's or organisational unit's tasks.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.support.EditableService;
import com.valdador.pwfl.support.EntityScroll;

import java.util.List;

import org.enhydra.shark.api.SharkTransaction;

public interface ActivityDocumentService extends EditableService<ActivityDocument, Long> {

	void updateActivityDocument(ActivityDocument activityDocument);

	boolean hasDocuments(ActivityEntity activity);

	/**
	 * The two rewrite overloads take the same data in a different parameter order; one runs inside
	 * a given Shark engine transaction, the other records an attacher name instead.
	 */
	void rewriteProcessDocuments(String processId, String activityDefinitionId, List<String> fileIds,
			SharkTransaction transaction);

	void rewriteProcessDocuments(String processId, List<String> fileIds, String activityDefinitionId, String attacher);

	/**
	 * Each detach overload accepts either a bare file id or the archive document itself.
	 */
	void detachDocument(Long fileId, String attacher);

	void detachDocument(WfDocument document, String attacher);

	void detachDocumentFromActivity(Long fileId, String processId, String activityDefinitionId);

	void detachDocumentFromActivity(WfDocument document, String processId, String activityDefinitionId);

	void detachAllDocumentsFromProcess(String processId);

	List<ActivityDocument> getActivityDocuments(Long activityId);

	/**
	 * With no class ids the varargs array is empty; the scroll variant returns the same kind of
	 * selection as an EntityScroll rather than a materialised list.
	 */
	List<ActivityDocument> getActivityDocuments(Long activityId, String... documentClassId);

	EntityScroll<ActivityDocument> scrollActivityDocuments(Long activityId, String... documentClassId);

	List<ActivityDocument> getActivityDocuments(String processId, String activityDefinitionId,
			String... documentClassId);

	/**
	 * Single-document lookups need both the document id and the process id, so a document is only
	 * found within the process it belongs to.
	 */
	ActivityDocument getActivityDocument(long docId, String processId);

	List<ActivityDocumentCommon> getProcessAndActivityDocuments(String processId, Long activityId);

	ActivityDocument getOnlyProcessDocument(long docId, String processId);

	void detachDocumentsFromActivity(List<Long> fileIds, String processId, String activityDefinitionId);

	/**
	 * These four checks differ only in whose tasks count: the user's own, also substitutions, the
	 * user's organisational unit, or subordinate units.
	 */
	boolean existsFileIdForUserTasks(long fileId, String processId);

	boolean existsFileIdForUserTasksWithSubstitutions(long fileId, String processId);

	boolean existsFileIdForOrganizationalUnitTasks(long fileId, String processId);

	boolean existsFileIdForSubordinateOrganizationalUnitsTasks(long fileId, String processId);

	EntityScroll<String> scrollProcessesByFileId(Long fileId);

}
