/*
 * Turns one audit entry's raw parameter string into an ordered list of AuditParam objects, each
 * holding a name, a translation key and a value. decompose splits the text into name/value pairs
 * and keeps them in insertion order. It passes that map to a formatter chosen by the audit type
 * fixed at construction, then wraps each entry of the formatted map as an AuditParam. The audit
 * type is the only state, so one instance serves one kind of audit entry and can be called any
 * number of times. Audit types without a case of their own fall back to the base Formatter.
 */
package com.valdador.pwfl.audit.detail;

import com.valdador.pwfl.audit.AuditParam;
import com.valdador.pwfl.audit.form.AuditDetailsHandler;
import com.valdador.pwfl.audit.formatter.AcceptActivityFormatter;
import com.valdador.pwfl.audit.formatter.AcceptManyActivitiesFormatter;
import com.valdador.pwfl.audit.formatter.ActivateTrialLicenseFormatter;
import com.valdador.pwfl.audit.formatter.ActivityDetailsFormatter;
import com.valdador.pwfl.audit.formatter.ActivityStateChangeFormatter;
import com.valdador.pwfl.audit.formatter.AddAndDeleteOrgUnitFormatter;
import com.valdador.pwfl.audit.formatter.AddAndDeleteRolesFromPositionFormatter;
import com.valdador.pwfl.audit.formatter.AddCommentToActivityFormatter;
import com.valdador.pwfl.audit.formatter.AddDeleteModuleRightFormatter;
import com.valdador.pwfl.audit.formatter.AddDocClassFormatter;
import com.valdador.pwfl.audit.formatter.AddDocClassProtectionConditionFormatter;
import com.valdador.pwfl.audit.formatter.AddDocumentClassAssociationFormatter;
import com.valdador.pwfl.audit.formatter.AddDocumentTemplateFormatter;
import com.valdador.pwfl.audit.formatter.AddEmailConfigurationFormatter;
import com.valdador.pwfl.audit.formatter.AddLinkConnectionFormatter;
import com.valdador.pwfl.audit.formatter.AddMultipleVariableDistinguishFormatter;
import com.valdador.pwfl.audit.formatter.AddOrDeleteDelegationFormatter;
import com.valdador.pwfl.audit.formatter.AddPositionFormatter;
import com.valdador.pwfl.audit.formatter.AddReplacementVariableFormatter;
import com.valdador.pwfl.audit.formatter.AddScheduledTaskFormatter;
import com.valdador.pwfl.audit.formatter.AddSystemProtectionFormatter;
import com.valdador.pwfl.audit.formatter.AddUserFormatter;
import com.valdador.pwfl.audit.formatter.AddViewProtectionFormatter;
import com.valdador.pwfl.audit.formatter.AddViewSqlReportFormatter;
import com.valdador.pwfl.audit.formatter.BaseLinkFormatter;
import com.valdador.pwfl.audit.formatter.BasicAuthenticationConfigurationFormatter;
import com.valdador.pwfl.audit.formatter.BasicAuthenticationConfigurationUpdateFormatter;
import com.valdador.pwfl.audit.formatter.CalendarResourceFormatter;
import com.valdador.pwfl.audit.formatter.CalendarResourceGroupFormatter;
import com.valdador.pwfl.audit.formatter.CalendarResourceShareFormatter;
import com.valdador.pwfl.audit.formatter.CalendarShareFormatter;
import com.valdador.pwfl.audit.formatter.CancelUserCalendarEventsFormatter;
import com.valdador.pwfl.audit.formatter.ChangeDomainFormatter;
import com.valdador.pwfl.audit.formatter.ChangeOrgUnitFormatter;
import com.valdador.pwfl.audit.formatter.ChangePositionFormatter;
import com.valdador.pwfl.audit.formatter.ChangeReplacementVariableTypeFormatter;
import com.valdador.pwfl.audit.formatter.ChangeSystemParameterFormatter;
import com.valdador.pwfl.audit.formatter.ChangeViewProtectionFormatter;
import com.valdador.pwfl.audit.formatter.CheckInDocumentFormatter;
import com.valdador.pwfl.audit.formatter.CheckoutFileFromProcessFormatter;
import com.valdador.pwfl.audit.formatter.CreateProcessFormatter;
import com.valdador.pwfl.audit.formatter.CreateSystemParameterFormatter;
import com.valdador.pwfl.audit.formatter.DataSourceFormatter;
import com.valdador.pwfl.audit.formatter.DataSourceImportFormatter;
import com.valdador.pwfl.audit.formatter.DeactivateUserFormatter;
import com.valdador.pwfl.audit.formatter.DefaultProcessFieldsFormatter;
import com.valdador.pwfl.audit.formatter.DeleteAllVariableDistinguishFormatter;
import com.valdador.pwfl.audit.formatter.DeleteDocClassActionFormatter;
import com.valdador.pwfl.audit.formatter.DeleteDocClassIndexFormatter;
import com.valdador.pwfl.audit.formatter.DeleteDocClassProtectionConditionFormatter;
import com.valdador.pwfl.audit.formatter.DeleteDocClassProtectionFormatter;
import com.valdador.pwfl.audit.formatter.DeleteDocumentClassAssociationFormatter;
import com.valdador.pwfl.audit.formatter.DeleteDocumentFromProcessFormatter;
import com.valdador.pwfl.audit.formatter.DeleteDocumentTemplateFormatter;
import com.valdador.pwfl.audit.formatter.DeleteDocumentViewFormatter;
import com.valdador.pwfl.audit.formatter.DeleteLinkConnectionFormatter;
import com.valdador.pwfl.audit.formatter.DeleteLinkIndexFormatter;
import com.valdador.pwfl.audit.formatter.DeleteLinkProtectionFormatter;
import com.valdador.pwfl.audit.formatter.DeleteOrAbortProcessFormatter;
import com.valdador.pwfl.audit.formatter.DeletePanelParameterFormatter;
import com.valdador.pwfl.audit.formatter.DeletePositionFormatter;
import com.valdador.pwfl.audit.formatter.DeleteProcessProtectionFormatter;
import com.valdador.pwfl.audit.formatter.DeleteReplacementVariableFormatter;
import com.valdador.pwfl.audit.formatter.DeleteScheduledTaskFormatter;
import com.valdador.pwfl.audit.formatter.DeleteSearchedDocumentsFormatter;
import com.valdador.pwfl.audit.formatter.DeleteSystemProtectionFormatter;
import com.valdador.pwfl.audit.formatter.DeleteVariableDistinguishFormatter;
import com.valdador.pwfl.audit.formatter.DeleteViewFormatter;
import com.valdador.pwfl.audit.formatter.DeleteViewProtectionFormatter;
import com.valdador.pwfl.audit.formatter.DeviceFormatter;
import com.valdador.pwfl.audit.formatter.DirectoryFormatter;
import com.valdador.pwfl.audit.formatter.EditDeactivatedUserFormatter;
import com.valdador.pwfl.audit.formatter.EditDocumentIndexesFormatter;
import com.valdador.pwfl.audit.formatter.EditDocumentTemplateFormatter;
import com.valdador.pwfl.audit.formatter.EditScheduledTaskFormatter;
import com.valdador.pwfl.audit.formatter.EditUserNotificationsFormatter;
import com.valdador.pwfl.audit.formatter.ExternalCalendarFormatter;
import com.valdador.pwfl.audit.formatter.FavouriteElementFormatter;
import com.valdador.pwfl.audit.formatter.FileActionsFormatter;
import com.valdador.pwfl.audit.formatter.Formatter;
import com.valdador.pwfl.audit.formatter.GoogleApiAuthenticationFormatter;
import com.valdador.pwfl.audit.formatter.GoogleDriveApplicationFormatter;
import com.valdador.pwfl.audit.formatter.ImportTranslationsFormatter;
import com.valdador.pwfl.audit.formatter.InstallModuleFormatter;
import com.valdador.pwfl.audit.formatter.ManageScheduledTaskFormatter;
import com.valdador.pwfl.audit.formatter.ManageUserPositionFormatter;
import com.valdador.pwfl.audit.formatter.MappingFormatter;
import com.valdador.pwfl.audit.formatter.MicrosoftGraphApiAuthenticationFormatter;
import com.valdador.pwfl.audit.formatter.NotificationDeleteFormatter;
import com.valdador.pwfl.audit.formatter.OneDriveApplicationFormatter;
import com.valdador.pwfl.audit.formatter.OpenActivitiesFormatter;
import com.valdador.pwfl.audit.formatter.OpenActivityFormatter;
import com.valdador.pwfl.audit.formatter.PasswordPolicyUpdateFormatter;
import com.valdador.pwfl.audit.formatter.PasswordProfileAssignedFormatter;
import com.valdador.pwfl.audit.formatter.PermissionsFormatter;
import com.valdador.pwfl.audit.formatter.PluginUpdateFormatter;
import com.valdador.pwfl.audit.formatter.PlusProxyApplicationFormatter;
import com.valdador.pwfl.audit.formatter.ProcessCalendarFormatter;
import com.valdador.pwfl.audit.formatter.ProcessCalendarShareFormatter;
import com.valdador.pwfl.audit.formatter.ProcessDetailsFormatter;
import com.valdador.pwfl.audit.formatter.ProcessReservationFormatter;
import com.valdador.pwfl.audit.formatter.RemoveSystemParameterFormatter;
import com.valdador.pwfl.audit.formatter.RunViewFormatter;
import com.valdador.pwfl.audit.formatter.SaveActivityFormatter;
import com.valdador.pwfl.audit.formatter.SaveProcessSettingsFormatter;
import com.valdador.pwfl.audit.formatter.SaveViewFormatter;
import com.valdador.pwfl.audit.formatter.SearchDocClassFormatter;
import com.valdador.pwfl.audit.formatter.SearchFormatter;
import com.valdador.pwfl.audit.formatter.SearchLinkFormatter;
import com.valdador.pwfl.audit.formatter.SearchOrgUnitFormatter;
import com.valdador.pwfl.audit.formatter.SearchPositionFormatter;
import com.valdador.pwfl.audit.formatter.SendEmailFormatter;
import com.valdador.pwfl.audit.formatter.StatsFormatter;
import com.valdador.pwfl.audit.formatter.UpdateDocClassFormatter;
import com.valdador.pwfl.audit.formatter.UpdateDocumentClassAssociationFormatter;
import com.valdador.pwfl.audit.formatter.UpdateEmailConfigurationFormatter;
import com.valdador.pwfl.audit.formatter.UpdateOAuth2ClientFormatter;
import com.valdador.pwfl.audit.formatter.UpdateUserPanelFormatter;
import com.valdador.pwfl.audit.formatter.UpdateUserSettingsFormatter;
import com.valdador.pwfl.audit.formatter.UpdateUserViewFormatter;
import com.valdador.pwfl.audit.formatter.UploadFileFromArchiveFormatter;
import com.valdador.pwfl.audit.formatter.UploadFileFromProcessFormatter;
import com.valdador.pwfl.audit.formatter.UpsertDocClassActionFormatter;
import com.valdador.pwfl.audit.formatter.UpsertDocClassIndexFormatter;
import com.valdador.pwfl.audit.formatter.UpsertDocClassProtectionFormatter;
import com.valdador.pwfl.audit.formatter.UpsertDocumentViewFormatter;
import com.valdador.pwfl.audit.formatter.UpsertLinkIndexFormatter;
import com.valdador.pwfl.audit.formatter.UpsertLinkProtectionFormatter;
import com.valdador.pwfl.audit.formatter.UpsertNotificationFormatter;
import com.valdador.pwfl.audit.formatter.UpsertPanelParameterFormatter;
import com.valdador.pwfl.audit.formatter.UpsertProcessProtectionFormatter;
import com.valdador.pwfl.audit.formatter.UpsertVariableDistinguishFormatter;
import com.valdador.pwfl.audit.formatter.UserCalendarEventFormatter;
import com.valdador.pwfl.audit.formatter.UserCalendarEventInvitationFormatter;
import com.valdador.pwfl.audit.formatter.UserCalendarFormatter;
import com.valdador.pwfl.audit.formatter.UserCalendarShareFormatter;
import com.valdador.pwfl.audit.formatter.UserSearchFormatter;
import com.valdador.pwfl.audit.formatter.ValidateActivityFormatter;
import com.valdador.pwfl.audit.formatter.ViewCalendarFormatter;
import com.valdador.pwfl.audit.formatter.ViewCalendarShareFormatter;
import com.valdador.pwfl.audit.util.AuditTools;
import com.valdador.pwfl.audit.util.AuditTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements AuditDetailsHandler as one large dispatch from AuditTypes to the Formatter subclass
 * for that kind of entry. An audit type with its own parameter layout needs a case in decompose.
 * Without one, its parameters reach the base Formatter through the default branch.
 */
