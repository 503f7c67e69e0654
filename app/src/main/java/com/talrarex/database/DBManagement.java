package com.talrarex.database;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.database.files.DocumentSearch;
import com.talrarex.database.files.ExtendedDocumentData;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.struts.form.VariableListForm;
import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.Authorization;
import com.talrarex.util.CoreTools;
import com.talrarex.util.DocumentData;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.talrarex.util.documents.DocumentEventTypes;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassAction;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkConnection;
import com.valdador.pwfl.archive.LinkIndex;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.persistence.links.LinkDAO;
import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.database.sequence.SequenceService;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.ActivityServiceImpl;
import com.valdador.pwfl.workflow.process.ProcessDataService;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * The program's own reads and writes of its tables through plain JDBC on the system data source.
 */
public class DBManagement {

	private static final Logger log = LoggerFactory.getLogger(DBManagement.class);

	/** The program's date and time as text. */
	public static final String CONST_DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String CONST_ONLYDATEFORMAT = "yyyy-MM-dd";
	public static final String CONST_SHORTTIMEFORMAT = "HH:mm";

	private static final String ALL_DOC_CLASSES_QUERY = "SELECT id, " + DocumentClass.NAME_COLUMN_NAME + ", "
			+ DocumentClass.DESC_COLUMN_NAME + ", docclassexpiretiondate, docclassexpiretiontype, docclassdirectoryid, "
			+ "docclassencoding, docclasscompressing, docclassftsserverid, docclassorderid, docclassindex, docclassindexpath "
			+ "FROM pm_docclasses ORDER BY id";

	private static final String DOMAIN_COLUMNS = "id, domainname, domainserveradres, domainserverport, domainuser, "
			+ "domainuserpassword, domainbasesearch, usernametemplate, domainspnego, usernamemapping, firstnamemapping, "
			+ "lastnamemapping, emailmapping, membermapping, memberofmapping, userattributemapping, groupattributemapping, "
			+ "numbermapping, ldapoverssl, starttls";

	private static final String INDEX_QUERY = "SELECT id, docclassid, indexname, indexdescription, indextype, indexvalues, "
			+ "indexorderid FROM pm_indecies";

	private static final String CONDITION_QUERY = "SELECT id, docclassid, userid, isgroup, conditiontype, condition, protector "
			+ "FROM pm_docclassconditionprotection";

	private static final String GROUP_MEMBERS = "FROM pm_users u JOIN pm_users_usergroups ug ON ug.userid = u.id "
			+ "JOIN pm_usergroups g ON g.id = ug.groupid WHERE g.name = ?";

	public DBManagement() {
	}

	/** For the request of an action; the data source is the same for every request. */
	public DBManagement(HttpServletRequest request) {
	}

	/** A connection of the system data source, which the caller closes (CloseConnection). */
	public static Connection ConnectToDB() {
		try {
			return DataSourceFactory.getDataSource().getConnection();
		} catch (SQLException e) {
			throw new IllegalStateException("No connection to the database", e);
		}
	}

	/**
	 * Keeps when the activity was taken up (now), or forgets it; the engine keeps its activities
	 * and their times.
	 */
	public static void SaveAcceptedTime(String activityId, boolean accepted) {
		org.enhydra.shark.api.client.wfmodel.WfActivity activity = SharkEngineManager.getInstance().findActivity(activityId);
		if (activity != null) {
			activity.setAcceptedTime(accepted ? System.currentTimeMillis() : 0);
		}
	}

	/**
	 * The process's variables (its context when none are given) into the index table of its
	 * definition, where it stands: a row for the process, each variable in the column of its name.
	 */
	public void SaveVariableValuesToDB(SharkTransaction t, org.enhydra.shark.xpdl.elements.Package pkg, WfProcess process,
			Map<String, Object> variables) throws BaseException {
		String table = CoreTools.GetProcessTypesTable(SharkFunctions.getProcessDefId(t, process.key()));
		List<String> columns = CoreTools.getIdxTableColumns(table);
		if (columns.isEmpty()) {
			return;
		}
		Map<String, Object> values = new LinkedHashMap<>();
		values.put("processid", process.key());
		(variables != null ? variables : process.process_context(t)).forEach((name, value) -> {
			if (columns.contains(name.toLowerCase()) && !"processid".equalsIgnoreCase(name)) {
				values.put(name.toLowerCase(), value);
			}
		});
		jdbc().update("DELETE FROM " + table + " WHERE processid = ?", process.key());
		jdbc().update("INSERT INTO " + table + " (" + String.join(", ", values.keySet()) + ") VALUES ("
				+ String.join(", ", Collections.nCopies(values.size(), "?")) + ")", values.values().toArray());
	}

	/** The process types: the process definitions of every package version loaded in the engine, each once. */
	public ArrayList<ProcessTypesTable> GetAllProcessTypes() {
		TreeSet<String> ids = new TreeSet<>();
		for (org.enhydra.shark.xpdl.elements.Package pkg : SharkEngineManager.getInstance().getXMLInterface().getAllPackages()) {
			XpdlPackageManager.getInstance().getAllWorkflowProcessesForPackage(pkg).forEach(process -> ids.add(process.getId()));
		}
		ArrayList<ProcessTypesTable> types = new ArrayList<>();
		ids.forEach(id -> types.add(new ProcessTypesTable(id)));
		return types;
	}

	public void deleteComment(String commentId) {
		ServiceFactory.getCommentService().deleteById(Long.valueOf(commentId));
	}

