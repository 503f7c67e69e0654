/*
 * Builds the rights rows that a document class's screens show, and finds the protector classes on
 * the class path. For the interface protection source, the rows carry only the class's protectors
 * as the database lists them. For any other source, the full rights whose level starts with the
 * class's level are read in one Hibernate transaction and folded into one row per user or group.
 * getAllDocClassProtectors does not depend on the rest: it scans two base packages and makes one
 * instance of each matching class.
 */
package com.talrarex.util;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassConditionProtectionTable;
import com.talrarex.database.authorization.Right;
import com.talrarex.database.authorization.RightsManager;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.util.ClassUtils;

/**
 * The rights of document classes as their screens list them.
 */
public final class DocClassProtectorUtils {

	/**
	 * Compared to the protection source ignoring case, so "InterfaceProtection" also selects the
	 * protectors.
	 */
	private static final String INTERFACE_PROTECTION = "interfaceProtection";

	private DocClassProtectorUtils() {
	}

	/**
	 * The users and groups with rights to the class, each with what they may do; for the interface
	 * protection, the class's protectors.
	 */
	public static ArrayList<DocClassProtection> getUserRightList(HttpServletRequest request, String docclassId,
			String protectionSource) {
		ArrayList<DocClassProtection> rows = new ArrayList<>();
		// A null or blank class id returns the empty list without touching the database.
		if (docclassId == null || docclassId.isBlank()) {
			return rows;
		}
		if (INTERFACE_PROTECTION.equalsIgnoreCase(protectionSource)) {
			for (DocClassConditionProtectionTable protection : DBManagement.GetDocClassProtectors(docclassId)) {
				DocClassProtection row = new DocClassProtection();
				row.setProtector(protection.getProtector());
				rows.add(row);
			}
			return rows;
		}
		String classLevel = RightsManager.normalize("System.Archive.DocClasses." + docclassId) + ".";
		// The key joins the group flag and the resource, so a user and a group of the same name
		// get separate rows; the LinkedHashMap keeps the query's order.
		Map<String, DocClassProtection> byResource = new LinkedHashMap<>();
		for (Right right : fullRightsBelow(classLevel)) {
			DocClassProtection row = byResource.computeIfAbsent(right.isGroup() + ":" + right.getResource(), key -> {
				DocClassProtection created = new DocClassProtection();
				created.setUserId(right.getResource());
				created.setGroup(right.isGroup());
				return created;
			});
			// The level only ever rises, whatever order the rights come in: read, then delete,
			// then modify gives "read", then "delete", and "delete" stays. Suffixes not listed
			// here, deeper ones included, are ignored.
			switch (right.getLevel().substring(classLevel.length())) {
				case "delete":
					row.setRightLevel("delete");
					break;
				case "modify":
					if (!"delete".equals(row.getRightLevel())) {
						row.setRightLevel("modify");
					}
					break;
				case "read":
					if (row.getRightLevel().isEmpty()) {
						row.setRightLevel("read");
					}
					break;
				// A plain release right grants adding in both the archive and processes.
				case "release":
					row.setAddDocumentInArchive(true);
					row.setAddDocumentInProcess(true);
					break;
				case "release.archive":
					row.setAddDocumentInArchive(true);
					break;
				case "release.process":
					row.setAddDocumentInProcess(true);
					break;
				case "printing":
					row.setPrinting(true);
					break;
				case "tasks":
					row.setShowAllDocuments(true);
					break;
				default:
					break;
			}
		}
		rows.addAll(byResource.values());
		return rows;
	}

	/** The full rights granted below the level (which ends with a dot), by resource, each resource's in the order they were given. */
	public static List<Right> fullRightsBelow(String level) {
		// The "%" makes this a prefix match. The ordering groups each resource's rights together,
		// oldest id first.
		return TransactionWrapper.get().doInHibernateTransaction((TransactionWrapper.HibernateCallable<List<Right>>) session -> session
				.createQuery("from Right r where r.level like :prefix and r.type = :full order by r.isGroup, r.resource, r.id", Right.class)
				.setParameter("prefix", level + "%").setParameter("full", Right.FULL).list());
	}

	/** A protector of each class on the program's class path that is one. */
	public static List<DocClassProtector> getAllDocClassProtectors() {
		// With default filters off, only the assignable-type filter below selects classes. The
		// scanner's candidate check keeps concrete, independent classes, so the interface itself
		// is not returned.
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.addIncludeFilter(new AssignableTypeFilter(DocClassProtector.class));
		List<DocClassProtector> protectors = new ArrayList<>();
		for (String basePackage : new String[] { "com.talrarex", "com.valdador" }) {
			for (BeanDefinition candidate : scanner.findCandidateComponents(basePackage)) {
				Class<?> type = ClassUtils.resolveClassName(candidate.getBeanClassName(), DocClassProtectorUtils.class.getClassLoader());
				// Each protector needs a no-argument constructor; otherwise BeanUtils throws and
				// the whole scan fails.
				protectors.add((DocClassProtector) BeanUtils.instantiateClass(type));
			}
		}
		return protectors;
	}
}