public class AuditDetails implements AuditDetailsHandler {

	/**
	 * Set once by the constructor and read by every decompose call to pick the formatter. Nothing
	 * checks it for null, and a null value makes the switch in decompose throw
	 * NullPointerException.
	 */
	private final AuditTypes auditType;

	/**
	 * Only stores the type. All parsing and formatting is deferred to decompose, so the same
	 * instance can decompose any number of parameter strings of this type.
	 */
	public AuditDetails(AuditTypes auditType) {
		this.auditType = auditType;
	}

	@Override
	public List<AuditParam> decompose(String auditParams) {

		// Filled only after the switch, one element per formatted entry. It is returned even when
		// empty, so callers never receive null from this method.
		List<AuditParam> decomposition = new ArrayList<>();

		// map przechowuja parametry
		HashMap<String, String> map = new LinkedHashMap<>();

		// split
		String tab[] = StringUtils
				.defaultString(auditParams)
				.split("@AUDIT_PARAM@");

		// The marker has no regex metacharacters, so String.split matches it literally.
		// defaultString turns null into "", and "".split yields one empty token, so null or empty
		// input still produces one entry keyed by "". The default split limit drops trailing empty
		// tokens, so a trailing marker adds nothing. Two markers in a row leave an empty token in
		// the middle, which also becomes an entry keyed by "".
		for (String key : tab) {
			// Limit -1 keeps trailing empty strings, so "note=" gives ["note", ""] rather than
			// ["note"], and "expr=a=b" gives ["expr", "a", "b"]. A token with no '=' gives a
			// one-element array. Element 0 is the key, untrimmed. The whole array, key included,
			// goes to joinTabValue with the "=" separator. The map is a LinkedHashMap, so a
			// repeated key overwrites the earlier value but keeps its first position.
			String[] equalSplit = key
					.split("=", -1);

			// przypisaie do mapy
			map.put(equalSplit[0], AuditTools.joinTabValue(equalSplit, "="));
		}

		// Every branch below, default included, assigns this variable, and that is what lets the
		// loop after the switch read it. A new case that skipped the assignment would not compile.
		// A null auditType throws NullPointerException here before any case is tried.
		LinkedHashMap<String, String> formattedMap;

		// dla danego auditType podpinaj odpowiedni formatter
		switch (auditType) {
			// formatter is declared in this first case, but its scope is the whole switch block,
			// so every later case only assigns it. Moving or deleting this case means moving the
			// declaration too. A new formatter instance is created on each call, so no formatter
			// instance is shared between decompose calls.
			case AUDIT_OPEN_ACTIVITY:
				Formatter formatter = new OpenActivityFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_SAVE_ACTIVITY:
				formatter = new SaveActivityFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ACCEPT_ACTIVITY:
				formatter = new AcceptActivityFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_VALIDATE_ACTIVITY:
				formatter = new ValidateActivityFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_SEARCH_DOCCLASS:
				formatter = new SearchDocClassFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_SEARCH_LINK:
				formatter = new SearchLinkFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_SYSTEM_PROTECTION:
				formatter = new AddSystemProtectionFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_DELETE_SYSTEM_PROTECTION:
				formatter = new DeleteSystemProtectionFormatter();
				formattedMap = formatter.format(map);
				break;
			// Seven delegation-related types, including AUDIT_SEARCH_SUBSTITUTIONS and the by-user
			// variants, all use AddOrDeleteDelegationFormatter. Changing that formatter changes
			// how every one of these entries is decomposed.
			case AUDIT_ADD_DELEGATION:
			case AUDIT_DELETE_DELEGATION:
			case AUDIT_ADD_DELEGATION_BY_USER:
			case AUDIT_DELETE_DELEGATION_BY_USER:
			case AUDIT_UPDATE_DELEGATION:
			case AUDIT_UPDATE_DELEGATION_BY_USER:
			case AUDIT_SEARCH_SUBSTITUTIONS:
				formatter = new AddOrDeleteDelegationFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_STATS:
				formatter = new StatsFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_UPLOAD_FILE_FROM_PROCESS:
				formatter = new UploadFileFromProcessFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_UPLOAD_FILE_FROM_ARCHIVE:
				formatter = new UploadFileFromArchiveFormatter();
				formattedMap = formatter.format(map);
				break;
			// The three archive-side file actions share FileActionsFormatter. Checkout from a
			// process uses its own CheckoutFileFromProcessFormatter in the next case, and uploads
			// from a process and from the archive use separate classes above.
			case AUDIT_CHECKOUT_FILE_FROM_ARCHIVE:
			case AUDIT_UNDO_CHECKOUT_FILE_FROM_ARCHIVE:
			case AUDIT_DELETE_DOCUMENT_FROM_ARCHIVE:
				formatter = new FileActionsFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_CHECKOUT_FILE_FROM_PROCESS:
				formatter = new CheckoutFileFromProcessFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_CREATE_PROCESS:
				formatter = new CreateProcessFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_DOCCLASS:
				formatter = new AddDocClassFormatter();
				formattedMap = formatter.format(map);
				break;
			// Adding and removing a role share one formatter, so both entry kinds get the same
			// parameter layout.
			case AUDIT_ADD_ROLE_TO_POSITION:
			case AUDIT_DELETE_ROLE_FROM_POSITION:
				formatter = new AddAndDeleteRolesFromPositionFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_NOTIFICATION:
			case AUDIT_EDIT_NOTIFICATION:
				formatter = new UpsertNotificationFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_DOCUMENT_TEMPLATE:
				formatter = new AddDocumentTemplateFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_EDIT_DOCUMENT_TEMPLATE:
				formatter = new EditDocumentTemplateFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_DELETE_DOCUMENT_TEMPLATE:
				formatter = new DeleteDocumentTemplateFormatter();
				formattedMap = formatter.format(map);
				break;
			// Here and in the similar pairs below (doc class actions, process protections,
			// document views, doc class protections, link indexes, link protections), add and
			// update/edit share an Upsert formatter. Delete gets a separate class, so its layout
			// can differ from the add layout.
			case AUDIT_ADD_DOC_CLASS_INDEX:
			case AUDIT_UPDATE_DOC_CLASS_INDEX:
				formatter = new UpsertDocClassIndexFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_DELETE_DOC_CLASS_INDEX:
				formatter = new DeleteDocClassIndexFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_DOC_CLASS_ACTION:
			case AUDIT_EDIT_DOC_CLASS_ACTION:
				formatter = new UpsertDocClassActionFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_DELETE_DOC_CLASS_ACTION:
				formatter = new DeleteDocClassActionFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_PROCESS_PROTECTION:
			case AUDIT_EDIT_PROCESS_PROTECTION:
				formatter = new UpsertProcessProtectionFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_DELETE_PROCESS_PROTECTION:
				formatter = new DeleteProcessProtectionFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_INSTALL_MODULE:
				formatter = new InstallModuleFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_COMMENT_TO_ACTIVITY:
				formatter = new AddCommentToActivityFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_DELETE_DOCUMENT_FROM_PROCESS:
				formatter = new DeleteDocumentFromProcessFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_PROCESS_DETAILS:
				formatter = new ProcessDetailsFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ACTIVITY_DETAILS:
				formatter = new ActivityDetailsFormatter();
				formattedMap = formatter.format(map);
				break;
			// Check-in from an activity and from the archive are formatted alike, unlike the
			// upload and checkout actions, which are split by origin.
			case AUDIT_CHECK_IN_DOCUMENT_FROM_ACTIVITY:
			case AUDIT_CHECK_IN_DOCUMENT_FROM_ARCHIVE:
				formatter = new CheckInDocumentFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_EDIT_DOCUMENT_INDEXES:
				formatter = new EditDocumentIndexesFormatter();
				formattedMap = formatter.format(map);
				break;
			// Singular and plural state changes (suspend, abort, resume) share
			// ActivityStateChangeFormatter, so one class must handle both the one-activity and
			// many-activity parameter shapes.
			case AUDIT_SUSPEND_ACTIVITY:
			case AUDIT_ABORT_ACTIVITY:
			case AUDIT_RESUME_ACTIVITY:
			case AUDIT_RESUME_ACTIVITIES:
			case AUDIT_SUSPEND_ACTIVITIES:
				formatter = new ActivityStateChangeFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_SAVE_VIEW:
				formatter = new SaveViewFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_DELETE_VIEW:
				formatter = new DeleteViewFormatter();
				formattedMap = formatter.format(map);
				break;
			// Accepting many activities has its own formatter, separate from
			// AcceptActivityFormatter used for a single acceptance.
			case AUDIT_ACCEPT_MANY_ACTIVITIES:
				formatter = new AcceptManyActivitiesFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_DOCUMENT_VIEW:
			case AUDIT_EDIT_DOCUMENT_VIEW:
				formatter = new UpsertDocumentViewFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_DELETE_DOCUMENT_VIEW:
				formatter = new DeleteDocumentViewFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_SAVE_PROCESS_SETTINGS:
				formatter = new SaveProcessSettingsFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_DOC_CLASS_PROTECTION:
			case AUDIT_EDIT_DOC_CLASS_PROTECTION:
				formatter = new UpsertDocClassProtectionFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_DELETE_DOC_CLASS_PROTECTION:
				formatter = new DeleteDocClassProtectionFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_DOC_CLASS_PROTECTION_CONDITION:
				formatter = new AddDocClassProtectionConditionFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_DELETE_DOC_CLASS_PROTECTION_CONDITION:
				formatter = new DeleteDocClassProtectionConditionFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_LINK_INDEX:
			case AUDIT_EDIT_LINK_INDEX:
				formatter = new UpsertLinkIndexFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_DELETE_LINK_INDEX:
				formatter = new DeleteLinkIndexFormatter();
				formattedMap = formatter.format(map);
				break;
			// Add and edit link connection both go to AddLinkConnectionFormatter rather than an
			// Upsert-named class. Search for that class when changing the edit layout.
			case AUDIT_ADD_LINK_CONNECTION:
			case AUDIT_EDIT_LINK_CONNECTION:
				formatter = new AddLinkConnectionFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_DELETE_LINK_CONNECTION:
				formatter = new DeleteLinkConnectionFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_LINK_PROTECTION:
			case AUDIT_EDIT_LINK_PROTECTION:
				formatter = new UpsertLinkProtectionFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_DELETE_LINK_PROTECTION:
				formatter = new DeleteLinkProtectionFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_EDIT_USER_NOTIFICATIONS:
				formatter = new EditUserNotificationsFormatter();
				formattedMap = formatter.format(map);
				break;

			// View-based and SQL-query reports share one formatter.
			case AUDIT_ADD_VIEW_REPORT:
			case AUDIT_ADD_SQL_QUERY_REPORT:
				formatter = new AddViewSqlReportFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_MODULE_RIGHT:
			case AUDIT_DELETE_MODULE_RIGHT:
				formatter = new AddDeleteModuleRightFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_SCHEDULED_TASK:
				formatter = new AddScheduledTaskFormatter();
				formattedMap = formatter.format(map);
				break;
			// The update type maps to EditScheduledTaskFormatter. The names differ, so search for
			// "Edit" when tracing how this entry is formatted.
			case AUDIT_UPDATE_SCHEDULED_TASK:
				formatter = new EditScheduledTaskFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_DELETE_SCHEDULED_TASK:
				formatter = new DeleteScheduledTaskFormatter();
				formattedMap = formatter.format(map);
				break;
			// Run, manual run and stop share ManageScheduledTaskFormatter, while add, update and
			// delete each use their own class.
			case AUDIT_RUN_SCHEDULED_TASK:
			case AUDIT_MANUAL_RUN_SCHEDULED_TASK:
			case AUDIT_STOP_SCHEDULED_TASK:
				formatter = new ManageScheduledTaskFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_DELETE_SEARCHED_DOCUMENTS:
				formatter = new DeleteSearchedDocumentsFormatter();
				formattedMap = formatter.format(map);
				break;
			// Deactivating a user and editing an already deactivated user use two different
			// formatters.
			case AUDIT_DEACTIVATE_USER:
				formatter = new DeactivateUserFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_EDIT_DEACTIVATED_USER:
				formatter = new EditDeactivatedUserFormatter();
				formattedMap = formatter.format(map);
				break;
			// Created, changed and removed system parameters each have a dedicated formatter, with
			// no shared class among them.
			case AUDIT_SYSTEM_PARAMETER_CREATED:
				formatter = new CreateSystemParameterFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_SYSTEM_PARAMETER_CHANGED:
				formatter = new ChangeSystemParameterFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_SYSTEM_PARAMETER_REMOVED:
				formatter = new RemoveSystemParameterFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_SEND_EMAIL:
				formatter = new SendEmailFormatter();
				formattedMap = formatter.format(map);
				break;
			// Deleting and aborting, one process or many, all use DeleteOrAbortProcessFormatter.
			case AUDIT_DELETE_PROCESSES:
			case AUDIT_DELETE_PROCESS:
			case AUDIT_ABORT_PROCESSES:
			case AUDIT_ABORT_PROCESS:
				formatter = new DeleteOrAbortProcessFormatter();
				formattedMap = formatter.format(map);
				break;

			case AUDIT_UPDATE_PLUGIN:
				formatter = new PluginUpdateFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_UPDATE_DOCCLASS:
				formatter = new UpdateDocClassFormatter();
				formattedMap = formatter.format(map);
				break;
			// Both changed and created password profiles go to PasswordPolicyUpdateFormatter.
			// Assigning profiles uses PasswordProfileAssignedFormatter further down.
			case AUDIT_PASSWORD_PROFILE_CHANGED:
			case AUDIT_PASSWORD_PROFILE_CREATED:
				formatter = new PasswordPolicyUpdateFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADMIN_ADD_DOC_CLASS_ASSOCIATION:
				formatter = new AddDocumentClassAssociationFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADMIN_UPDATE_DOC_CLASS_ASSOCIATION:
				formatter = new UpdateDocumentClassAssociationFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADMIN_DELETE_DOC_CLASS_ASSOCIATION:
				formatter = new DeleteDocumentClassAssociationFormatter();
				formattedMap = formatter.format(map);
				break;
			// Positions get one class per action: update maps to ChangePositionFormatter, and add,
			// delete and search each have their own.
			case AUDIT_UPDATE_POSITION:
				formatter = new ChangePositionFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_POSITION:
				formatter = new AddPositionFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_DELETE_POSITION:
				formatter = new DeletePositionFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_SEARCH_POSITION:
				formatter = new SearchPositionFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_UPDATE_ORG_UNIT:
				formatter = new ChangeOrgUnitFormatter();
				formattedMap = formatter.format(map);
				break;
			// For org units, add and delete share a formatter, while update
			// (ChangeOrgUnitFormatter) and search use separate classes.
			case AUDIT_DELETE_ORG_UNIT:
			case AUDIT_ADD_ORG_UNIT:
				formatter = new AddAndDeleteOrgUnitFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_SEARCH_ORG_UNIT:
				formatter = new SearchOrgUnitFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_USER:
				formatter = new AddUserFormatter();
				formattedMap = formatter.format(map);
				break;
			// Assigning and detaching a position share ManageUserPositionFormatter.
			case AUDIT_ASSIGN_POSITION_TO_USER:
			case AUDIT_DETACH_POSITION:
				formatter = new ManageUserPositionFormatter();
				formattedMap = formatter.format(map);
				break;
			// Update, add and delete of a link all use BaseLinkFormatter.
			case AUDIT_UPDATE_LINK:
			case AUDIT_ADD_LINK:
			case AUDIT_DELETE_LINK:
				formatter = new BaseLinkFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_PASSWORD_PROFILES_ASSIGNED:
				formatter = new PasswordProfileAssignedFormatter();
				formattedMap = formatter.format(map);
				break;
			// The LDAP server update is formatted by ChangeDomainFormatter.
			case AUDIT_UPDATE_LDAP_SERVER:
				formatter = new ChangeDomainFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_REPLACEMENT_VARIABLE:
				formatter = new AddReplacementVariableFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_DELETE_REPLACEMENT_VARIABLE:
				formatter = new DeleteReplacementVariableFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_CHANGE_REPLACEMENT_VAR_TYPE:
				formatter = new ChangeReplacementVariableTypeFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_EMAIL_CONFIGURATION:
				formatter = new AddEmailConfigurationFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_UPDATE_EMAIL_CONFIGURATION:
				formatter = new UpdateEmailConfigurationFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_UPDATE_OAUTH2_CLIENT:
				formatter = new UpdateOAuth2ClientFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_PANEL_PARAMETER:
			case AUDIT_UPDATE_PANEL_PARAMETER:
				formatter = new UpsertPanelParameterFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_DELETE_PANEL_PARAMETER:
				formatter = new DeletePanelParameterFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_UPDATE_PANEL:
				formatter = new UpdateUserPanelFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_UPDATE_VIEW:
				formatter = new UpdateUserViewFormatter();
				formattedMap = formatter.format(map);
				break;
			// View protections use three separate formatters for add, edit and delete, unlike the
			// link and doc class protections above, which share one class for add and edit.
			case AUDIT_ADD_VIEW_PROTECTION:
				formatter = new AddViewProtectionFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_EDIT_VIEW_PROTECTION:
				formatter = new ChangeViewProtectionFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_DELETE_VIEW_PROTECTION:
				formatter = new DeleteViewProtectionFormatter();
				formattedMap = formatter.format(map);
				break;
			// Variable-distinguish entries use four formatters: delete, shared add/update,
			// add-multiple and delete-all.
			case AUDIT_DELETE_VARIABLE_DISTINGUISH:
				formatter = new DeleteVariableDistinguishFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_VARIABLE_DISTINGUISH:
			case AUDIT_UPDATE_VARIABLE_DISTINGUISH:
				formatter = new UpsertVariableDistinguishFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_MULTIPLE_VARIABLE_DISTINGUISH:
				formatter = new AddMultipleVariableDistinguishFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_DELETE_ALL_VARIABLE_DISTINGUISH:
				formatter = new DeleteAllVariableDistinguishFormatter();
				formattedMap = formatter.format(map);
				break;
			// Device and directory changes each use one formatter for all three of add, update and
			// delete.
			case AUDIT_DELETE_DEVICE:
			case AUDIT_ADD_DEVICE:
			case AUDIT_UPDATE_DEVICE:
				formatter = new DeviceFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_DIRECTORY:
			case AUDIT_DELETE_DIRECTORY:
			case AUDIT_UPDATE_DIRECTORY:
				formatter = new DirectoryFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_CALENDAR_SHARE:
			case AUDIT_DELETE_CALENDAR_SHARE:
				formatter = new CalendarShareFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_SEARCH_PROCESSES_OR_ACTIVITIES:
				formatter = new SearchFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_SEARCH_USERS:
				formatter = new UserSearchFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_SEARCH_MAPPINGS:
				formatter = new MappingFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_RUN_VIEW:
				formatter = new RunViewFormatter();
				formattedMap = formatter.format(map);
				break;
			// Listing open and finished user activities is formatted alike.
			case AUDIT_OPEN_USER_ACTIVITIES:
			case AUDIT_OPEN_USER_FINISHED_ACTIVITIES:
				formatter = new OpenActivitiesFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_UPDATE_USER_SETTINGS:
			case AUDIT_UPDATE_USER_SETTINGS_GLOBAL:
				formatter = new UpdateUserSettingsFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ACTIVATE_TRIAL_LICENSE:
				formatter = new ActivateTrialLicenseFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_IMPORT_TRANSLATIONS:
				formatter = new ImportTranslationsFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_FAVOURITE_ELEMENT:
			case AUDIT_UPDATE_FAVOURITE_ELEMENT:
				formatter = new FavouriteElementFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_CHANGE_SELECTED_TASK_FIELDS:
			case AUDIT_CHANGE_SELECTED_PROCESS_FIELDS:
			case AUDIT_CHANGE_SELECTED_PROCESS_HEADER_FIELDS:
				formatter = new DefaultProcessFieldsFormatter();
				formattedMap = formatter.format(map);
				break;
			// For basic authentication configurations, create and delete share one formatter and
			// update has its own.
			case AUDIT_CREATE_BASIC_AUTHENTICATION_CONFIGURATION:
			case AUDIT_DELETE_BASIC_AUTHENTICATION_CONFIGURATION:
				formatter = new BasicAuthenticationConfigurationFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_UPDATE_BASIC_AUTHENTICATION_CONFIGURATION:
				formatter = new BasicAuthenticationConfigurationUpdateFormatter();
				formattedMap = formatter.format(map);
				break;
			// Each external service integration below has one formatter covering its create,
			// update and delete types.
			case AUDIT_CREATE_MICROSOFT_GRAPH_API_AUTHENTICATION:
			case AUDIT_UPDATE_MICROSOFT_GRAPH_API_AUTHENTICATION:
			case AUDIT_DELETE_MICROSOFT_GRAPH_API_AUTHENTICATION:
				formatter = new MicrosoftGraphApiAuthenticationFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_CREATE_GOOGLE_API_AUTHENTICATION:
			case AUDIT_UPDATE_GOOGLE_API_AUTHENTICATION:
			case AUDIT_DELETE_GOOGLE_API_AUTHENTICATION:
				formatter = new GoogleApiAuthenticationFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_CREATE_ONE_DRIVE_APPLICATION:
			case AUDIT_UPDATE_ONE_DRIVE_APPLICATION:
			case AUDIT_DELETE_ONE_DRIVE_APPLICATION:
				formatter = new OneDriveApplicationFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_CREATE_GOOGLE_DRIVE_APPLICATION:
			case AUDIT_UPDATE_GOOGLE_DRIVE_APPLICATION:
			case AUDIT_DELETE_GOOGLE_DRIVE_APPLICATION:
				formatter = new GoogleDriveApplicationFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_CREATE_CALENDAR_RESOURCE:
			case AUDIT_DELETE_CALENDAR_RESOURCE:
			case AUDIT_UPDATE_CALENDAR_RESOURCE:
				formatter = new CalendarResourceFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_CREATE_CALENDAR_RESOURCE_GROUP:
			case AUDIT_DELETE_CALENDAR_RESOURCE_GROUP:
			case AUDIT_UPDATE_CALENDAR_RESOURCE_GROUP:
				formatter = new CalendarResourceGroupFormatter();
				formattedMap = formatter.format(map);
				break;
			// Shares of single calendar resources and of resource groups, created or deleted, all
			// go to CalendarResourceShareFormatter.
			case AUDIT_CREATE_CALENDAR_RESOURCE_SHARE:
			case AUDIT_CREATE_CALENDAR_RESOURCE_GROUP_SHARE:
			case AUDIT_DELETE_CALENDAR_RESOURCE_SHARE:
			case AUDIT_DELETE_CALENDAR_RESOURCE_GROUP_SHARE:
				formatter = new CalendarResourceShareFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_CREATE_EXTERNAL_CALENDAR:
			case AUDIT_UPDATE_EXTERNAL_CALENDAR:
			case AUDIT_DELETE_EXTERNAL_CALENDAR:
			case AUDIT_SYNC_EXTERNAL_CALENDAR:
				formatter = new ExternalCalendarFormatter();
				formattedMap = formatter.format(map);
				break;
			// For user, view and process calendars alike, generating and deleting a share link is
			// formatted with the calendar's own create/update/delete types. Adding or removing a
			// share uses the separate *ShareFormatter class.
			case AUDIT_CREATE_USER_CALENDAR:
			case AUDIT_UPDATE_USER_CALENDAR:
			case AUDIT_DELETE_USER_CALENDAR:
			case AUDIT_GENERATE_USER_CALENDAR_SHARE_LINK:
			case AUDIT_DELETE_USER_CALENDAR_SHARE_LINK:
				formatter = new UserCalendarFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_CREATE_USER_CALENDAR_EVENT:
			case AUDIT_UPDATE_USER_CALENDAR_EVENT:
			case AUDIT_DELETE_USER_CALENDAR_EVENT:
			case AUDIT_HIDE_USER_CALENDAR_EVENT:
				formatter = new UserCalendarEventFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ACCEPT_USER_CALENDAR_EVENT_INVITATION:
			case AUDIT_DECLINE_USER_CALENDAR_EVENT_INVITATION:
				formatter = new UserCalendarEventInvitationFormatter();
				formattedMap = formatter.format(map);
				break;
			// Cancelling user calendar events by resource has its own formatter, apart from the
			// per-event formatter above.
			case AUDIT_CANCEL_USER_CALENDAR_EVENTS_BY_RESOURCE:
				formatter = new CancelUserCalendarEventsFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_USER_CALENDAR_SHARE:
			case AUDIT_DELETE_USER_CALENDAR_SHARE:
				formatter = new UserCalendarShareFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_CREATE_VIEW_CALENDAR:
			case AUDIT_UPDATE_VIEW_CALENDAR:
			case AUDIT_DELETE_VIEW_CALENDAR:
			case AUDIT_GENERATE_VIEW_CALENDAR_SHARE_LINK:
			case AUDIT_DELETE_VIEW_CALENDAR_SHARE_LINK:
				formatter = new ViewCalendarFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_VIEW_CALENDAR_SHARE:
			case AUDIT_DELETE_VIEW_CALENDAR_SHARE:
				formatter = new ViewCalendarShareFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_CREATE_PROCESS_CALENDAR:
			case AUDIT_UPDATE_PROCESS_CALENDAR:
			case AUDIT_DELETE_PROCESS_CALENDAR:
			case AUDIT_GENERATE_PROCESS_CALENDAR_SHARE_LINK:
			case AUDIT_DELETE_PROCESS_CALENDAR_SHARE_LINK:
				formatter = new ProcessCalendarFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_PROCESS_CALENDAR_SHARE:
			case AUDIT_DELETE_PROCESS_CALENDAR_SHARE:
				formatter = new ProcessCalendarShareFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_ADD_PERMISSIONS:
			case AUDIT_EDIT_PERMISSIONS:
			case AUDIT_DELETE_PERMISSIONS:
				formatter = new PermissionsFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_CREATE_PLUS_PROXY_APPLICATION:
			case AUDIT_UPDATE_PLUS_PROXY_APPLICATION:
			case AUDIT_DELETE_PLUS_PROXY_APPLICATION:
				formatter = new PlusProxyApplicationFormatter();
				formattedMap = formatter.format(map);
				break;
			// Datasource create, update and delete share a formatter, while an import uses
			// DataSourceImportFormatter.
			case AUDIT_CREATE_DATASOURCE:
			case AUDIT_UPDATE_DATASOURCE:
			case AUDIT_DELETE_DATASOURCE:
				formatter = new DataSourceFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_IMPORT_DATASOURCE:
				formatter = new DataSourceImportFormatter();
				formattedMap = formatter.format(map);
				break;
			case AUDIT_CREATE_PROCESS_RESERVATION:
			case AUDIT_DELETE_PROCESS_RESERVATION:
				formatter = new ProcessReservationFormatter();
				formattedMap = formatter.format(map);
				break;
			// Deleting a user notification by id uses NotificationDeleteFormatter, not the Upsert
			// notification formatter used for add and edit.
			case AUDIT_DELETE_USER_NOTIFICATION_BY_ID:
				formatter = new NotificationDeleteFormatter();
				formattedMap = formatter.format(map);
				break;

			// Reached by every audit type with no case above, including those whose parameters
			// need no special layout.
			default:
				formatter = new Formatter();
				// The result of the base Formatter goes back into map. map is declared as HashMap,
				// so it can hold the returned LinkedHashMap but cannot be assigned to formattedMap
				// directly.
				map = formatter.format(map);

				// Copying into a new LinkedHashMap gives formattedMap its declared type. The copy
				// iterates in the order of the map that format returned, so insertion order
				// survives whenever that map keeps it.
				formattedMap = new LinkedHashMap<>(map);
				break;
		}
		// One AuditParam per formatted entry, in formattedMap's iteration order. That order
		// becomes the order of the returned list, and an empty formatted map gives an empty list.
		for (String key : formattedMap.keySet()) {
			AuditParam param = new AuditParam();

			param.setParamName(key);
			// The translation key is "AUDIT_PARAM_" plus the upper-cased parameter name. For
			// example, "processId" becomes "AUDIT_PARAM_PROCESSID", and the empty key from blank
			// input becomes "AUDIT_PARAM_". toUpperCase() without an argument uses the JVM default
			// locale, so the key's letters follow that locale's case rules.
			param.setParamNameToTranslate(
					"AUDIT_PARAM_".concat(key
							.toUpperCase()));
			// The value is looked up by key again and passed as is. Whatever the formatter stored,
			// including null, reaches the AuditParam unchanged by this method.
			param.setParamValue(formattedMap.get(key));

			decomposition.add(param);
		}

		// Always a new list built on this call, possibly empty, never null.
		return decomposition;
	}
}
