/*
 * Attaches files to workflow processes and their activities, detaches them, and answers whether a
 * user can reach a file through tasks. All criteria queries except hasDocuments start from
 * documents(), which aliases the process as p with an inner join and the activity as a with a left
 * outer join, so process-level rows, whose activity is null, still come back. Attaching reads open
 * activities from the activity service, loads process and activity entities in the current
 * Hibernate session and saves new rows through the DAO. The access checks pair isAttached with
 * hasTaskOf, which asks the Shark engine for open activities assigned to a list of user names.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.substitution.SubstitutionService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.support.EntityScroll;
import com.valdador.pwfl.util.EditableServiceImpl;
import com.valdador.pwfl.util.Exceptions;
import com.valdador.pwfl.workflow.process.EngineEntities;
import com.valdador.pwfl.workflow.process.ProcessEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.Shark;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Files attached to processes and their activities (pm_activity_document). The varargs of the
 * finders name the associations to fetch with the documents, as their callers pass them.
 */
@Service("activityDocumentService")
public class ActivityDocumentServiceImpl extends EditableServiceImpl<ActivityDocument, Long, ActivityDocumentDao> implements ActivityDocumentService {

	@Autowired
	@Qualifier("activityService")
	private ActivityService activityService;

	/**
	 * Supplies the current session for entity loading and for the HQL position queries.
	 */
	@Autowired
	private SessionFactory sessionFactory;

	@Autowired
	private SubstitutionService substitutionService;

	@Autowired
	private UserFinder userFinder;

	/**
	 * Stores the DAO in the inherited dao field that the saves, updates, deletes and counts here
	 * go through.
	 */
	@Autowired
	public ActivityDocumentServiceImpl(ActivityDocumentDao dao) {
		this.dao = dao;
	}

	/**
	 * Each join name other than the process or activity path, which the aliases already join, gets
	 * eager join fetching; e.g. documents("file") fetches each document's file with it.
	 */
	private static DetachedCriteria documents(String... joins) {
		DetachedCriteria dc = DetachedCriteria.forClass(ActivityDocument.class).createAlias(ActivityDocument.JOIN_PROCESS, "p")
				.createAlias(ActivityDocument.JOIN_ACTIVITY, "a", org.hibernate.sql.JoinType.LEFT_OUTER_JOIN);
		for (String join : joins) {
			if (!ActivityDocument.JOIN_PROCESS.equals(join) && !ActivityDocument.JOIN_ACTIVITY.equals(join)) {
				dc.setFetchMode(join, org.hibernate.FetchMode.JOIN);
			}
		}
		return dc;
	}

	@Override
	@Transactional
	public void updateActivityDocument(ActivityDocument activityDocument) {
		dao.update(activityDocument);
	}

	@Override
	@Transactional(readOnly = true)
	public boolean hasDocuments(ActivityEntity activity) {
		// Compares the activity association with the entity itself, so only documents of that one
		// activity row are counted and process-level documents never match.
		return dao.countByCriteria(DetachedCriteria.forClass(ActivityDocument.class).add(Restrictions.eq(ActivityDocument.JOIN_ACTIVITY, activity))) > 0;
	}

	/**
	 * Attaches the files to the last activity of the definition in the process, in the name of the
	 * user who works on that activity.
	 */
	@Override
	@Transactional
	public void rewriteProcessDocuments(String processId, String activityDefinitionId, List<String> fileIds, SharkTransaction transaction) {
		// The last open activity of that definition, or null when the process has none open.
		Activity activity = lastActivity(processId, activityDefinitionId);
		// Falls back to the logged user when no activity is found or its resource id is null.
		String attacher = activity == null ? null : activity.getResourceId();
		rewriteProcessDocuments(processId, fileIds, activity, attacher != null ? attacher : UserContext.current().getUser().getUserName());
	}

	/**
	 * Each file not yet attached to the process is attached (in its current version) to the last
	 * activity of the definition, or to the process alone when it has none.
	 */
	@Override
	@Transactional
	public void rewriteProcessDocuments(String processId, List<String> fileIds, String activityDefinitionId, String attacher) {
		rewriteProcessDocuments(processId, fileIds, lastActivity(processId, activityDefinitionId), attacher);
	}

