/*
 * Derives the document filters a user may see in class Dokumenty Umowy from SQL permission tables.
 * getIndexes first checks PM_RIGHTS for a row granting the user, or any of the user's groups,
 * rights on the class. Only then does it collect index conditions from
 * pm_docclassconditionprotection for the user and for each group, parsing each condition into a
 * SimpleIndexFilter. Without general rights the list is empty, so a ClientDocumentFinder driven by
 * it finds nothing.
 */
package com.valdador.pwfl.client.document;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.archive.search.IndexFilter;
import com.valdador.pwfl.archive.search.SimpleIndexFilter;
import com.valdador.pwfl.client.tools.ClientSQLTools;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DocumentFinderIndexesByPermission implements DocumentFinderIndexesGetter {

	private String userName;
	
	

	/**
	 * Placeholders are the user or group name and the class id; quotes in the name are doubled by
	 * escapeQuotes before formatting.
	 */
	private static final String GENERAL_RIGTHS_QUERY = "SELECT * FROM PM_RIGHTS WHERE RESOURCE_ID LIKE '%s' AND RIGHT_LEVEL LIKE 'system.archive.docclasses.%s'";

	private static final String RIGTHS_WITH_INDEXES = "SELECT * FROM pm_docclassconditionprotection WHERE userid LIKE '%s' AND docclassid = %s";

	/**
	 * Column that holds a condition text such as idx17 = 'ABC'.
	 */
	private static final String CONDITION_COLUMN_NAME = "condition";
	
	
	public DocumentFinderIndexesByPermission(String userName) {
		this.userName = userName;
	}

	@Override
	public List<IndexFilter> getIndexes() {
		List<IndexFilter> result = new ArrayList<>();

		boolean userHasRightsFromClass = checkUserHasGeneralRights();

		if (userHasRightsFromClass) {
			result = getIndexesByUserName();
			result.addAll(getIndexesByUserGroup());

		}

		return result;
	}
	
	private boolean checkUserHasGeneralRights() {
		// The user's own name is tried first, then each group in turn, stopping at the first one
		// that has a matching row.
		boolean rigthsByUserName = checkUserHasGeneralUserRightsByResourceId(userName);
		if (rigthsByUserName) {
			return true;
		}
		else {
			Set<UserGroup> findUserGroup = getUserGroup();
			for (UserGroup group : findUserGroup) {
				boolean rigthsByUserGroup = checkUserHasGeneralUserRightsByResourceId(group.getName());
				if (rigthsByUserGroup) {
					return true;
				}
			}
		}
		
		return false;
		
	}


	private boolean checkUserHasGeneralUserRightsByResourceId(String resourceId) {
		Long classId = ClientDocumetTools.getClassIdByClassName("Dokumenty Umowy");
		
		boolean result = false;
		String query = String.format(GENERAL_RIGTHS_QUERY, escapeQuotes(resourceId), classId.toString());

		ClientSQLTools sql = new ClientSQLTools();
		List<Map<String, Object>> queryResult = sql.selectQuery(query);

		// Any returned row counts as having rights; a null result counts as none.
		if (queryResult != null && queryResult.size() > 0) {
			result = true;
		}
		return result;
	}

	private List<IndexFilter> getIndexesByUserGroup() {
		// Reloads the user with its groups, a second lookup after the one made in
		// checkUserHasGeneralRights.
		Set<UserGroup> findUserGroup = getUserGroup();

		List<IndexFilter> result = new ArrayList<>();
		for (UserGroup group : findUserGroup) {
			String groupName = group.getName();
			List<IndexFilter> filtersByGroup = getIndexesByUserOrGroupName(groupName);
			result.addAll(filtersByGroup);
		}
		return result;
	}

	private Set<UserGroup> getUserGroup() {
		UserFinder uf = FinderFactory.getUserFinder();
		User findUser = uf.findByUserName(userName, "groups");
		return findUser.getGroups();
	}

	private List<IndexFilter>  getIndexesByUserName() {
		return getIndexesByUserOrGroupName(userName);
	}

	private List<IndexFilter> getIndexesByUserOrGroupName(String name) {
		List<IndexFilter> result = new ArrayList<>();
		
		Long classId = ClientDocumetTools.getClassIdByClassName("Dokumenty Umowy");
		
		String query = String.format(RIGTHS_WITH_INDEXES, escapeQuotes(name), classId.toString());

		ClientSQLTools sql = new ClientSQLTools();
		List<Map<String, Object>> queryResult = sql.selectQuery(query);
		result = convertUserArchiwePermissionsToMapWithIds(queryResult);
		
		return result;
	}

	// doubles single quotes so the value stays inside the SQL string literal
	private String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private List<IndexFilter> convertUserArchiwePermissionsToMapWithIds(
			List<Map<String, Object>> userArchiwePermissionsByAgreementDocClass) {
		List<IndexFilter> result = new ArrayList<>();

		for (Map<String, Object> recordFromDB : userArchiwePermissionsByAgreementDocClass) {
			String sCondition = (String) recordFromDB.get(CONDITION_COLUMN_NAME);
			// Empty conditions and conditions without '=' are skipped.
			if (!sCondition.isEmpty() && sCondition.indexOf("=") > -1) {
				// condition has the form: idx<indexId> = '<value>'
				String[] aCondition = sCondition.split("=", -1);
				String sIndexId = aCondition[0].trim();
				String sIndexValue = aCondition[1].trim();
				sIndexValue = sIndexValue.replace("\'", "");
				
				Long indexid = getProcessIdByIndexIdDB(sIndexId);
				
				SimpleIndexFilter simpleIndex = new SimpleIndexFilter(indexid, sIndexValue);
				result.add(simpleIndex);

			}
		}

		return result;
	}

	/**
	 * Removes every "idx" and parses the rest as a Long; a non-numeric remainder throws
	 * NumberFormatException.
	 */
	private Long getProcessIdByIndexIdDB(String sIndexId) {
		sIndexId = sIndexId.trim();
		sIndexId = sIndexId.replace("idx", "");
		return Long.valueOf(sIndexId);
	}
	
}
