package com.valdador.pwfl.administration.archive;

import com.talrarex.database.authorization.Right;
import com.talrarex.database.authorization.RightsManager;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocClassProtectorUtils;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassProtection;
import com.valdador.pwfl.archive.DocumentClassProtectionPk;
import com.valdador.pwfl.archive.DocumentDetachProtectionTypes;
import com.valdador.pwfl.archive.DocumentProtection;
import com.valdador.pwfl.archive.DocumentProtectionService;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.workflow.constant.DocumentAuthorizationConditionType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The rights of users and groups to a document class as the API reads and writes them: the
 * levels and permissions kept by {@link Authorization} under System.Archive.DocClasses.{id}, the
 * logical connection of a resource's conditions and its conditions (DocumentProtectionService),
 * as the Struts protection screens keep them.
 */
@Service
public class DocumentClassProtectionService {

	private static final String CLASS_LEVEL = "System.Archive.DocClasses.";
	private static final String RELEASE = "release";

	@Autowired
	private DocumentProtectionService documentProtectionService;

	/** The users and groups with rights to the class, each with its rights and conditions. */
	public List<DocumentClassRightInfo> getDocumentClassRights(Long documentClassId) {
		String classLevel = RightsManager.normalize(CLASS_LEVEL + documentClassId) + ".";
		Map<String, DocumentClassRightInfo> byResource = new LinkedHashMap<>();
		for (Right right : DocClassProtectorUtils.fullRightsBelow(classLevel)) {
			DocumentClassRightInfo info = byResource.computeIfAbsent(right.isGroup() + ":" + right.getResource(),
					key -> newInfo(right.getResource(), right.isGroup()));
			apply(info, right.getLevel().substring(classLevel.length()));
		}
		for (DocumentProtection protection : documentProtectionService.getDocumentProtection(documentClassId)) {
			byResource.computeIfAbsent(protection.getIsGroup() + ":" + protection.getUserId(),
					key -> newInfo(protection.getUserId(), protection.getIsGroup())).getConditions()
					.add(new DocumentClassRightInfo.Condition(protection.getId(), protection.getConditionType(), protection.getCondition()));
		}
		for (DocumentClassRightInfo info : byResource.values()) {
			DocumentClassProtection protection = documentProtectionService.getDocumentClassProtection(info.getResourceName(),
					info.isGroup(), documentClassId);
			if (protection != null) {
				info.setLogicalConnection(protection.getLogicalConnection());
			}
		}
		return new ArrayList<>(byResource.values());
	}

	/**
	 * What the user may do with the class's document: the highest of read, modify and delete that
	 * the rights tree gives him (his own, his groups' or inherited), when the document meets the
	 * conditions of his or his groups' rights to the class (joined by their logical connection, AND
	 * unless OR), or no such right is bound by conditions over the indexes; null for none.
	 */
	public DocumentRightType getDocumentRightForUser(DocumentClass documentClass, List<DocumentClassRightInfo> rights, long fileId,
			String userName, Set<UserGroup> userGroups) {
		Set<String> groups = userGroups.stream().map(UserGroup::getName).collect(Collectors.toSet());
		List<DocumentClassRightInfo> own = rights.stream()
				.filter(info -> info.isGroup() ? groups.contains(info.getResourceName()) : info.getResourceName().equals(userName))
				.collect(Collectors.toList());
		boolean meetsConditions = own.isEmpty() || own.stream().anyMatch(info -> meetsConditions(documentClass.getId(), info, fileId));
		if (!meetsConditions) {
			return null;
		}
		DocumentRightType[] types = { DocumentRightType.DELETE, DocumentRightType.MODIFY, DocumentRightType.READ };
		DocumentClassRightType[] paths = { DocumentClassRightType.DELETE, DocumentClassRightType.MODIFY, DocumentClassRightType.READ };
		for (int i = 0; i < types.length; i++) {
			if (Authorization.CheckRight(CLASS_LEVEL + documentClass.getId() + "." + paths[i].subPath, userName, false) == 0) {
				return types[i];
			}
		}
		return null;
	}

