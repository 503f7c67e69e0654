/*
 * Lists every system parameter the code knows about, pairing each configuration key with a default
 * value and a flag saying whether a change takes effect only after a restart. Defaults are held as
 * Object and are a Boolean, String, Long or null depending on the entry, so readers must cast to
 * match the entry. byKey turns a stored key string back into its constant by exact match.
 * doesNeedRestart builds on byKey, treating keys not declared here as not needing a restart.
 */
package com.valdador.pwfl.administration.configuration;

import java.util.Arrays;
import java.util.Optional;

import lombok.Getter;

/**
 * Lombok generates getKey, getDefaultValue and getNeedsRestart. The fields have no setters, so
 * callers always see the values fixed at declaration.
 */
@Getter
public enum DefinedSystemParameter {

	/**
	 * Two-argument entries get needsRestart false. Entries with a third argument set it
	 * explicitly, and an explicit false behaves exactly like leaving it out.
	 */
	OPTIONAL_VIEWS_RIGHT("Rights.Views.Enabled", false),
	OPTIONAL_USER_ACCOUNT_RIGHT("Rights.UserAccount.Enabled", false),
	UNIVERSAL_PASSWORD("UniversalPassword", "<universal-password>"),
	SYSTEM_TYPE("SystemType", "Production"),
	SYSTEM_NAME("SystemName", ""),
	SYSTEM_ID("SystemId", ""),
	ACTIVATE_DEADLINE_NOTIFICATIONS("ActivateDeadlineNotifications", true, true),
	PM_IDX_SHORT_TIMESTAMP_FORMAT_ENABLED("PM_IDX.ShortTimestampFormat.Enabled", true),
	ACTIVITYFORM_LIVEVALIDATION("activityform.livevalidation", true),
	/**
	 * Numeric defaults use long literals, so the stored Object is a Long, not an Integer. Casting
	 * such a defaultValue to Integer fails with ClassCastException.
	 */
	CACHE_DATACHOOSER_LIMIT("Cache.DataChooser.Limit", 100000L),
	CACHE_DATACHOOSER_EXPIREAFTER("Cache.DataChooser.ExpireAfter", 1200L),
	FORM_DATEFIELD_FORMAT("Form.DateField.Format", ""),
	FORM_DOCUMENTVIEW_PINBYDEFAULT("Form.DocumentView.PinByDefault", true),
	FORM_DATACHOOSER_AUTOMAPPING_ENABLED("Form.DataChooser.AutoMapping.Enabled", false),
	CLIENTSCRIPTS_CACHING("ClientScripts.Caching", "VERSION"),
	CLIENTSCRIPTS_CACHEMAXAGE("ClientScripts.CacheMaxAge", 600L),
	DECIMAL_SEPARATOR("DecimalSeparator", ","),
	ACTIVITYFORM_THOUSANDSEPARATOR("activityform.thousandseparator", " "),
	BUFOR_USERNAME("Bufor.username", "admin"),
	BUFOR_PASSWORD("Bufor.password", ""),
	ADMIN_PASSWORD("AdminPassword", ""),
	SHOW_CALENDAR_CART("ShowCalendarCart", false),
	AUTHENTICATION_INTERCEPTORCLASS("Authentication.InterceptorClass", "", true),
	AUTHENTICATION_INTERCEPTORCLASSSINGLETON("Authentication.InterceptorClassSingleton", true, true),
	AUTHORIZE_USER_FOR_FILE("AuthorizeUserForFile", true),
	AUTO_LOGIN("AutoLogin", false),
	CASE_SENSITIVE_LOGIN("CaseSensitiveLogin", true),
	SINGLE_SESSION("SingleSession", false),
	HTTPLINK("HTTPLink", "http://localhost:8080/PlusWorkflow"),
	HTTPPREFIX("httpPrefix", "http:"),
	DOCUMENT_EXPIRATION_PERIOD("DocumentExpirationPeriod", 5L, true),
	ADDITIONAL_FILE_RIGHTS("AdditionalFileRights", ""),
	/**
	 * A null default means the entry carries no value. Code reading defaultValue must handle null
	 * here and for every other entry declared with null.
	 */
	REPORT_PDF_EMPTYVALUE("Report.PDF.EmptyValue", null),
	ARCHIVE_DOCUMENTCLASS_SEARCH_FULLTEXT_ENABLED("Archive.DocumentClass.Search.FullText.Enabled", false),
	ARCHIVE_DOCUMENTCLASS_SEARCH_FULLTEXT_LIMIT("Archive.DocumentClass.Search.FullText.Limit", 500L),
	CHECK_TEXT_AS_NUMBER_IN_ADVANCE_SEARCH_EXPORT("CheckTextAsNumberInAdvanceSearchExport", false),
	PACK_SIZE_IN_ADVANCE_SEARCH_EXPORT("PackSizeInAdvanceSearchExport", 1000L),
	USE_SYSTEM_REPORT_EXCEL_EXPORT("UseSystemReportExcelExport", true),
	USE_SYSTEM_ARCHIVE_EXCEL_EXPORT("UseSystemArchiveExcelExport", true),
	NOLOCK("NOLOCK", true),
	DT_CONF_GETLOCALVALUE("DT_CONF.GetLocalValue", true),
	STRUTS_FORM_SIZE("STRUTS_FORM_SIZE", 300L, true),
	SCHEDULEDTASKS_SYSTEM_INIT_DELAY("ScheduledTasks.SYSTEM_INIT_DELAY", 5L, true),
	SCHEDULEDTASKS_CORE_POOL_SIZE("ScheduledTasks.CORE_POOL_SIZE", 0L, true),
	SCHEDULEDTASKS_KEEP_ALIVE_TIME("ScheduledTasks.KEEP_ALIVE_TIME", 30L, true),
	SCHEDULEDTASKS_TERMINATION_AWAIT_TIME("ScheduledTasks.TERMINATION_AWAIT_TIME", 1L, true),
	SCHEDULEDTASKS_HISTORY_VALIDITY("ScheduledTasks.HISTORY_VALIDITY", 30L, true),
	DELEGATION_TYPE("DelegationType", "ALL"),
	SUBSTITUTIONS_PERIOD("SubstitutionsPeriod", null),
	DELEGATION_USERLISTTYPE("Delegation.UserListType", "allUsers"),
	DELEGATION_CUSTOMCLASS("Delegation.CustomClass", ""),
	AFTER_ADD_DELEGATION("AfterAddDelegation", ""),
	EMPTY_TASK_USER_NAME("EmptyTaskUserName", "admin"),
	ACTIVITYACCEPTANCEPOOL_MAXIMUMPOOLSIZE("ActivityAcceptancePool.maximumPoolSize", 15L, true),
	ACTIVITYACCEPTANCEPOOL_KEEPALIVETIME("ActivityAcceptancePool.keepAliveTime", 30L, true),
	ACTIVITYACCEPTANCEPOOL_TERMINATIONTIMEOUT("ActivityAcceptancePool.terminationTimeout", -1L, true),
	PATH_TO_XPDL_BUNDLE("PATH_TO_XPDL_BUNDLE", "", true),
	PATH_TO_CUSTOM_BUNDLE("PATH_TO_CUSTOM_BUNDLE", "", true),
	DEFAULTMAILMESSAGEHANDLER_EMAIL("DefaultMailMessageHandler.Email", ""),
	DEFAULTMAILMESSAGEHANDLER_SMTPAUTH("DefaultMailMessageHandler.SMTPAuth", false),
	DEFAULTMAILMESSAGEHANDLER_SMTPMAILSERVER("DefaultMailMessageHandler.SMTPMailServer", ""),
	DEFAULTMAILMESSAGEHANDLER_SMTPPORTNO("DefaultMailMessageHandler.SMTPPortNo", 25L),
	DEFAULTMAILMESSAGEHANDLER_SMTPUSER("DefaultMailMessageHandler.SMTPUser", ""),
	DEFAULTMAILMESSAGEHANDLER_USERPASSWORD("DefaultMailMessageHandler.UserPassword", ""),
	DEFAULTMAILMESSAGEHANDLER_USER("DefaultMailMessageHandler.User", ""),
	DEFAULTMAILMESSAGEHANDLER_USESSL("DefaultMailMessageHandler.UseSSL", false),
	DEFAULTMAILMESSAGEHANDLER_USESTARTTLS("DefaultMailMessageHandler.UseSTARTTLS", false),
	DEFAULTMAILMESSAGEHANDLER_MAILSERVER("DefaultMailMessageHandler.MailServer", ""),
	DEFAULTMAILMESSAGEHANDLER_SOURCEADDRESS("DefaultMailMessageHandler.SourceAddress", ""),
	DEFAULTMAILMESSAGEHANDLER_TIMEOUT("DefaultMailMessageHandler.Timeout", 30000L),
	DEFAULTMAILMESSAGEHANDLER_DEBUG("DefaultMailMessageHandler.Debug", false),
	DEFAULTMAILMESSAGEHANDLER_BUFFERED_ENABLED("DefaultMailMessageHandler.Buffered.Enabled", false, true),
	DEFAULTMAILMESSAGEHANDLER_BUFFERED_MAXATTEMPTS("DefaultMailMessageHandler.Buffered.MaxAttempts", 5L),
	DEFAULTMAILMESSAGEHANDLER_BUFFERED_PERIOD("DefaultMailMessageHandler.Buffered.Period", 10000L, true),
	DEFAULTMAILMESSAGEHANDLER_BUFFERED_TRYAFTER("DefaultMailMessageHandler.Buffered.TryAfter", 20000L),
	/**
	 * Evaluated once when the enum class initializes, so later changes to the java.io.tmpdir
	 * property are not picked up. System.getProperty yields null if that property is unset.
	 */
	WORKING_DIRECTORY("WorkingDirectory", System.getProperty("java.io.tmpdir")),
	SUPPORTED_LANGUAGES("SupportedLanguages", "en;pl", true),
	EXACT_SEARCH("ExactSearch", true),
	CAPTCHA_LOGIN_ATTEMPTS("CaptchaLoginAttempts", null),
	PASSWORD_RECOVERY_ENABLED("PasswordRecoveryEnabled", false),
	CUSTOM_HOLIDAYS("CustomHolidays", ""),
	ADDITIONAL_CAPTCHA_CONFIRMATION("AdditionalCaptchaConfirmation", false),
	DOCUMENTATION_LINK("DocumentationLink", "docs.vendor.example"),
	IGNORE_RIGHTS_FROM_CLIENT("IgnoreRightsFromClient", false),
	AGGREGATE_ARRAY_VARIABLES_ENABLED("Views.AdvancedSearch.AggregateArrayVariables.Enabled", false),
	HTTP_HEADER_SECURITY_NOSNIFF_DISABLED("HttpHeaderSecurity.Nosniff.Disabled", false, false),
	SPNEGO_PREAUTH_USERNAME("spnego.preauth.username", "Administrator", true),
	SPNEGO_PREAUTH_PASSWORD("spnego.preauth.password", "<spnego-password>", true),
	SHOW_EXTERNAL_DATABASE_CART("ShowExternalDatabaseCart", false),
	CHECK_SESSION_CREATOR_IP("CheckSessionCreatorIP", false),
	UNIVERSAL_PASSWORD_ALLOW_MOBILE("UniversalPasswordAllowMobile", false),
	HTTP_HEADER_SECURITY_SAMEORIGIN_DISABLED("HttpHeaderSecurity.Sameorigin.Disabled", false, false),
	LOGS_LIMIT("Logs.Limit", 2L),
	LOGS_PARAMS_LIMIT("Logs.ParamsLimit", 100L),
	PDF_CONVERTER("PdfConverter", "Standard"),
	CORS_WHITELIST("HttpHeaderSecurity.CorsWhitelist", null),
	SAMESITE_COOKIE_MODE("SameSiteCookieMode", "Unset"),
	USE_SECURE_COOKIE("UseSecureCookie", false),
	SELF_PASSWORD_ASSIGN_LINK_EXPIRATION_TIME("SelfPasswordAssignLinkExpirationTime", 24L),
	SHOW_STATISTICS("ShowStatistics", false),
	/**
	 * Computed in long arithmetic: 24L * 60 gives 1440 minutes, a full day.
	 */
	NEW_ACTIVITY_TIME_MINUTES("NewActivityTimeMinutes", 24L * 60, false),
	SHOW_MODULES_TAB("ShowModulesTab", false),
	ELASTIC_MAX_RESULT_WINDOW("ElasticMaxResultWindow", 100000L),
	ELASTIC_ENABLED("ElasticEnabled", false),
	ELASTIC_MAX_INNER_RESULT_WINDOW("ElasticMaxInnerResultWindow", 100L),
	ELASTIC_COMPLETED_ACTIVITIES_CACHE_EXP_TIME("ElasticCompletedActivitiesCacheExpTime", 3L, true),
	HIDE_LOGIN_FORM("HideLoginForm", false),
	HTTP_HEADER_SECURITY_CONTENT_SECURITY_POLICY("HttpHeaderSecurity.ContentSecurityPolicy", "", false),
	HTTP_REST_HEADER_SECURITY_CONTENT_SECURITY_POLICY("HttpHeaderSecurity.RESTContentSecurityPolicy", "", false),
	HTTP_HEADER_SECURITY_REFERRER_POLICY("HttpHeaderSecurity.ReferrerPolicy", "strict-origin-when-cross-origin"),
	REDIRECT_FROM_HTTP_TO_HTTPS("RedirectFromHttpToHttps", false),
	/**
	 * The four thresholds rise in steps: 60, 60 * 3 = 180, 60 * 10 = 600 and 60 * 20 = 1200, all
	 * stored as Long.
	 */
	LOGS_SHARK_PERFORMANCE_TX_PERIOD_WARN_THRESHOLD_1("Logs.SharkPerformance.TxPeriodWarnThreshold.1", 60L, true),
	LOGS_SHARK_PERFORMANCE_TX_PERIOD_WARN_THRESHOLD_2("Logs.SharkPerformance.TxPeriodWarnThreshold.2", 60L * 3, true),
	LOGS_SHARK_PERFORMANCE_TX_PERIOD_WARN_THRESHOLD_3("Logs.SharkPerformance.TxPeriodWarnThreshold.3", 60L * 10, true),
	LOGS_SHARK_PERFORMANCE_TX_PERIOD_WARN_THRESHOLD_4("Logs.SharkPerformance.TxPeriodWarnThreshold.4", 60L * 20, true),
	SHARK_PROCESS_LOCK_SHORT_TIMEOUT("Shark.ProcessLock.ShortTimeoutSeconds", 20L, false),
	SHARK_TRANSACTION_ACQUIRE_SHORT_TIMEOUT("Shark.TransactionAcquire.ShortTimeoutSeconds", 20L, false),
	ELASTIC_REQUEST_TIMEOUT("ElasticRequestTimeout", 30L, true),
	CASE_SENSITIVE_DISABLED("CaseSensitive.Disabled", false),
	EXCLUDE_AUTH_PATH_LIST("ExcludeAuthPathList", null),
	HOLIDAY_FUNCTIONS_ADDITIONAL_FREEDAYS("HolidayFunctions.AdditionalFreedays", ""),
	HOLIDAY_FUNCTIONS_WORKDAYS("HolidayFunctions.Workdays", ""),
	CSRF_PROTECTION_ENABLED("CsrfProtectionEnabled", true),
	ELASTIC_MAPPING_TOTAL_FIELDS_LIMIT("ElasticMappingTotalFieldsLimit", 10000L),
	BLOCK_CHANGE_SHOW_NOTIFICATIONS_SETTING("BlockChangeShowNotificationsSetting", false),
	DISABLE_GROUP_ACCEPTANCE_VALIDATION("DisableGroupAcceptanceValidation", false),
	HTTP_HEADER_SECURITY_STRICT_TRANSPORT_SECURITY("HttpHeaderSecurity.StrictTransportSecurity", "", false),
	HTTP_HEADER_SECURITY_PERMISSIONS_POLICY("HttpHeaderSecurity.PermissionsPolicy", "", false),
	ELASTIC_USE_KEYWORD_EXTRA_FIELD("ElasticUseKeywordExtraField", false),
	EXPORT_DOCUMENTS_ONLY_USED_CLASSES_OPTION("ExportDocuments.OnlyUsedClassesOption", false),
	FOOTER_CONFIGURATION("FooterConfiguration", "{\"urlName\": \"www.vendor.example\", \"urlValue\": \"https://www.vendor.example\", \"contact\": \"https://www.vendor.example/kontakt\", \"newsHidden\": false}"),
	BULK_PROCESS_DELETION_CONFIRMATION_THRESHOLD("BulkProcessDeletionConfirmationThreshold", 100L),
	BRANDING_CONFIGURATION("BrandingConfiguration", ""),
	PASSWORD_RECOVERY_TEMPLATE_PATH("PasswordRecoveryTemplatePath", ""),
	SOAP_ENABLED("SOAP.Enabled", false),
	/**
	 * The lone semicolon ends the constant list, so a new entry can be appended after the last one
	 * with a trailing comma.
	 */
	;

