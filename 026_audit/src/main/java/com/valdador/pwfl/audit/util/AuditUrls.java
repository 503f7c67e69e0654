/*
 * Maps each audited action to the URL fragment or servlet class name that identifies its request,
 * and resolves such a string back to its constant by exact, case-sensitive comparison, returning
 * UNKNOWN when nothing matches. Values come in three shapes: single path names, slash-separated
 * paths and fully qualified class names. A lookup string can only match when it has the same shape
 * as the stored value.
 */
package com.valdador.pwfl.audit.util;

public enum AuditUrls {
	
	LOGOUT("Logout"),
	SAVE_ACTIVITY_FORM("SaveActivityForm"),
	/**
	 * ACCEPT_ACTIVITY and PROCESS_FLOW_ACCEPT_ACTIVITY hold different paths, so a request string
	 * resolves to at most one of them.
	 */
	ACCEPT_ACTIVITY("form/accept"),
	SEARCH_USER("SearchUser"),
	ADD_SYSTEM_PROTECTION("AddSystemProtection"),
	DELETE_SYSTEM_PROTECTION("DeleteSystemProtection"),
	DELETE_FLAT_SYSTEM_PROTECTION("DeleteFlatSystemProtection"),
	ADD_POSITION("AddPosition"),
	DELETE_POSITION("DeletePosition"),
	DELETE_ROLE_FROM_POSITION("DeletePositionRole"),
	SEARCH_POSITION("SearchPosition"),
	ADD_ORG_UNIT("AddOrgUnit"),
	DELETE_ORG_UNIT("DeleteOrgUnit"),
	SEARCH_ORG_UNIT("SearchOrgUnit"),
	ADD_LINK("AddLink"),
	ADD_DIRECTORY("AddDirectory"),
	DELETE_DIRECTORY("DeleteDirectory"),
	ADD_DEVICE("AddDevice"),
	DELETE_DEVICE("DeleteDevice"),
	ADD_DOMAIN("AddDomain"),
	DELETE_DOMAIN("DeleteDomain"),
	STATS("Stats"),
	CHECKOUT_FILE_FROM_ARCHIVE("CheckOutFile"),
	CHECKOUT_FILE_FROM_PROCESS("form/documents/checkOut"),
	PROCESS_FLOW_ACCEPT_ACTIVITY("processFlow/acceptActivity"),
	FORM_SAVE("form/save"),
	ADD_NOTIFICATION("AddNotification"),
	DELETE_NOTIFICATION("DeleteNotification"),
	ADD_DOCUMENT_TEMPLATE("AddDocumentTemplate"),
	DELETE_DOCUMENT_TEMPLATE("DeleteDocumentTemplate"),
	/**
	 * Entries like this one hold a fully qualified servlet class name rather than a path, so they
	 * match only when the lookup string is that exact class name.
	 */
	USER_NOTIFICATIONS("com.talrarex.servlet.notifications.NotificationConfigurationGridServlet"),
	ADD_PROCESS_PROTECTION("AddProcessProtection"),
	DELETE_PROCESS_PROTECTION("DeleteProcessProtection"),
	UNINSTALL_MODULE("UninstallPlugin"),
	ADD_COMMENT_TO_ACTIVITY("form/comments/add"),
	DELETE_COMMENT_FROM_ACTIVITY("form/comments/delete"),
	DELETE_DOCUMENT_FROM_PROCESS("DeleteDocumentFromProcess"),
	PROCESS_DETAILS("ShowProcessHistory"),
	ACTIVITY_DETAILS("ShowDetailHistory"),
	DELETE_DOCUMENT_FROM_ARCHIVE("DeleteDocument"),
	DELETE_SEARCHED_DOCUMENTS("DeleteSearchedDocuments"),
	DEACTIVATE_USER("userdeactivation/deactivate"),
	EDIT_DEACTIVATED_USER("userdeactivation/change"),
	CHANGE_DOCUMENT_INDEXES("ChangeDocument"),
	DELETE_PROCESS("DeleteProcess"),
	SUSPEND_ACTIVITY("SuspendActivity"),
	ABORT_ACTIVITY("AbortActivity"),
	ACCEPT_MANY_ACTIVITIES("AcceptManyActivities"),
	ADD_DOCUMENT_VIEW("AddDocumentView"),
	CHANGE_DOCUMENT_VIEW("ChangeDocumentView"),
	DELETE_DOCUMENT_VIEW("DeleteDocumentView"),
	RUN_VIEW("SearchViewFromUserView"),
	LOAD_LICENSE("com.valdador.pwfl.servlet.LicenseLoad"),
	ADD_LINK_INDEX("AddLinkIndex"),
	DELETE_LINK_INDEX("DeleteLinkIndex"),
	ADD_LINK_CONNECTION("AddLinkConnection"),
	DELETE_LINK_CONNECTION("DeleteLinkConnection"),
	ADD_LINK_PROTECTION("AddLinkProtection"),
	CHANGE_LINK_PROTECTION("ChangeLinkProtection"),
	DELETE_LINK_PROTECTION("DeleteLinkProtection"),
	CHANGE_PASSWORD("ShowUserInfo"),
	PACKAGE_MANAGEMENT("com.talrarex.servlet.packages.PackageManagementServlet"),
	ADD_REPORT("SaveReport"),
	ADD_JASPER_REPORT("JasperReportCreate"),
	RUN_REPORT("ReportCreate"),
	RUN_REPORT_SQL("SQLReportCreate"),
	RUN_SAVED_REPORT("CreateSavedReport"),
	FILTER_REPORT("ReportFilter"),
	ADD_MODULE_RIGHT("AddPluginRight"),
	DELETE_MODULE_RIGHT("DeletePluginRight"),
	ADD_SCHEDULED_TASK("com.talrarex.servlet.scheduledTasks.NewScheduledTaskServlet"),
	MANAGE_SCHEDULED_TASK("com.talrarex.servlet.scheduledTasks.ScheduledTasksServlet"),
	AUTO_LOGIN("AutoLogin"),
	/**
	 * AUTO_LOGOUT matches the heartbeat request, not a logout path; LOGOUT is a separate entry
	 * with its own value.
	 */
	AUTO_LOGOUT("heartbeat"),
	CREATE_SYSTEM_PARAMETER("system/parameters/create"),
	REMOVE_SYSTEM_PARAMETER("system/parameters/delete"),
	CHANGE_SYSTEM_PARAMETER("system/parameters/update/multiple"),
	DELETE_PROCESSES("DeleteAdvanceSearchedProcesses"),
	ABORT_PROCESSES("AbortAdvanceSearchedProcesses"),
	/**
	 * Fallback returned by getByUrl. Its url is empty, and no other entry is, so an empty lookup
	 * string also resolves here.
	 */
	UNKNOWN("");
	
	
	/**
	 * Set once by the constructor and never reassigned within this enum.
	 */
	private String url;
	
	private AuditUrls(String url){
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
	
	/**
	 * Scans values() in declaration order and returns the first constant whose url equals the
	 * argument exactly. "form/save" gives FORM_SAVE, while "Form/Save" or "/form/save" gives
	 * UNKNOWN. A null argument makes compareTo throw NullPointerException.
	 */
	public static AuditUrls getByUrl(String url){
		for (AuditUrls auditUrl : AuditUrls.values()) {
			if(auditUrl.getUrl().compareTo(url) == 0){
				return auditUrl;
			}
		}
		return UNKNOWN;
	}
	
}