	public static void CloseConnection(Connection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	public ArrayList<DocClassTable> GetAllDocClasses() {
		return new ArrayList<>(jdbc().query(ALL_DOC_CLASSES_QUERY, DBManagement::docClass));
	}

	/** The document class, or null. */
	public static DocClassTable getDocClass(String docclassId) {
		return first(jdbc().query(ALL_DOC_CLASSES_QUERY.replace(" ORDER BY id", " WHERE id = ?"), DBManagement::docClass,
				Long.valueOf(docclassId)));
	}

	private static DocClassTable docClass(ResultSet resultSet, int row) throws SQLException {
		DocClassTable docClass = new DocClassTable(resultSet.getString(2), resultSet.getString(3), resultSet.getString(4),
				resultSet.getString(5), resultSet.getLong(6), resultSet.getString(7), resultSet.getString(8));
		docClass.setId(resultSet.getLong(1));
		docClass.setDocClassFTSServerId(resultSet.getLong(9));
		docClass.setDocClassOrderId(resultSet.getLong(10));
		docClass.setDocClassIndex(resultSet.getString(11));
		docClass.setDocClassIndexPath(resultSet.getString(12));
		return docClass;
	}

	/** The document of the class that the file holds, or null when the class holds no document of it. */
	public static DocumentData GetDocumentByFileId(String docclassId, String fileId) {
		List<DocumentData> found = SearchDocClass(new HashMap<>(), docclassId, null, null, null, 0, 0, 0, 0, Long.parseLong(fileId));
		return found.isEmpty() ? null : found.get(0);
	}

	/** The document (by its file's id) of the class with the values of all the class's indexes, or null. */
	public DocumentData GetDocument(String docclassId, String documentId) {
		HashMap<IndexTable, String> indexes = new HashMap<>();
		GetAllIndecies(docclassId).forEach(index -> indexes.put(index, null));
		List<DocumentData> found = SearchDocClass(indexes, docclassId, null, null, null, 0, 0, 0, 0, Long.parseLong(documentId));
		return found.isEmpty() ? null : found.get(0);
	}

	public static long getCurrentSequenceValue(String sequenceName) {
		return SpringContext.getBean(SequenceService.class).getCurrentSequenceValue(sequenceName);
	}

	public static void resetSequenceValue(String sequenceName) {
		SpringContext.getBean(SequenceService.class).resetSequence(sequenceName);
	}

	/**
	 * The value kept for a process, activity and variable name (ProcessDataService).
	 */
	public String GetProcessData(String processName, String activityName, String variableName) {
		return SpringContext.getBean(ProcessDataService.class).getProcessData(processName, activityName, variableName);
	}

	public void saveProcessData(String processName, String activityName, String variableName, String value) {
		SpringContext.getBean(ProcessDataService.class).saveProcessData(processName, activityName, variableName, value);
	}

	/** The domains (LDAP servers), by name. */
	public ArrayList<DomainTable> GetAllDomains() {
		return new ArrayList<>(jdbc().query("SELECT " + DOMAIN_COLUMNS + " FROM pm_domainservers ORDER BY domainname", DBManagement::domain));
	}

	public DomainTable getDomain(String domainId) {
		if (domainId == null || !domainId.trim().matches("\\d+")) {
			return null;
		}
		return first(jdbc().query("SELECT " + DOMAIN_COLUMNS + " FROM pm_domainservers WHERE id = ?", DBManagement::domain,
				Long.valueOf(domainId.trim())));
	}

	public DomainTable getDomainByName(String domainName) {
		return first(jdbc().query("SELECT " + DOMAIN_COLUMNS + " FROM pm_domainservers WHERE domainname = ?", DBManagement::domain,
				domainName));
	}

	/** The domain whose SPNEGO realm (its first label) is the one given. */
	public DomainTable getDomainBySpnego(String realm) {
		return first(jdbc().query("SELECT " + DOMAIN_COLUMNS + " FROM pm_domainservers WHERE domainspnego = ?", DBManagement::domain,
				realm));
	}

	/** Stores the domain (its password as it stands, encrypted) and answers its id. */
	public long addDomain(DomainTable domain) {
		long id = jdbc().queryForObject("SELECT nextval('pm_domainservers_id_seq')", Long.class);
		jdbc().update("INSERT INTO pm_domainservers (" + DOMAIN_COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				id, domain.getDomainName(), domain.getDomainServerAdres(), domain.getDomainServerPort(), domain.getDomainUser(),
				domain.getDomainUserPassword(), domain.getDomainBaseSearch(), domain.getUsernameTemplate(), domain.getDomainSpnego(),
				domain.getUsernameMapping(), domain.getFirstnameMapping(), domain.getLastnameMapping(), domain.getEmailMapping(),
				domain.getMemberMapping(), domain.getMemberOfMapping(), domain.getUserAttributeMapping(),
				domain.getGroupAttributeMapping(), domain.getNumberMapping(), domain.getLdapOverSsl(), domain.getStartTLS());
		domain.setId(id);
		return id;
	}

	/** Stores the domain's name, server, account and templates. */
	public void changeDomain(DomainTable domain) {
		jdbc().update("UPDATE pm_domainservers SET domainname = ?, domainserveradres = ?, domainserverport = ?, domainuser = ?, "
				+ "domainuserpassword = ?, domainbasesearch = ?, usernametemplate = ?, domainspnego = ? WHERE id = ?",
				domain.getDomainName(), domain.getDomainServerAdres(), domain.getDomainServerPort(), domain.getDomainUser(),
				domain.getDomainUserPassword(), domain.getDomainBaseSearch(), domain.getUsernameTemplate(), domain.getDomainSpnego(),
				domain.getId());
	}

	/** The number of members of the group. */
	public Long getCountUsersIdsFromGroup(String groupName) {
		return jdbc().queryForObject("SELECT count(*) " + GROUP_MEMBERS, Long.class, groupName);
	}

	/**
	 * A page of the group's members (user name, first and last name) in the order given
	 * ("order by \"username\" ASC" and the like).
	 */
	public ArrayList<String[]> getUsersIdsFromGroup(String groupName, String orderBy, int firstResult, int maxResults) {
		return new ArrayList<>(jdbc().query("SELECT * FROM (SELECT u.username AS \"username\", u.firstname AS \"firstname\", "
				+ "u.lastname AS \"lastname\" " + GROUP_MEMBERS + ") members " + orderBy + " LIMIT ? OFFSET ?",
				(resultSet, row) -> new String[] { resultSet.getString(1), resultSet.getString(2), resultSet.getString(3) },
				groupName, maxResults, firstResult));
	}

	/** The highest order of a document class, null when there is none. */
	public Long getMaxOrderDocClass() {
		return jdbc().queryForObject("SELECT max(docclassorderid) FROM pm_docclasses", Long.class);
	}

	/** The highest order of an index of the class, null when it has none. */
	public Long getMaxOrderIndex(String docclassId) {
		return jdbc().queryForObject("SELECT max(indexorderid) FROM pm_indecies WHERE docclassid = ?", Long.class,
				Long.valueOf(docclassId));
	}

	/** The indexes of the class in their order. */
	public static ArrayList<IndexTable> GetAllIndecies(String docclassId) {
		return new ArrayList<>(jdbc().query(INDEX_QUERY + " WHERE docclassid = ? ORDER BY indexorderid, id", DBManagement::index,
				Long.valueOf(docclassId)));
	}

	public static IndexTable getIndex(String indexId) {
		if (indexId == null || !indexId.trim().matches("\\d+")) {
			return null;
		}
		return first(jdbc().query(INDEX_QUERY + " WHERE id = ?", DBManagement::index, Long.valueOf(indexId.trim())));
	}

	/** Adds the index to its class, with its column in the class's index table. */
	public void addIndex(IndexTable index) {
		DocumentClassIndex classIndex = new DocumentClassIndex(index.getIndexName(), IndexType.getType(index.getIndexType()));
		classIndex.setDescription(index.getIndexDescription());
		classIndex.setValues(index.getIndexValues());
		classIndex.setOrderId(index.getIndexOrderId());
		ServiceFactory.getDocumentClassService().createDocumentClassIndex(index.getDocclassId(), classIndex);
		index.setId(classIndex.getId());
	}

	/** The document set of this name, or null. */
	public LinkTable getLinkByName(String linkName) {
		Link link = ServiceFactory.getLinkService().getByName(linkName);
		return link != null ? new LinkTable(link.getId(), link.getName()) : null;
	}

	/** The document set with this id, or null. */
	public LinkTable getLink(String linkId) {
		return LinkDAO.getLink(linkId);
	}

	/** The index of a document set with this id, or null. */
	public LinkIndexTable getLinkIndex(String linkIndexId) {
		LinkIndex index = ServiceFactory.getLinkService().getLinkIndex(Long.valueOf(linkIndexId));
		return index != null ? new LinkIndexTable(index.getId(), index.getName()) : null;
	}

	/** The document set's index of this name, or null. */
	public LinkIndexTable getLinkIndexByName(String linkId, String indexName) {
		return GetAllLinkIndecies(linkId).stream().filter(index -> index.getIndexName().equals(indexName)).findFirst().orElse(null);
	}

	/** The indexes of the document set. */
	public ArrayList<LinkIndexTable> GetAllLinkIndecies(String linkId) {
		return ServiceFactory.getLinkService().getLinkIndicesForLink(Long.valueOf(linkId)).stream()
				.map(index -> new LinkIndexTable(index.getId(), index.getName())).collect(Collectors.toCollection(ArrayList::new));
	}

	private static final RowMapper<LinkConnectionTable> LINK_CONNECTION = (resultSet, row) -> new LinkConnectionTable(resultSet.getLong(1),
			resultSet.getLong(2), resultSet.getLong(3));

	/** The connections of the document set's index to the classes' indexes. */
	public ArrayList<LinkConnectionTable> getLinkConnectionByLinkIndex(String linkIndexId) {
		return new ArrayList<>(jdbc().query("SELECT linkid, docclassid, indexid FROM pm_linkconnection WHERE linkindexid = ? ORDER BY id",
				LINK_CONNECTION,
				Long.valueOf(linkIndexId)));
	}

	/** The document class of this name, or null. */
	public DocClassTable getDocClassByName(String docClassName) {
		return first(jdbc().query(ALL_DOC_CLASSES_QUERY.replace(" ORDER BY id", " WHERE " + DocumentClass.NAME_COLUMN_NAME + " = ?"),
				DBManagement::docClass, docClassName));
	}

	/** The connections of document sets' indexes to the document class's index. */
	public List<LinkConnectionTable> getLinkConnectionByDocumentClassIndex(String indexId) {
		return jdbc().query("SELECT linkid, docclassid, indexid FROM pm_linkconnection WHERE indexid = ?",
				LINK_CONNECTION,
				Long.valueOf(indexId));
	}

	/** Deletes the index, with its column. */
	public void deleteIndex(String indexId) {
		ServiceFactory.getDocumentClassService().deleteDocumentClassIndex(Long.valueOf(indexId));
	}

	/** The actions of the document class, in the order they were added. */
	public static ArrayList<ActionTable> GetAllActions(String docclassId) {
		DetachedCriteria criteria = DetachedCriteria.forClass(DocumentClassAction.class)
				.add(Restrictions.eq(DocumentClassAction.JOIN_DOCUMENT_CLASS + ".id", Long.valueOf(docclassId)))
				.addOrder(Order.asc("id"));
		ArrayList<ActionTable> actions = new ArrayList<>();
		for (DocumentClassAction action : FinderFactory.getDocumentClassActionFinder().findByCriteria(criteria)) {
			actions.add(action(action, Long.valueOf(docclassId)));
		}
		return actions;
	}

	/** The actions of the document class that the event runs. */
	public static List<ActionTable> GetActionsByType(String docclassId, DocumentEventTypes eventType) {
		String source = new DocumentClassAction().getSourceName(eventType);
		return GetAllActions(docclassId).stream().filter(action -> source.equals(action.getActionSource())).collect(Collectors.toList());
	}

	public ActionTable getAction(String actionId) {
		DocumentClassAction action = FinderFactory.getDocumentClassActionFinder().get(Long.valueOf(actionId),
				DocumentClassAction.JOIN_DOCUMENT_CLASS);
		return action == null ? null : action(action, action.getDocumentClass().getId());
	}

	public void addAction(ActionTable action) {
		DocumentClassAction added = DocumentClassAction.builder().includeClosed(false).build();
		copy(action, added);
		ServiceFactory.getDocumentClassService().addActionToDocumentClass(action.getDocclassId(), added);
	}

	public void changeAction(ActionTable action) {
		DocumentClassAction changed = FinderFactory.getDocumentClassActionFinder().get(action.getId(),
				DocumentClassAction.JOIN_DOCUMENT_CLASS);
		copy(action, changed);
		ServiceFactory.getDocumentClassService().updateDocumentClassAction(changed);
	}

	private static ActionTable action(DocumentClassAction action, Long docclassId) {
		return new ActionTable(action.getId(), docclassId, action.getName(), action.getSource(), action.getInvokeForNewVersion(),
				action.getType(), action.getValue(), action.getValue2());
	}

	private static void copy(ActionTable from, DocumentClassAction to) {
		to.setName(from.getActionName());
		to.setSource(from.getActionSource());
		to.setInvokeForNewVersion(from.getInvokeForNewVersion());
		to.setType(from.getActionType());
		to.setValue(from.getActionValue());
		to.setValue2(from.getActionValue2());
	}

	/** The document templates of the process definition. */
	public ArrayList<DocumentTemplateTable> GetAllDocumentTemplates(String processId) {
		return new ArrayList<>(ServiceFactory.getDocumentTemplateService().getAllDocumentTemplatesForProcess(processId));
	}

	public void addDocumentTemplate(DocumentTemplateTable template) {
		ServiceFactory.getDocumentTemplateService().addDocumentTemplate(template);
	}

	public void deleteDocumentTemplate(String id) {
		DocumentTemplateTable template = ServiceFactory.getDocumentTemplateService().get(Long.valueOf(id));
		if (template != null) {
			ServiceFactory.getDocumentTemplateService().delete(template);
		}
	}

	public void addDocClassConditionProtection(DocClassConditionProtectionTable protection) {
		jdbc().update("INSERT INTO pm_docclassconditionprotection (id, docclassid, userid, isgroup, conditiontype, condition, protector) "
				+ "VALUES (nextval('pm_dccp_id_seq'), ?, ?, ?, ?, ?, ?)", Long.valueOf(protection.getDocclassId()), protection.getUserId(),
				Boolean.valueOf(protection.getIsGroup()), protection.getConditionType(), protection.getCondition(), protection.getProtector());
	}

	/** The conditions under which the user or group ("true"/"false") sees documents of the class. */
	public List<DocClassConditionProtectionTable> GetDocClassConditionProtectionForUser(String userId, String isGroup,
			String docclassId) {
		return jdbc().query(CONDITION_QUERY + " WHERE userid = ? AND isgroup = ? AND docclassid = ?", DBManagement::condition,
				userId, Boolean.valueOf(isGroup), Long.valueOf(docclassId));
	}

	/** The interface protectors of the class. */
	public static List<DocClassConditionProtectionTable> GetDocClassProtectors(String docclassId) {
		return jdbc().query(CONDITION_QUERY + " WHERE docclassid = ? AND protector IS NOT NULL", DBManagement::condition,
				Long.valueOf(docclassId));
	}

	public void deleteDocClassConditionProtection(String id) {
		jdbc().update("DELETE FROM pm_docclassconditionprotection WHERE id = ?", Long.valueOf(id));
	}

	/** Deletes every condition of the user or group. */
	public void deleteDocClassConditionProtection(String userId, boolean isGroup) {
		jdbc().update("DELETE FROM pm_docclassconditionprotection WHERE userid = ? AND isgroup = ?", userId, isGroup);
	}

	/**
	 * The notification definitions that belong to a process definition (to it or to one of its
	 * activities).
	 */
	public ArrayList<NotificationDefTable> getNotificationDefByProcessDefId(String processDefId) {
		try (Session session = HibernateUtil.getSessionFactory().openSession()) {
			return new ArrayList<>(session.createQuery("FROM NotificationDefTable nd WHERE cast(nd.id as string) IN "
					+ "(SELECT npa.notificationDefId FROM NotificationProcActTable npa WHERE npa.processDefId = :process) "
					+ "ORDER BY nd.id", NotificationDefTable.class).setParameter("process", processDefId).list());
		}
	}

	public NotificationDefTable getNotificationDef(String notificationDefId) {
		return hibernate(session -> session.get(NotificationDefTable.class, Long.valueOf(notificationDefId)));
	}

	/** Stores the definition and answers its id. */
	public long addNotificationDef(NotificationDefTable definition) {
		return hibernate(session -> (Long) session.save(definition));
	}

	/** Stores the definition's name, subject, template, condition and whether the performer gets it. */
	public void changeNotificationDef(NotificationDefTable definition) {
		hibernate(session -> {
			NotificationDefTable stored = session.get(NotificationDefTable.class, definition.getId());
			stored.setName(definition.getName());
			stored.setSubject(definition.getSubject());
			stored.setTemplatePath(definition.getTemplatePath());
			stored.setConditionType(definition.getConditionType());
			stored.setConditionVarName(definition.getConditionVarName());
			stored.setConditionVal(definition.getConditionVal());
			stored.setRecipientPerformer(definition.isRecipientPerformer());
			return stored;
		});
	}

	/** Deletes the definition with its processes, activities and recipients. */
	public void deleteNotificationDef(String notificationDefId) {
		hibernate(session -> {
			session.createQuery("DELETE FROM NotificationProcActTable WHERE notificationDefId = :id").setParameter("id", notificationDefId)
					.executeUpdate();
			session.createQuery("DELETE FROM NotificationRecipientTable WHERE notificationDefId = :id").setParameter("id", notificationDefId)
					.executeUpdate();
			return session.createQuery("DELETE FROM NotificationDefTable WHERE id = :id").setParameter("id", Long.valueOf(notificationDefId))
					.executeUpdate();
		});
	}

	public void addNotificationProcAct(NotificationProcActTable procAct) {
		hibernate(session -> session.save(procAct));
	}

	/** The processes and activities the definition is sent for. */
	public ArrayList<NotificationProcActTable> getNotificationProcActByNotificationDefId(String notificationDefId) {
		return new ArrayList<>(hibernate(session -> session.createQuery("FROM NotificationProcActTable WHERE notificationDefId = :id "
				+ "ORDER BY id", NotificationProcActTable.class).setParameter("id", notificationDefId).list()));
	}

	public void deleteNotificationProcActById(String id) {
		hibernate(session -> session.createQuery("DELETE FROM NotificationProcActTable WHERE id = :id").setParameter("id", Long.valueOf(id))
				.executeUpdate());
	}

	public void addNotificationRecipient(NotificationRecipientTable recipient) {
		hibernate(session -> session.save(recipient));
	}

	public ArrayList<NotificationRecipientTable> getNotificationRecipientByNotificationDefId(String notificationDefId) {
		return new ArrayList<>(hibernate(session -> session.createQuery("FROM NotificationRecipientTable WHERE notificationDefId = :id "
				+ "ORDER BY id", NotificationRecipientTable.class).setParameter("id", notificationDefId).list()));
	}

	public void deleteNotificationRecipientById(String id) {
		hibernate(session -> session.createQuery("DELETE FROM NotificationRecipientTable WHERE id = :id").setParameter("id", Long.valueOf(id))
				.executeUpdate());
	}

	/** Deletes the recipients of this type ("user", "group") and value from every definition. */
	public void deleteNotificationRecipientById(String recipientType, String recipientVal) {
		hibernate(session -> session.createQuery("DELETE FROM NotificationRecipientTable WHERE recipientType = :type AND recipientVal = :value")
				.setParameter("type", recipientType).setParameter("value", recipientVal).executeUpdate());
	}

	public void addUsersEmailNotification(EmailNotificationTable notification) {
		hibernate(session -> session.save(notification));
	}

	/** The e-mails of the process's task (of the process, for an empty activity). */
	public ArrayList<EmailNotificationTable> GetUsersEmailNotification(String processDefId, String activityDefId) {
		return new ArrayList<>(hibernate(session -> session.createQuery("FROM EmailNotificationTable WHERE sProcessDefId = :process "
				+ "AND sActivityDefId = :activity ORDER BY id", EmailNotificationTable.class).setParameter("process", processDefId)
				.setParameter("activity", activityDefId).list()));
	}

	/** The e-mail of the task to the user (or "*") when the task is created, closed or late, or null. */
	public EmailNotificationTable getEmailNotificationByDate(String processDefId, String activityDefId, String userName,
			String notificationType) {
		return first(hibernate(session -> session.createQuery("FROM EmailNotificationTable WHERE sProcessDefId = :process "
				+ "AND sActivityDefId = :activity AND sUserName = :user AND sNotificationType = :type", EmailNotificationTable.class)
				.setParameter("process", processDefId).setParameter("activity", activityDefId).setParameter("user", userName)
				.setParameter("type", notificationType).list()));
	}

	public void deleteEmailNotification(String id) {
		hibernate(session -> session.createQuery("DELETE FROM EmailNotificationTable WHERE id = :id").setParameter("id", Long.valueOf(id))
				.executeUpdate());
	}

	/**
	 * A share of the view {@code v} with the user {@code :user} or a group of the user, the
	 * condition given added.
	 */
	private static String viewShared(String condition) {
		return "EXISTS (SELECT p.id FROM UserSearchViewProtectionTable p WHERE p.viewId = v.id" + condition
				+ " AND (lower(p.isGroup) = 'true' AND p.shareUserId IN (SELECT g.name FROM "
				+ "com.valdador.pwfl.administration.user.User u JOIN u.groups g WHERE u.userName = :user) "
				+ "OR lower(p.isGroup) <> 'true' AND p.shareUserId = :user))";
	}

	/** A view the user may open: the user's own, one shared with the user, a public one that names nobody. */
	private static final String VIEW_VISIBLE = "(v.userName = :user OR " + viewShared("") + " OR v.accessLevel = 'public' "
			+ "AND NOT EXISTS (SELECT p.id FROM UserSearchViewProtectionTable p WHERE p.viewId = v.id))";

	private static ArrayList<UserSearchViewTable> views(String condition, String userName) {
		return new ArrayList<>(hibernate(session -> {
			var query = session.createQuery("FROM UserSearchViewTable v" + condition + " ORDER BY v.id", UserSearchViewTable.class);
			return userName == null ? query.list() : query.setParameter("user", userName).list();
		}));
	}

	/** Every search view. */
	public ArrayList<UserSearchViewTable> GetAllUserSearchViews() {
		return views("", null);
	}

	/** The user's own search views. */
	public ArrayList<UserSearchViewTable> GetAllUserSearchViewsForUser(String userName) {
		return views(" WHERE v.userName = :user", userName);
	}

	/**
	 * The user's own private views ("private"), the public views the user may open ("public"), or
	 * every view the user may open (any other type).
	 */
	public ArrayList<UserSearchViewTable> GetAllUserSearchViewsForUserWithType(String userName, String type) {
		if ("private".equalsIgnoreCase(type)) {
			return views(" WHERE v.userName = :user AND v.accessLevel = 'private'", userName);
		}
		return views(" WHERE " + ("public".equalsIgnoreCase(type) ? "v.accessLevel = 'public' AND " : "") + VIEW_VISIBLE, userName);
	}

	/** The views the user may change: the user's own and those shared with the user to edit. */
	public ArrayList<UserSearchViewTable> getEditableUserSearchViews(String userName) {
		return views(" WHERE v.userName = :user OR " + viewShared(" AND p.permissionLevel = 'EDIT'"), userName);
	}

	/** Whether the user may open the view. */
	public boolean CheckUserSearchViews(String userName, String viewId) {
		return viewId != null && viewId.trim().matches("\\d+") && hibernate(session -> session.createQuery(
				"SELECT count(v) FROM UserSearchViewTable v WHERE v.id = :id AND " + VIEW_VISIBLE, Long.class)
				.setParameter("id", Long.valueOf(viewId.trim())).setParameter("user", userName).uniqueResult()) > 0;
	}

	/** The view, or null. */
	public UserSearchViewTable getUserSearchView(String viewId) {
		if (viewId == null || !viewId.trim().matches("\\d+")) {
			return null;
		}
		return hibernate(session -> session.get(UserSearchViewTable.class, Long.valueOf(viewId.trim())));
	}

	/** Stores the view and answers its id. */
	public long addUserSearchView(UserSearchViewTable view) {
		return hibernate(session -> (Long) session.save(view));
	}

	/** Stores the view as it stands and answers its id. */
	public long changeUserSearchView(UserSearchViewTable view) {
		return hibernate(session -> ((UserSearchViewTable) session.merge(view)).getId());
	}

	/** Deletes the view with its shares. */
	public void deleteUserSearchView(String viewId) {
		hibernate(session -> {
			session.createQuery("DELETE FROM UserSearchViewProtectionTable WHERE viewId = :id").setParameter("id", Long.valueOf(viewId))
					.executeUpdate();
			return session.createQuery("DELETE FROM UserSearchViewTable WHERE id = :id").setParameter("id", Long.valueOf(viewId))
					.executeUpdate();
		});
	}

	public void addUserSearchViewProtection(UserSearchViewProtectionTable protection) {
		hibernate(session -> session.save(protection));
	}

	/** The shares of the view. */
	public ArrayList<UserSearchViewProtectionTable> getUserSearchViewProtection(String viewId) {
		return new ArrayList<>(hibernate(session -> session.createQuery("FROM UserSearchViewProtectionTable WHERE viewId = :id ORDER BY id",
				UserSearchViewProtectionTable.class).setParameter("id", Long.valueOf(viewId)).list()));
	}

	/** Whether the view is shared with the user or group already. */
	public boolean isSearchViewShareExists(String viewId, String shareUserId, String isGroup) {
		return hibernate(session -> session.createQuery("SELECT count(p) FROM UserSearchViewProtectionTable p WHERE p.viewId = :id "
				+ "AND p.shareUserId = :share AND lower(p.isGroup) = lower(:group)", Long.class).setParameter("id", Long.valueOf(viewId))
				.setParameter("share", shareUserId).setParameter("group", isGroup).uniqueResult()) > 0;
	}

	/** The variables of a search view (by its id), as they were stored. */
	public ArrayList<AdvanceSearchVariableTable> GetAllAdvanceSearchVariableInView(String viewId) {
		return new ArrayList<>(hibernate(session -> session.createQuery("FROM AdvanceSearchVariableTable WHERE viewid = :view ORDER BY id",
				AdvanceSearchVariableTable.class).setParameter("view", viewId).list()));
	}

	/** Puts these variables in place of the view's (by its id) stored ones. */
	public void replaceAdvanceSearchVariablesInView(String viewId, List<AdvanceSearchVariableTable> variables) {
		hibernate(session -> {
			session.createQuery("DELETE FROM AdvanceSearchVariableTable WHERE viewid = :view").setParameter("view", viewId).executeUpdate();
			variables.forEach(variable -> {
				variable.setViewid(viewId);
				session.save(variable);
			});
			return null;
		});
	}

	/** Takes the views' shares with the user or group away. */
	public void deleteUserSearchViewProtectionByShareUserId(String shareUserId, boolean isGroup) {
		hibernate(session -> session.createQuery("DELETE FROM UserSearchViewProtectionTable WHERE shareUserId = :share "
				+ "AND lower(isGroup) = :group").setParameter("share", shareUserId).setParameter("group", String.valueOf(isGroup))
				.executeUpdate());
	}

	/** Whether the owner's calendar is shared with this user or group ("true" for a group) already. */
	public boolean isCalendarShareExists(String ownerId, String shareUserId, String isGroup) {
		return hibernate(session -> session.createQuery("SELECT count(*) FROM CalendarShareTable WHERE ownerId = :owner "
				+ "AND shareUserId = :share AND lower(isGroup) = lower(:group)", Long.class).setParameter("owner", ownerId)
				.setParameter("share", shareUserId).setParameter("group", isGroup).uniqueResult()) > 0;
	}

	public void addUserCalendarShare(CalendarShareTable calendarShare) {
		hibernate(session -> session.save(calendarShare));
	}

	/** The shares of the owner's calendar. */
	public ArrayList<CalendarShareTable> GetAllUserCalendarShare(String ownerId) {
		return new ArrayList<>(hibernate(session -> session.createQuery("FROM CalendarShareTable WHERE ownerId = :owner ORDER BY id",
				CalendarShareTable.class).setParameter("owner", ownerId).list()));
	}

	/** The shares of calendars with this user or group, whose owners' calendars it may see. */
	public ArrayList<CalendarShareTable> GetUserSharedCalendars(String shareUserId) {
		return new ArrayList<>(hibernate(session -> session.createQuery("FROM CalendarShareTable WHERE shareUserId = :share ORDER BY id",
				CalendarShareTable.class).setParameter("share", shareUserId).list()));
	}

	/** Deletes the shares of calendars with this user or group. */
	public void deleteUserCalendarShareByShareUserId(String shareUserId) {
		hibernate(session -> session.createQuery("DELETE FROM CalendarShareTable WHERE shareUserId = :share")
				.setParameter("share", shareUserId).executeUpdate());
	}

	/**
	 * The user's reports of the access level: "private" the user's own private ones, "public" the
	 * shared ones the user owns or that are shared with the user or one of the user's groups, "all"
	 * both; by name.
	 */
	public ArrayList<ReportsTable> GetAllReportsForUserWithType(String userName, String type) {
		return hibernate(session -> GetAllReportsForUserWithType(session, null, userName, type));
	}

	/** As above, in the caller's session. */
	public ArrayList<ReportsTable> GetAllReportsForUserWithType(Session session, Connection connection, String userName,
			String type) {
		List<String> names = new ArrayList<>(groupsOf(userName));
		names.add(userName);
		String ownPrivate = "(r.userName = :user AND r.accessLevel = 'private')";
		String shared = "(r.accessLevel = 'public' AND (r.userName = :user OR EXISTS (FROM ReportsProtectionTable p "
				+ "WHERE p.reportId = str(r.id) AND ((p.isGroup = 'true' AND p.shareUserId IN (:names)) "
				+ "OR (p.isGroup <> 'true' AND p.shareUserId = :user)))))";
		String where = "private".equals(type) ? ownPrivate : "public".equals(type) ? shared : ownPrivate + " OR " + shared;
		org.hibernate.query.Query<ReportsTable> query = session.createQuery("FROM ReportsTable r WHERE " + where
				+ " ORDER BY r.reportName, r.id", ReportsTable.class).setParameter("user", userName);
		if (!"private".equals(type)) {
			query.setParameterList("names", names);
		}
		return new ArrayList<>(query.list());
	}

	public ReportsTable getReport(String reportId) {
		if (reportId == null || !reportId.trim().matches("\\d+")) {
			return null;
		}
		return hibernate(session -> session.get(ReportsTable.class, Long.valueOf(reportId.trim())));
	}

	public long addReport(ReportsTable report) {
		return hibernate(session -> (Long) session.save(report));
	}

	public void changeReport(ReportsTable report) {
		hibernate(session -> session.merge(report));
	}

	/** Deletes the report with its variables, their list values, its shares and its translations. */
	public void deleteReport(String reportId) {
		deleteReportVariables(reportId);
		hibernate(session -> {
			session.createQuery("DELETE FROM ReportsProtectionTable WHERE reportId = :id").setParameter("id", reportId).executeUpdate();
			session.createQuery("DELETE FROM ReportTranslation WHERE translatedEntity.id = :id").setParameter("id", Long.valueOf(reportId))
					.executeUpdate();
			return session.createQuery("DELETE FROM ReportsTable WHERE id = :id").setParameter("id", Long.valueOf(reportId)).executeUpdate();
		});
	}

	/** The report's variables in the order they were added. */
	public List<ReportVariableTable> GetAllVariableInReport(String reportId) {
		return hibernate(session -> session.createQuery("FROM ReportVariableTable WHERE reportid = :id ORDER BY id",
				ReportVariableTable.class).setParameter("id", reportId).list());
	}

	public long addReportVariable(ReportVariableTable variable) {
		return hibernate(session -> (Long) session.save(variable));
	}

	/** Deletes the report's variables with the values of its list parameters. */
	public void deleteReportVariables(String reportId) {
		hibernate(session -> {
			session.createQuery("DELETE FROM ReportListVariableValueTable WHERE reportVariableId IN "
					+ "(SELECT v.id FROM ReportVariableTable v WHERE v.reportid = :id)").setParameter("id", reportId).executeUpdate();
			return session.createQuery("DELETE FROM ReportVariableTable WHERE reportid = :id").setParameter("id", reportId)
					.executeUpdate();
		});
	}

	public void addReportListVariableValue(ReportListVariableValueTable value) {
		hibernate(session -> session.save(value));
	}

	public List<ReportListVariableValueTable> GetAllListVariableValues(Long reportVariableId) {
		return hibernate(session -> session.createQuery("FROM ReportListVariableValueTable WHERE reportVariableId = :id ORDER BY id",
				ReportListVariableValueTable.class).setParameter("id", reportVariableId).list());
	}

	public boolean isReportShareExists(String reportId, String shareUserId, String isGroup) {
		return !hibernate(session -> session.createQuery("FROM ReportsProtectionTable WHERE reportId = :id AND shareUserId = :share "
				+ "AND isGroup = :group", ReportsProtectionTable.class).setParameter("id", reportId).setParameter("share", shareUserId)
				.setParameter("group", String.valueOf("true".equalsIgnoreCase(isGroup))).list()).isEmpty();
	}

	public void addReportProtection(ReportsProtectionTable protection) {
		protection.setIsGroup(String.valueOf("true".equalsIgnoreCase(protection.getIsGroup())));
		hibernate(session -> session.save(protection));
	}

	/** The shares of the report. */
	public ArrayList<ReportsProtectionTable> getUserReportProtection(String reportId) {
		return new ArrayList<>(hibernate(session -> session.createQuery("FROM ReportsProtectionTable WHERE reportId = :id ORDER BY id",
				ReportsProtectionTable.class).setParameter("id", reportId).list()));
	}

	public void deleteReportProtection(String protectionId) {
		hibernate(session -> session.createQuery("DELETE FROM ReportsProtectionTable WHERE id = :id")
				.setParameter("id", Long.valueOf(protectionId)).executeUpdate());
	}

	/** Removes the shares of reports with the user or the group. */
	public void deleteReportProtectionByShareUserId(String shareUserId, boolean isGroup) {
		hibernate(session -> session.createQuery("DELETE FROM ReportsProtectionTable WHERE shareUserId = :share AND isGroup = :group")
				.setParameter("share", shareUserId).setParameter("group", String.valueOf(isGroup)).executeUpdate());
	}

	/** Whether the user owns the report or it is shared with the user or one of the user's groups. */
	public boolean hasRightsToReport(String userName, String reportId) {
		ReportsTable report = getReport(reportId);
		if (report == null) {
			return false;
		}
		return userName.equals(report.getUserName()) || GetAllReportsForUserWithType(userName, "public").stream()
				.anyMatch(shared -> shared.getId().equals(report.getId()));
	}

	/**
	 * The columns of the query's result, by name in their order, with their database types; the
	 * query is described, not run.
	 */
	public Map<String, String> variableNamesAndTypes(String query) {
		Map<String, String> columns = new LinkedHashMap<>();
		try (Connection connection = ConnectToDB(); java.sql.PreparedStatement statement = connection.prepareStatement(query)) {
			java.sql.ResultSetMetaData metaData = statement.getMetaData();
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				columns.put(metaData.getColumnLabel(i), metaData.getColumnTypeName(i));
			}
		} catch (SQLException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return columns;
	}

	/** The names of the user's groups. */
	private static List<String> groupsOf(String userName) {
		return jdbc().queryForList("SELECT g.name " + GROUP_MEMBERS.replace("g.name = ?", "u.username = ?"), String.class, userName);
	}

	private static <T> T hibernate(TransactionWrapper.HibernateCallable<T> work) {
		return TransactionWrapper.get().doInHibernateTransaction(work);
	}

	private static JdbcTemplate jdbc() {
		return new JdbcTemplate(DataSourceFactory.getDataSource());
	}

	private static <T> T first(List<T> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static IndexTable index(ResultSet resultSet, int row) throws SQLException {
		IndexTable index = new IndexTable(resultSet.getLong(2), resultSet.getString(3), resultSet.getString(4),
				resultSet.getString(5), resultSet.getString(6));
		index.setId(resultSet.getLong(1));
		index.setIndexOrderId(resultSet.getObject(7, Long.class));
		return index;
	}

	private static DocClassConditionProtectionTable condition(ResultSet resultSet, int row) throws SQLException {
		DocClassConditionProtectionTable protection = new DocClassConditionProtectionTable(resultSet.getString(2),
				resultSet.getString(3), String.valueOf(resultSet.getBoolean(4)), resultSet.getString(5), resultSet.getString(6));
		protection.setId(resultSet.getLong(1));
		protection.setProtector(resultSet.getString(7));
		return protection;
	}

	private static DomainTable domain(ResultSet resultSet, int row) throws SQLException {
		DomainTable domain = new DomainTable(resultSet.getString(1), resultSet.getString(2), resultSet.getString(3),
				resultSet.getObject(4, Long.class), resultSet.getString(5), resultSet.getString(6), resultSet.getString(7),
				resultSet.getString(8), resultSet.getString(9));
		domain.setUsernameMapping(resultSet.getString(10));
		domain.setFirstnameMapping(resultSet.getString(11));
		domain.setLastnameMapping(resultSet.getString(12));
		domain.setEmailMapping(resultSet.getString(13));
		domain.setMemberMapping(resultSet.getString(14));
		domain.setMemberOfMapping(resultSet.getString(15));
		domain.setUserAttributeMapping(resultSet.getString(16));
		domain.setGroupAttributeMapping(resultSet.getString(17));
		domain.setNumberMapping(resultSet.getString(18));
		domain.setLdapOverSsl(resultSet.getObject(19, Boolean.class));
		domain.setStartTLS(resultSet.getObject(20, Boolean.class));
		return domain;
	}

	/** The page of a document set's search as a list (see searchLinkCounted). */
	public List<DocumentData> SearchLink(VariableListForm[] indexes, String userName, String dateStart, String dateFinish,
			int pageSize, int offset, int sortOrderType, int sortColumnNumber, List<String> searchedDocumentClasses,
			boolean showDate) {
		return searchLinkCounted(indexes, userName, dateStart, dateFinish, pageSize, offset, sortOrderType, sortColumnNumber,
				searchedDocumentClasses, showDate, true).getData();
	}

	/**
	 * Searches a document set: the first entry names the set (linkId), each further one a set's index
	 * (varID) with the value searched for (a range in varValue and varValue2 with searchMode "range").
	 * Each document class the set joins (those of searchedDocumentClasses, when given) is searched by
	 * its own indexes that the set's searched indexes are joined to; a class lacking one of them has
	 * no match. With checkRights, only the classes the user may read are searched. The documents are
	 * ordered by class and file, their index values given under the set's index ids; a page size or
	 * offset below 0 takes all of them.
	 */
	public CountedResult<DocumentData> searchLinkCounted(VariableListForm[] indexes, String userName, String dateStart,
			String dateFinish, int pageSize, int offset, int sortOrderType, int sortColumnNumber,
			List<String> searchedDocumentClasses, boolean showDate, boolean checkRights) {
		Long linkId = Long.valueOf(indexes[0].getVarValue());
		Map<Long, VariableListForm> linkIndexes = new LinkedHashMap<>();
		for (int i = 1; i < indexes.length; i++) {
			if (indexes[i] != null && indexes[i].getVarID() != null) {
				linkIndexes.put(Long.valueOf(indexes[i].getVarID()), indexes[i]);
			}
		}
		Map<Long, List<LinkConnection>> connectionsByClass = new TreeMap<>();
		for (LinkConnection connection : SpringContext.getBean(LinkService.class).getLinkConnectionsForLink(linkId,
				"linkIndex", "documentClass", "documentClassIndex")) {
			connectionsByClass.computeIfAbsent(connection.getDocumentClass().getId(), id -> new ArrayList<>()).add(connection);
		}
		List<DocumentData> found = new ArrayList<>();
		for (Map.Entry<Long, List<LinkConnection>> entry : connectionsByClass.entrySet()) {
			Long documentClassId = entry.getKey();
			if (searchedDocumentClasses != null && !searchedDocumentClasses.contains(documentClassId.toString())) {
				continue;
			}
			int rights = checkRights ? Authorization.CheckRight(RightTreeBuilder.builder().system().archive().docClasses()
					.custom(documentClassId).read().build(), userName, false, false) : 0;
			if (rights == -1) {
				continue;
			}
			Map<Long, Long> linkIndexOfClassIndex = new HashMap<>();
			List<VariableListForm> classIndexes = new ArrayList<>();
			for (LinkConnection connection : entry.getValue()) {
				VariableListForm linkIndex = linkIndexes.get(connection.getLinkIndex().getId());
				VariableListForm classIndex = new VariableListForm();
				classIndex.setVarID(connection.getDocumentClassIndex().getId().toString());
				classIndex.setVarName(connection.getDocumentClassIndex().getName());
				classIndex.setVarType(connection.getDocumentClassIndex().getType().toString());
				if (linkIndex != null) {
					classIndex.setVarValue(linkIndex.getVarValue());
					classIndex.setVarValue2(linkIndex.getVarValue2());
					classIndex.setSearchMode(linkIndex.getSearchMode());
				}
				linkIndexOfClassIndex.put(connection.getDocumentClassIndex().getId(), connection.getLinkIndex().getId());
				classIndexes.add(classIndex);
			}
			boolean joinsAllSearched = linkIndexes.entrySet().stream()
					.filter(searched -> StringUtils.isNotBlank(searched.getValue().getVarValue()) || StringUtils.isNotBlank(searched.getValue().getVarValue2()))
					.allMatch(searched -> linkIndexOfClassIndex.containsValue(searched.getKey()));
			if (!joinsAllSearched) {
				continue;
			}
			DocumentSearch search = new DocumentSearch(userName, rights);
			search.addDocClassRestriction(documentClassId.toString());
			search.addIndexes(classIndexes.toArray(new VariableListForm[0]));
			search.addOnlyNewestRestriction();
			search.addDates(dateStart, dateFinish, true);
			for (ExtendedDocumentData document : search.list()) {
				document.getAlIndecies().forEach(index -> index.setId(linkIndexOfClassIndex.get(index.getId())));
				found.add(document);
			}
		}
		int from = offset < 0 ? 0 : Math.min(offset, found.size());
		int to = pageSize < 0 ? found.size() : Math.min(from + pageSize, found.size());
		return new CountedResult<>(found.size(), new ArrayList<>(found.subList(from, to)));
	}

	/** The index of the class by its name, or null. */
	public IndexTable getIndexByNameInDocClass(String docclassId, String indexName) {
		return first(jdbc().query(INDEX_QUERY + " WHERE docclassid = ? AND indexname = ?", DBManagement::index,
				Long.valueOf(docclassId), indexName));
	}

	/** The page of a document class's search as a list (see SearchDocClassCounted). */
	public static ArrayList<DocumentData> SearchDocClass(HashMap<IndexTable, String> indexes, String docclassId, String userName,
			String dateStart, String dateFinish, int pageSize, int offset, int sortOrderType, int sortColumnNumber, long fileId) {
		return new ArrayList<>(SearchDocClassCounted(indexes, docclassId, userName, dateStart, dateFinish, pageSize, offset,
				sortOrderType, sortColumnNumber, fileId, false).getData());
	}

	/** As the other form, with the dates of the documents shown when showDate. */
	public static ArrayList<DocumentData> SearchDocClass(HashMap<IndexTable, String> indexes, String docclassId, String userName,
			String dateStart, String dateFinish, int pageSize, int offset, int sortOrderType, int sortColumnNumber, long fileId,
			boolean showDate) {
		return new ArrayList<>(SearchDocClassCounted(indexes, docclassId, userName, dateStart, dateFinish, pageSize, offset,
				sortOrderType, sortColumnNumber, fileId, showDate).getData());
	}

	/**
	 * Searches a document class for the documents (newest versions) whose indexes hold the given values (a
	 * blank value searches nothing), dated between the dates, only the given file (of any version) when fileId is above 0;
	 * a page size of 0 or less takes all of them. Each document carries the values of the given indexes.
	 */
	public static CountedResult<DocumentData> SearchDocClassCounted(HashMap<IndexTable, String> indexes, String docclassId,
			String userName, String dateStart, String dateFinish, Integer pageSize, int offset, int sortOrderType,
			int sortColumnNumber, long fileId, boolean showDate) {
		DocumentSearch search = new DocumentSearch(userName, 0);
		search.addDocClassRestriction(docclassId);
		for (Map.Entry<IndexTable, String> entry : indexes.entrySet()) {
			VariableListForm index = new VariableListForm();
			index.setVarID(entry.getKey().getId().toString());
			index.setVarName(entry.getKey().getIndexName());
			index.setVarType(entry.getKey().getIndexType());
			index.setVarValue(entry.getValue());
			search.addIndexes(index);
		}
		if (fileId > 0) {
			search.addFileIdInRestriction(fileId);
		} else {
			search.addOnlyNewestRestriction();
		}
		search.addDates(dateStart, dateFinish, true);
		if (pageSize != null && pageSize > 0) {
			search.addLimitOffset(pageSize, offset);
		}
		return new CountedResult<>(search.count(), new ArrayList<>(search.list()));
	}

	/** How many processes the engine has created from the package's version, open or closed. */
	public static Long getCreatedProcessesForPackageCount(org.enhydra.shark.xpdl.elements.Package pack) {
		return SharkEngineManager.getInstance().getProcesses().stream().map(process -> process.getDefinition().getPackage())
				.filter(pkg -> pkg.getId().equals(pack.getId()) && pkg.getInternalVersion().equals(pack.getInternalVersion())).count();
	}


	/** The fields of the advanced search form that select activities rather than processes. */
	private static final List<String> ACTIVITY_FIELDS = List.of("taskName", "taskStateSelect", "taskUser", "taskStart",
			"taskFinish", "onlyActiveTask", "onlyLoggedUserTask");

	/** The fields of the advanced search form that the engine keeps nothing for, or that only shape the results. */
	private static final List<String> UNSEARCHED_FIELDS = List.of("procDescr", "realizationPercent", "processDeadline",
			"taskDeadline", "taskDeadlineName", "resultsInOneRow");

	/**
	 * The advanced process search over the engine's processes, in the order they were created: each
	 * filled field of the form narrows them (several values of one field are separated by ';'; a
	 * range runs from value to value2, as numbers where both are numbers; names and texts match a
	 * part; "on" in upperCase ignores case). When a field of activities is filled, a row is each
	 * activity that matches; else a process is one row with its latest activity. With checkRights
	 * only processes the user may view (System.Workflow.Processes.view.{definition}) are found.
	 * Rows from start, at most limit of them (all for 0). The engine needs no count query: countQuery
	 * gets the number of all the rows found in its place, as its first element.
	 */
	public ArrayList<AdvanceSearchResult> AdavanceProcessSearch(AdvanceVariableForm[] searchVariables, String userName,
			int limit, int start, int orderType, String sortBy, Vector countQuery, boolean checkRights,
			HttpServletRequest request, String viewId) {
		List<AdvanceVariableForm> fields = new ArrayList<>();
		for (AdvanceVariableForm field : searchVariables) {
			if (field != null && field.getName() != null && !UNSEARCHED_FIELDS.contains(field.getName())
					&& (StringUtils.isNotBlank(field.getValue()) || StringUtils.isNotBlank(field.getValue2()))) {
				fields.add(field);
			}
		}
		Map<Boolean, List<AdvanceVariableForm>> byKind = fields.stream()
				.collect(Collectors.partitioningBy(field -> ACTIVITY_FIELDS.contains(field.getName())));
		List<AdvanceVariableForm> processFields = byKind.get(false);
		List<AdvanceVariableForm> activityFields = byKind.get(true);
		boolean byActivity = !activityFields.isEmpty();
		ArrayList<AdvanceSearchResult> rows = new ArrayList<>();
		for (WfProcess process : SharkEngineManager.getInstance().getProcesses()) {
			String definitionId = process.getDefinition().getId();
			if (checkRights && Authorization.CheckRight("System.Workflow.Processes.view." + definitionId, userName, false) != 0) {
				continue;
			}
			List<WfActivity> activities = new ArrayList<>(process.getActivities());
			if (!processFields.stream().allMatch(field -> processMatches(process, activities, field))) {
				continue;
			}
			if (byActivity) {
				activities.stream().filter(activity -> activityFields.stream().allMatch(field -> activityMatches(activity, field, userName)))
						.forEach(activity -> rows.add(new AdvanceSearchResult(process.key(), definitionId, activity.key())));
			} else {
				rows.add(new AdvanceSearchResult(process.key(), definitionId,
						activities.isEmpty() ? null : activities.get(activities.size() - 1).key()));
			}
		}
		countQuery.add(String.valueOf(rows.size()));
		int from = Math.min(Math.max(start, 0), rows.size());
		int to = limit > 0 ? Math.min(from + limit, rows.size()) : rows.size();
		return new ArrayList<>(rows.subList(from, to));
	}

	/** The same search outside a request and a search view. */
	public ArrayList<AdvanceSearchResult> AdavanceProcessSearch(AdvanceVariableForm[] searchVariables, String userName,
			int limit, int start, int orderType, String sortBy, Vector countQuery, boolean checkRights) {
		return AdavanceProcessSearch(searchVariables, userName, limit, start, orderType, sortBy, countQuery, checkRights, null, null);
	}

	/** How many rows the advanced search found: the count its search left in place of the count query. */
	public int getSizeAdavanceProcessSearch(AdvanceVariableForm[] searchVariables, String userName, String countQuery) {
		return Integer.parseInt(countQuery);
	}

	private static boolean processMatches(WfProcess process, List<WfActivity> activities, AdvanceVariableForm field) {
		switch (field.getName()) {
		case "processType":
		case "procDefId":
			return anyValue(field, value -> value.equals(process.getDefinition().getId()));
		case "procName":
			return anyValue(field, value -> contains(process.name(), value, field));
		case "procInitiator":
			return anyValue(field, value -> value.equals(process.getRequester()));
		case "procStateSelect":
			return anyValue(field, value -> process.state().startsWith(value));
		case "procStart":
			return activities.stream().mapToLong(WfActivity::getCreatedTime).min().stream().anyMatch(time -> inDates(time, field));
		case "procFinish":
			return process.state().startsWith("closed")
					&& activities.stream().mapToLong(WfActivity::getFinishTime).max().stream().anyMatch(time -> inDates(time, field));
		default:
			Object value = process.process_context().get(field.getName());
			return value != null && matches(value.toString(), field);
		}
	}

	private static boolean activityMatches(WfActivity activity, AdvanceVariableForm field, String userName) {
		switch (field.getName()) {
		case "taskName":
			return anyValue(field, value -> contains(activity.name(), value, field));
		case "taskStateSelect":
			return anyValue(field, value -> activity.state().startsWith(value));
		case "taskUser":
			return anyValue(field, value -> value.equals(activity.getResourceUsername()) || ActivityServiceImpl.isAssigned(activity, value));
		case "taskStart":
			return inDates(activity.getCreatedTime(), field);
		case "taskFinish":
			return activity.getFinishTime() > 0 && inDates(activity.getFinishTime(), field);
		case "onlyActiveTask":
			return ActivityServiceImpl.isOpen(activity);
		default:
			return userName.equals(activity.getResourceUsername()) || ActivityServiceImpl.isAssigned(activity, userName);
		}
	}

	private static boolean anyValue(AdvanceVariableForm field, Predicate<String> test) {
		for (String value : StringUtils.defaultString(field.getValue()).split(";")) {
			if (StringUtils.isNotBlank(value) && test.test(value.trim())) {
				return true;
			}
		}
		return false;
	}

	private static boolean contains(String text, String value, AdvanceVariableForm field) {
		return "on".equals(field.getUpperCase()) ? StringUtils.containsIgnoreCase(text, value) : StringUtils.contains(text, value);
	}

	/** A variable's value against the field: within its range, or equal to one of its values. */
	private static boolean matches(String text, AdvanceVariableForm field) {
		boolean ignoreCase = "on".equals(field.getUpperCase());
		if (SearchMode.RANGE.name().equals(field.getSearchMode())) {
			return (StringUtils.isBlank(field.getValue()) || compare(text, field.getValue().trim()) >= 0)
					&& (StringUtils.isBlank(field.getValue2()) || compare(text, field.getValue2().trim()) <= 0);
		}
		return anyValue(field, value -> ignoreCase ? value.equalsIgnoreCase(text) : value.equals(text));
	}

	private static int compare(String text, String bound) {
		if (NumberUtils.isCreatable(text) && NumberUtils.isCreatable(bound)) {
			return new BigDecimal(text).compareTo(new BigDecimal(bound));
		}
		return text.compareTo(bound);
	}

	/** A time within the field's dates (yyyy-MM-dd, the last day included). */
	private static boolean inDates(long time, AdvanceVariableForm field) {
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
		return (StringUtils.isBlank(field.getValue()) || day.compareTo(field.getValue().trim()) >= 0)
				&& (StringUtils.isBlank(field.getValue2()) || day.compareTo(field.getValue2().trim()) <= 0);
	}

}