	private static boolean meetsConditions(Long documentClassId, DocumentClassRightInfo info, long fileId) {
		// a comparison of index values is a condition on the document's row; the user's units and processes are not
		// evaluated here, so such a condition is not met
		List<String> conditions = info.getConditions().stream()
				.map(condition -> DocumentAuthorizationConditionType.COMPAREVALUES.getValue().equals(condition.getType())
						&& StringUtils.isNotBlank(condition.getCondition()) ? condition.getCondition() : "1 = 0")
				.collect(Collectors.toList());
		if (conditions.isEmpty()) {
			return true;
		}
		String connection = "OR".equalsIgnoreCase(info.getLogicalConnection()) ? " OR " : " AND ";
		SQLBuilder builder = new SQLBuilder("SELECT fileid FROM pm_idx000" + documentClassId + " WHERE fileid = :fileId AND ("
				+ conditions.stream().map(condition -> "(" + condition + ")").collect(Collectors.joining(connection)) + ")");
		builder.setParameter("fileId", fileId);
		return !FinderFactory.getSQLFinder().find(builder).isEmpty();
	}

	/** The right of the user or group to the class; without one, a right that allows nothing. */
	public DocumentClassRightInfo getDocumentClassRight(String resourceId, boolean isGroup, Long documentClassId) {
		return getDocumentClassRights(documentClassId).stream()
				.filter(info -> info.isGroup() == isGroup && info.getResourceName().equals(resourceId)).findFirst()
				.orElseGet(() -> newInfo(resourceId, isGroup));
	}

	/** Grants the right, its logical connection and its conditions. */
	public void addDocumentClassRight(Long documentClassId, UpsertDocumentClassRightDto right) {
		if (StringUtils.isBlank(right.getResourceName())) {
			throw new IllegalArgumentException("No user or group given");
		}
		grant(documentClassId, right);
		for (CreateDocumentRightConditionDto condition : right.getConditions()) {
			condition.setResourceName(right.getResourceName());
			condition.setGroup(right.isGroup());
			addDocumentClassRightCondition(documentClassId, condition);
		}
	}

	/** Replaces the user's or group's rights to the class and their logical connection. */
	public void updateDocumentClassRight(Long documentClassId, UpsertDocumentClassRightDto right) {
		if (StringUtils.isBlank(right.getResourceName())) {
			throw new IllegalArgumentException("No user or group given");
		}
		Authorization.deleteRight(CLASS_LEVEL + documentClassId, right.getResourceName(), right.isGroup());
		grant(documentClassId, right);
	}

	/** The logical connection and the conditions of the user or group on the class. */
	public void deleteDocumentClassProtection(String resourceId, boolean isGroup, Long documentClassId) {
		documentProtectionService.deleteDocumentClassProtection(resourceId, isGroup, documentClassId);
		documentProtectionService.deleteDocumentProtection(resourceId, isGroup, documentClassId);
	}

	/** The logical connections and conditions of the user or group on every class. */
	public void deleteDocumentClassProtectionForResource(String resourceId, boolean isGroup) {
		documentProtectionService.deleteByResource(resourceId, isGroup);
	}

	/**
	 * Adds the condition: an index compared with the value (negated when asked), or the index
	 * column alone for the organizational unit types; the process types name no index.
	 */
	public void addDocumentClassRightCondition(Long documentClassId, CreateDocumentRightConditionDto condition) {
		DocumentAuthorizationConditionType type = condition.getType();
		if (type == null || StringUtils.isBlank(condition.getResourceName())) {
			throw new IllegalArgumentException("A condition needs its type and its user or group");
		}
		String text = null;
		switch (type) {
			case USERPROCESS:
			case USEROUPROCESS:
			case USERSUBOUPROCESS:
				break;
			case COMPAREVALUES:
				if (StringUtils.isBlank(condition.getOperator()) || condition.getValue() == null
						|| !condition.getOperator().trim().matches("(?i)=|<>|!=|<|>|<=|>=|(NOT\\s+)?LIKE")) {
					throw new IllegalArgumentException("A comparison needs its operator and value");
				}
				text = indexColumn(condition) + " " + condition.getOperator() + " '" + condition.getValue().replace("'", "''") + "'";
				if (condition.isNegation()) {
					text = "NOT (" + text + ")";
				}
				break;
			default:
				text = indexColumn(condition);
		}
		documentProtectionService.createDocumentProtection(DocumentProtection.builder().documentClass(new DocumentClass(documentClassId))
				.userId(condition.getResourceName()).isGroup(condition.isGroup()).conditionType(type.getValue()).condition(text).build());
	}