	/**
	 * Shared by both public overloads; when last is null, every new row is process-level with a
	 * null activity.
	 */
	private void rewriteProcessDocuments(String processId, List<String> fileIds, Activity last, String attacher) {
		Session session = sessionFactory.getCurrentSession();
		ProcessEntity process = EngineEntities.process(session, processId);
		ActivityEntity activity = last == null ? null : EngineEntities.activity(session, last.getActivityId());
		User user = userFinder.findByUserName(attacher);
		for (String fileId : fileIds) {
			// A file is skipped when it already has a process-level row in this process or a row
			// on this same activity; a row on another activity of the process does not stop it.
			// Long.parseLong throws NumberFormatException on an id that is not a number.
			if (getOnlyProcessDocument(Long.parseLong(fileId), processId) != null
					|| (activity != null && getActivityDocument(Long.parseLong(fileId), activity.getActivityId()) != null)) {
				continue;
			}
			WfFile file = session.get(WfFile.class, Long.parseLong(fileId));
			ActivityDocument document = new ActivityDocument();
			document.setProcess(process);
			document.setActivity(activity);
			document.setFile(file);
			// Stores the file's current version entity, so the row keeps pointing to it after the
			// file gets a newer one.
			document.setVersion(file.getVersion());
			document.setUser(user);
			document.setDate(new Date());
			document.setAddedHere(true);
			dao.save(document);
		}
	}

	/**
	 * Keeps the last match in the order the service returns open activities; e.g. [A1 of X, B1 of
	 * Y, A2 of X] with X gives A2, and a definition with none open gives null.
	 */
	private Activity lastActivity(String processId, String activityDefinitionId) {
		return activityService.getOpenActivitiesForProcess(processId).stream()
				.filter(a -> a.getActivityDefinitionId().equals(activityDefinitionId)).reduce((a, b) -> b).orElse(null);
	}

	/**
	 * Detaches the file from every process and activity the attacher attached it to.
	 */
	@Override
	@Transactional
	public void detachDocument(Long fileId, String attacher) {
		// The extra alias u joins the attaching user, so rows are matched by user name and rows
		// attached by other users stay.
		findByCriteria(documents().createAlias(ActivityDocument.JOIN_USER, "u").add(Restrictions.eq("file.id", fileId))
				.add(Restrictions.eq("u.userName", attacher))).forEach(dao::delete);
	}

	@Override
	public void detachDocument(WfDocument document, String attacher) {
		detachDocument(document.getId(), attacher);
	}

	@Override
	@Transactional
	public void detachDocumentFromActivity(Long fileId, String processId, String activityDefinitionId) {
		// Because a is a left outer join, process-level rows have a null a.activityDefinitionId
		// and are never deleted here, while rows on every activity of that definition in the
		// process are.
		findByCriteria(documents().add(Restrictions.eq("file.id", fileId)).add(Restrictions.eq("p.processId", processId))
				.add(Restrictions.eq("a.activityDefinitionId", activityDefinitionId))).forEach(dao::delete);
	}

	@Override
	public void detachDocumentFromActivity(WfDocument document, String processId, String activityDefinitionId) {
		detachDocumentFromActivity(document.getId(), processId, activityDefinitionId);
	}

	@Override
	@Transactional
	public void detachDocumentsFromActivity(List<Long> fileIds, String processId, String activityDefinitionId) {
		// Runs one query-and-delete pass per file id; an empty list deletes nothing.
		fileIds.forEach(fileId -> detachDocumentFromActivity(fileId, processId, activityDefinitionId));
	}

	@Override
	@Transactional
	public void detachAllDocumentsFromProcess(String processId) {
		findByCriteria(documents().add(Restrictions.eq("p.processId", processId))).forEach(dao::delete);
	}

