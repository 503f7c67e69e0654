package com.valdador.pwfl.archive;

import java.util.List;

/**
 * Reads and maintains protection rules for users and groups, and separate per-document-class
 * protections keyed by DocumentClassProtectionPk.
 */
public interface DocumentProtectionService {

	/**
	 * Get DocumentProctetions for (User/Group and condition)
	 * If username is null - get all defaults 
	 * If forGroups is true - get all from group 
	 * 
	 * @param username
	 * @param forGroups
	 * @param condition
	 * @return
	 */
	List<DocumentProtection> getDocumentProtectionForUser(String username, boolean forGroups, Long condition);

	/**
	 * Get DocumentProctetions for User and condition
	 * 
	 * @param username
	 * @param condition
	 * @return
	 */
	List<DocumentProtection> getDocumentProtectionForUser(String username, Long condition);

	/**
	 * Get DocumentProtetions for user's group and condition
	 * 
	 * @param groupName
	 * @param condition
	 * @return
	 */
	List<DocumentProtection> getDocumentProtectionForGroup(String groupName, Long condition);
	
	/**
	 * Get all rules assigned to resource. If relative == true all groups of user are also considered
	 * @param resource USER or GROUP
	 * @param relative if true group rules for user are considered as well
	 * @param condition index filter id or null if rule is independent of condition
	 * @return
	 */
	List<DocumentProtection> getDocumentProtectionForResource(String resource, boolean relative, Long condition);

	/**
	 * Get DocumentProctetions for Id
	 * 
	 * @param id
	 * @return
	 */
	List<DocumentProtection> getDocumentProtection(Long id);

	
	/**
	 * Removes a single rule by its id. The overload further down selects rules by user or group
	 * and document class instead.
	 */
	void deleteDocumentProtection(Long id);
	
	void createDocumentProtection(DocumentProtection documentProtection);
	
	void updateDocumentProtection(DocumentProtection documentProtection);

	/**
	 * Deletes protections assigned to the given resource.
	 * @param resource
	 * @param group
	 * @return
	 */
	int deleteByResource(String resource, boolean group);
	

	// ************** -DOCUMENT CLASS PROTECTION- *************** //
	void createDocumentClassProtection(DocumentClassProtection documentClassProtection);

	void updateDocumentClassProtection(DocumentClassProtection documentClassProtection);

	/**
	 * Looks up by composite key. The next overload reaches the same entity through user or group
	 * plus document class.
	 */
	DocumentClassProtection getDocumentClassProtection(DocumentClassProtectionPk documentClassProtectionPk);

	/**
	 * forGroups has the same meaning as in getDocumentProtectionForUser(String, boolean, Long).
	 */
	DocumentClassProtection getDocumentClassProtection(String username, boolean forGroups, Long documentClassId);

	void deleteDocumentClassProtection(DocumentClassProtectionPk documentClassProtectionPk);

	void deleteDocumentClassProtection(String username, boolean forGroups, Long documentClassId);

	/**
	 * Unlike deleteDocumentProtection(Long), this selects rules by user or group and document
	 * class, not by rule id.
	 */
	void deleteDocumentProtection(String username, boolean forGroups, Long documentClassId);

	/**
	 * retrieve DocumentClassIndexId from condition
	 * @param documentProtection
	 * @return
	 */
	Long getIndexIdFromCondition(DocumentProtection documentProtection);



}