	public void deleteDocumentClassRightCondition(Long conditionId) {
		documentProtectionService.deleteDocumentProtection(conditionId);
	}

	private static String indexColumn(CreateDocumentRightConditionDto condition) {
		if (condition.getDocumentClassIndexId() == null) {
			throw new IllegalArgumentException("The condition needs its index");
		}
		return "idx000" + condition.getDocumentClassIndexId();
	}

	private void grant(Long documentClassId, UpsertDocumentClassRightDto right) {
		String level = CLASS_LEVEL + documentClassId + ".";
		String resource = right.getResourceName();
		boolean group = right.isGroup();
		if (right.getRightLevel() == DocumentClassRightType.DELETE) {
			Authorization.AddRight(level + DocumentClassRightType.DELETE.subPath, resource, group, true);
		}
		if (right.getRightLevel() == DocumentClassRightType.DELETE || right.getRightLevel() == DocumentClassRightType.MODIFY) {
			Authorization.AddRight(level + DocumentClassRightType.MODIFY.subPath, resource, group, true);
		}
		if (right.getRightLevel() != null) {
			Authorization.AddRight(level + DocumentClassRightType.READ.subPath, resource, group, true);
		}
		if (right.isCanAddDocumentInArchive() && right.isCanAddDocumentInProcess()) {
			Authorization.AddRight(level + RELEASE, resource, group, true);
		} else if (right.isCanAddDocumentInArchive()) {
			Authorization.AddRight(level + DocumentClassRightType.RELEASE_ARCHIVE.subPath, resource, group, true);
		} else if (right.isCanAddDocumentInProcess()) {
			Authorization.AddRight(level + DocumentClassRightType.RELEASE_PROCESS.subPath, resource, group, true);
		}
		if (right.isCanPrint()) {
			Authorization.AddRight(level + DocumentClassRightType.PRINTING.subPath, resource, group, true);
		}
		if (right.isCanShowAllDocuments()) {
			Authorization.AddRight(level + DocumentClassRightType.TASKS.subPath, resource, group, true);
		}
		if (right.isCanShowByLink()) {
			Authorization.AddRight(level + DocumentClassRightType.SHOW_BY_LINK.subPath, resource, group, true);
		}
		if (right.getDocumentDetachType() != null && right.getDocumentDetachType() != DocumentDetachProtectionTypes.DEFAULT) {
			Authorization.AddRight(level + right.getDocumentDetachType().getRightSubPath(), resource, group, true);
		}
		if (StringUtils.isNotBlank(right.getLogicalConnection())) {
			documentProtectionService.createDocumentClassProtection(new DocumentClassProtection(
					new DocumentClassProtectionPk(documentClassId, group, resource), right.getLogicalConnection()));
		}
	}

	private static DocumentClassRightInfo newInfo(String resource, boolean group) {
		DocumentClassRightInfo info = new DocumentClassRightInfo();
		info.setResourceName(resource);
		info.setGroup(group);
		return info;
	}

	/** Sets what the right below the class's level (its sub-path) allows. */
	private static void apply(DocumentClassRightInfo info, String subPath) {
		if (RELEASE.equals(subPath)) {
			info.setCanAddDocumentInArchive(true);
			info.setCanAddDocumentInProcess(true);
			return;
		}
		for (DocumentDetachProtectionTypes detach : DocumentDetachProtectionTypes.values()) {
			if (detach != DocumentDetachProtectionTypes.DEFAULT && detach.getRightSubPath().equals(subPath)) {
				info.setDocumentDetachType(detach);
			}
		}
		for (DocumentClassRightType type : DocumentClassRightType.values()) {
			if (!type.subPath.equals(subPath)) {
				continue;
			}
			switch (type) {
				case READ:
				case MODIFY:
				case DELETE:
					if (info.getRightLevel() == null || info.getRightLevel().ordinal() < type.ordinal()) {
						info.setRightLevel(type);
					}
					break;
				case RELEASE_ARCHIVE:
					info.setCanAddDocumentInArchive(true);
					break;
				case RELEASE_PROCESS:
					info.setCanAddDocumentInProcess(true);
					break;
				case PRINTING:
					info.setCanPrint(true);
					break;
				case TASKS:
					info.setCanShowAllDocuments(true);
					break;
				case SHOW_BY_LINK:
					info.setCanShowByLink(true);
					break;
				default:
					break;
			}
		}
	}
}