	@Override
	@Transactional(readOnly = true)
	public List<ActivityDocument> getActivityDocuments(Long activityId) {
		// Matches a.objectId, the activity's row id, not the engine activity id. A call with one
		// Long argument resolves to this overload, because Java picks fixed-arity methods before
		// varargs ones; pass a join name or an empty String array to reach the file overload
		// below.
		return findByCriteria(documents().add(Restrictions.eq("a.objectId", activityId)));
	}

	/**
	 * The documents of a file (its callers pass the file id), with the named associations.
	 */
	@Override
	@Transactional(readOnly = true)
	public List<ActivityDocument> getActivityDocuments(Long fileId, String... joins) {
		return findByCriteria(documents(joins).add(Restrictions.eq("file.id", fileId)));
	}

	@Override
	@Transactional(readOnly = true)
	public EntityScroll<ActivityDocument> scrollActivityDocuments(Long fileId, String... joins) {
		return scrollByCriteria(documents(joins).add(Restrictions.eq("file.id", fileId)));
	}

	/**
	 * The documents of the process; with an activity id, those of that activity and of the process
	 * alone.
	 */
	@Override
	@Transactional(readOnly = true)
	public List<ActivityDocument> getActivityDocuments(String processId, String activityId, String... joins) {
		DetachedCriteria dc = documents(joins).add(Restrictions.eq("p.processId", processId));
		// A blank activityId keeps every document of the process; e.g. with activity id k, rows
		// with a null activity or with a.activityId k remain, and rows of other activities drop
		// out.
		if (StringUtils.isNotBlank(activityId)) {
			dc.add(Restrictions.or(Restrictions.isNull(ActivityDocument.JOIN_ACTIVITY), Restrictions.eq("a.activityId", activityId)));
		}
		return findByCriteria(dc);
	}

	/**
	 * The file's document in the activity (its callers pass the activity id second).
	 */
	@Override
	@Transactional(readOnly = true)
	public ActivityDocument getActivityDocument(long fileId, String activityId) {
		// a.activityId is the engine's activity id; when several rows match, the first the query
		// returns is kept, and none gives null.
		return findByCriteria(documents().add(Restrictions.eq("file.id", fileId)).add(Restrictions.eq("a.activityId", activityId)))
				.stream().findFirst().orElse(null);
	}

	@Override
	@Transactional(readOnly = true)
	public ActivityDocument getOnlyProcessDocument(long fileId, String processId) {
		// Only rows whose activity is null count, so a row of the file on an activity of the
		// process gives null here.
		return findByCriteria(documents().add(Restrictions.eq("file.id", fileId)).add(Restrictions.eq("p.processId", processId))
				.add(Restrictions.isNull(ActivityDocument.JOIN_ACTIVITY))).stream().findFirst().orElse(null);
	}

	@Override
	@Transactional(readOnly = true)
	public List<ActivityDocumentCommon> getProcessAndActivityDocuments(String processId, Long activityId) {
		DetachedCriteria dc = documents().add(Restrictions.eq("p.processId", processId));
		// A null activityId keeps only process-level rows; otherwise those plus the rows of the
		// activity with that row id.
		dc.add(activityId == null ? Restrictions.isNull(ActivityDocument.JOIN_ACTIVITY)
				: Restrictions.or(Restrictions.isNull(ActivityDocument.JOIN_ACTIVITY), Restrictions.eq("a.objectId", activityId)));
		// Each row becomes a flat record: file id, version id, the given process id, the engine
		// activity id or null for process-level rows, the attaching user's object id and the date.
		return findByCriteria(dc).stream().map(d -> new ActivityDocumentCommon(d.getFile().getId(), d.getVersion().getId(), processId,
				d.getActivity() == null ? null : d.getActivity().getActivityId(), d.getUser().getObjectId(), d.getDate())).collect(Collectors.toList());
	}

	/**
	 * Whether the file is attached to the process and the logged user has a task in it.
	 */
	@Override
	@Transactional(readOnly = true)
	public boolean existsFileIdForUserTasks(long fileId, String processId) {
		// isAttached runs first, so the engine is not asked when the file is not attached to the
		// process.
		return isAttached(fileId, processId) && hasTaskOf(processId, List.of(UserContext.current().getUser().getUserName()));
	}