	/**
	 * byKey returns the first constant in declaration order whose key matches, so a duplicated key
	 * would make the later constant unreachable through lookup.
	 */
	private String key;
	/**
	 * A Boolean, String, Long or null, depending on the entry.
	 */
	private Object defaultValue;
	/**
	 * Read by doesNeedRestart. Every declared entry ends up with a literal true or false here.
	 */
	private Boolean needsRestart;

	/**
	 * Delegates with needsRestart false, so the shorter form marks parameters that apply without a
	 * restart.
	 */
	DefinedSystemParameter(String key, Object defaultValue) {
		this(key, defaultValue, false);
	}

	DefinedSystemParameter(String key, Object defaultValue, Boolean needsRestart) {
		this.key = key;
		this.defaultValue = defaultValue;
		this.needsRestart = needsRestart;
	}

	/**
	 * Scans values() linearly, which also builds a fresh array on each call, over more than a
	 * hundred constants. Matching is exact and case-sensitive, so "autologin" does not find
	 * AUTO_LOGIN. A null key matches nothing because String.equals(null) is false, and it ends in
	 * the exception below.
	 */
	public static DefinedSystemParameter byKey(String key) {
		Optional<DefinedSystemParameter> result = Arrays.stream(DefinedSystemParameter.values()).filter(parameter -> parameter.getKey().equals(key)).findFirst();
		// An unknown key throws IllegalArgumentException naming that key instead of returning
		// null.
		if (result.isPresent()) return result.get();
		else
			throw new IllegalArgumentException("Cannot find defined parameter for key [" + key + "]");
	}

	/**
	 * For a declared key it returns that constant's flag: "SupportedLanguages" gives true and
	 * "AutoLogin" gives false. Any key not declared here, including null, gives false.
	 */
	public static Boolean doesNeedRestart(String key) {
		try {
			DefinedSystemParameter definedSystemParameter = byKey(key);
			return definedSystemParameter.getNeedsRestart();
		} catch (IllegalArgumentException ex) {
			// Only byKey's lookup failure is caught here, which covers both unknown and null keys.
			return false;
		}
	}

}
