package com.talrarex.util.reports;

import com.talrarex.database.DBManagement;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;

/**
 * Who may make reports (the reports right, System.Reports) and run one (that right, or the report
 * is the user's own or shared with the user).
 */
public final class ReportPermissions {

	private ReportPermissions() {
	}

	/** With no report id: whether the user may make reports; with one: whether the user may run it. */
	public static boolean reportPermissions(String userName, String reportId) {
		int right = Authorization.CheckRight(RightTreeBuilder.builder().system().reports().build(), userName, false);
		if (right == Authorization.FULL_RIGHT) {
			return true;
		}
		return reportId != null && new DBManagement().hasRightsToReport(userName, reportId);
	}
}
