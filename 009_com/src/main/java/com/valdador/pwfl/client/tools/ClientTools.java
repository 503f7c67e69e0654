/*
 * Static helpers for workflow client code. They add admin comments, check which company symbols
 * get special handling, find the newest activity of given definitions in a process and link to its
 * history page, wrap varargs in lists, and cut the code part out of "code|description" criteria
 * values. The methods share no state, and the database-backed company check queries its table on
 * every call.
 */
package com.valdador.pwfl.client.tools;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.enhydra.shark.Shark;
import org.hibernate.type.StandardBasicTypes;

public class ClientTools {

	public static void addCommentAsAdmin(String sComment, String sActivityId, String sProcessId) {
		CommentService commentService = ServiceFactory.getCommentService();
		Date date = new Date();

		Comment comment = new Comment();
		comment.setActivityId(sActivityId);
		comment.setComment(sComment);
		comment.setProcessId(sProcessId);
		comment.setTimestamp(date.getTime());
		// Comments are always attributed to "admin" and stamped with the current time in epoch
		// milliseconds.
		comment.setUserId("admin");
		commentService.createComment(comment);

	}

	public static boolean companyUseGraffiti(String companySymbol) {
		// The match is exact and case-sensitive; a null symbol throws NullPointerException.
		if (companySymbol.equals("OTPG")) {
			return true;
		}
		return false;
	}

	public static boolean companyBookInNav(String companySymbol) {
		boolean isNavisionCompany = false;
		// StringUtils.equals is null-safe, so a null symbol matches only a null table value.
		Set<String> companySymbolList = getNavisionCompanyList();
		for (String company : companySymbolList) {
			if (StringUtils.equals(companySymbol, company)) {
				isNavisionCompany = true;
			}
		}
		return isNavisionCompany;
	}

	private static Set<String> getNavisionCompanyList() {
		Set<String> companyNameList = new HashSet<String>();
		String query = "SELECT companysymbol FROM pm_client_symbol_table_name";
		SQLBuilder builder = new SQLBuilder(query);
		builder.setQuery(query);
		builder.addScalar("companysymbol", StandardBasicTypes.STRING);
		SQLFinder finder = FinderFactory.getSQLFinder();
		List<Map<String, Object>> listOfMaps = finder.find(builder);
		for (Map<String, Object> map : listOfMaps) {
			companyNameList.add((String) map.get("companysymbol"));
		}
		return companyNameList;
	}

	public static boolean companyUseCHG(String companySymbol) {
		if (companySymbol.equals("CHG")) {
			return true;
		}
		return false;
	}

	public static String getLastActivityLink(String processId, String... sActivityDefIds) {
		// When no activity matches, the link carries an empty histActivityId; the base URL comes
		// from the "HTTPLink" Shark property.
		String activityId = getLastActivityId(processId, sActivityDefIds);
		String link = Shark.getInstance().getProperties().getProperty("HTTPLink");
		return link + "/ShowDetailHistory.do?histActivityId=" + activityId + "&ProcessId=" + processId;

	}

	public static String getLastActivityId(String processId, String... sActivityDefIds) {
		String result = "";
		Activity lastActivity = null;
		// Definition ids are tried in the given order, and the first one with any activity wins
		// even if a later id has a newer activity; "" means none matched.
		for (String sActivityDefId : sActivityDefIds) {
			lastActivity = getLastActivityByProcesIdAndActivityDefinitionId(processId, sActivityDefId);
			if (lastActivity != null) {
				result = lastActivity.getActivityId();
				break;
			}
		}

		return result;
	}

	private static Activity getLastActivityByProcesIdAndActivityDefinitionId(String processId, String sActivityDefId) {
		ActivityFinder activityFinder = FinderFactory.getActivityFinder();
		Activity result = null;
		List<Activity> activitis = activityFinder.findByProcessId(processId);
		for (Activity activity : activitis) {
			// Keeps the matching activity with the greatest start time, and on equal times the one
			// listed first stays. For example, start times 5, 9, 9 select the second activity.
			if (result == null && activity.getActivityDefinitionId().equals(sActivityDefId)) {
				result = activity;
			} else if (activity.getActivityDefinitionId().equals(sActivityDefId)
					&& result.getStartedTime().getTime() < activity.getStartedTime().getTime()) {
				result = activity;
			}
		}
		return result;
	}

	/**
	 * Same as createListAndAddValue: copies the arguments into a new mutable ArrayList.
	 */
	public static List<String> TABLE_SUFIX(String... strings) {
		List<String> resultList = new ArrayList<String>();
		for (String value : strings) {
			resultList.add(value);
		}
		return resultList;
	}

	public static List<String> createListAndAddValue(String... strings) {
		List<String> resultList = new ArrayList<String>();
		for (String value : strings) {
			resultList.add(value);
		}
		return resultList;
	}

	public static void convertDckeyFromCodePart(Map<String, String> mCriteria) {
		String newDCKey = getDCKEYFromCodePart(mCriteria);
		// Rewrites the DCKEY entry in place, keeping only its code part.
		mCriteria.put(Ids.DCKEY, newDCKey);
	}

	public static String getDCKEYFromCodePart(Map<String, String> mCriteria) {
		return getCodeFromCodePart(mCriteria, Ids.DCKEY);
	}

	public static String getCodeFromCodePart(Map<String, String> mCriteria, String id) {
		String dcKeyValue = mCriteria.get(id);
		// The -1 limit keeps empty fields, but only the first field is used: "AB12 | Name" gives
		// "AB12", "|x" gives "", and a value without "|" is returned trimmed whole. A missing key
		// throws NullPointerException.
		String[] splitDCKEY = dcKeyValue.split("\\|", -1);
		dcKeyValue = splitDCKEY[0];
		dcKeyValue = dcKeyValue.trim();
		return dcKeyValue;
	}
}