	/**
	 * As above, for the users whom the logged user substitutes in the process too.
	 */
	@Override
	@Transactional(readOnly = true)
	public boolean existsFileIdForUserTasksWithSubstitutions(long fileId, String processId) {
		String user = UserContext.current().getUser().getUserName();
		// Substitutions are looked up for the process's definition, then the logged user is added
		// to the list.
		List<String> users = substitutionService.getSubstituteUsersForProcess(user, processDefinitionId(processId)).stream()
				.map(User::getUserName).collect(Collectors.toList());
		users.add(user);
		return isAttached(fileId, processId) && hasTaskOf(processId, users);
	}

	/**
	 * As above, for the users holding a position in the logged user's organizational units.
	 */
	@Override
	@Transactional(readOnly = true)
	public boolean existsFileIdForOrganizationalUnitTasks(long fileId, String processId) {
		// The HQL yields the users of every unit where the logged user holds a position, the
		// logged user among them; duplicates do not change the anyMatch in hasTaskOf.
		return isAttached(fileId, processId) && hasTaskOf(processId, sessionFactory.getCurrentSession().createQuery(
				"select p.user.userName from Position p where p.user is not null and p.organizationalUnit in "
						+ "(select q.organizationalUnit from Position q where q.user.userName = :user)", String.class)
				.setParameter("user", UserContext.current().getUser().getUserName()).list());
	}

	/**
	 * As above, for the users holding a position in the units under the logged user's units, at
	 * any depth.
	 */
	@Override
	@Transactional(readOnly = true)
	public boolean existsFileIdForSubordinateOrganizationalUnitsTasks(long fileId, String processId) {
		if (!isAttached(fileId, processId)) {
			return false;
		}
		Session session = sessionFactory.getCurrentSession();
		// Copied into a new list because the loop below appends to it.
		List<OrganizationalUnit> units = new ArrayList<>(session.createQuery(
				"select q.organizationalUnit from Position q where q.user.userName = :user", OrganizationalUnit.class)
				.setParameter("user", UserContext.current().getUser().getUserName()).list());
		List<String> users = new ArrayList<>();
		// Breadth-first walk: the list grows while the index runs, and contains keeps a unit from
		// being queued twice, so a cycle ends the walk. E.g. user in A, A over B, B over C: B and
		// then C are added and only their users are collected; A's own users are not.
		for (int i = 0; i < units.size(); i++) {
			for (OrganizationalUnit sub : units.get(i).getSubOrganizationalUnits()) {
				if (!units.contains(sub)) {
					units.add(sub);
					sub.getPositions().stream().filter(p -> p.getUser() != null).forEach(p -> users.add(p.getUser().getUserName()));
				}
			}
		}
		return hasTaskOf(processId, users);
	}

	/**
	 * False when the engine knows no such process or the user list is empty; otherwise true as
	 * soon as an open activity is assigned to any listed user.
	 */
	private static boolean hasTaskOf(String processId, List<String> users) {
		WfProcess process = SharkEngineManager.getInstance().getProcess(processId);
		return process != null && process.getActivities().stream()
				.anyMatch(a -> ActivityServiceImpl.isOpen(a) && users.stream().anyMatch(user -> ActivityServiceImpl.isAssigned(a, user)));
	}

	private String processDefinitionId(String processId) {
		return Exceptions.sneakyThrows(() -> Shark.getInstance().getAdminInterface().getAdminMisc().getProcessDefinitionId(processId));
	}

	private boolean isAttached(long fileId, String processId) {
		// Counts rows of the file in the process, whether they sit on an activity or on the
		// process alone.
		return dao.countByCriteria(documents().add(Restrictions.eq("file.id", fileId)).add(Restrictions.eq("p.processId", processId))) > 0;
	}

	@Override
	@Transactional(readOnly = true)
	public EntityScroll<String> scrollProcessesByFileId(Long fileId) {
		return dao.scrollProcessesByFileId(fileId);
	}
}
