/*
 * Turns the raw parameter map of a mail-sending audit entry into an ordered map of display keys
 * and values. The format method builds one LinkedHashMap. It first fills the older keys
 * (recipient, subject, process and activity names, scheduled task, error message) and then the
 * MAIL_SEND_* keys, so insertion order fixes the display order. Blank or absent values are skipped
 * throughout. Any exception, including one from the workflow definition lookup, is logged and an
 * empty map is returned instead of a partial one.
 */
package com.valdador.pwfl.audit.formatter;

import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Relies on translateBooleanValue from the Formatter base class to render the buffer flag.
 */
public class SendEmailFormatter extends Formatter {

	private static final Logger log = LoggerFactory.getLogger(SendEmailFormatter.class);

	/**
	 * Both fill steps write into the same map. The old-key step runs first, so its entries appear
	 * before the MAIL_SEND_* entries in the result.
	 */
	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> auditParams) {
		try {
			LinkedHashMap<String, String> formatedParams = new LinkedHashMap<String, String>();
			setOldAuditParams(auditParams, formatedParams);
			setNewAuditParams(auditParams, formatedParams);
			return formatedParams;
		} catch (Exception e) {
			// Whatever was gathered before the failure is dropped, so callers see either a
			// complete map or an empty one.
			log.error(e.getMessage(), e);
			return new LinkedHashMap<String, String>();
		}
	}

	/**
	 * Copies the 17 MAIL_SEND_* values one-to-one under the matching AuditParamsNames keys. Only
	 * the buffer flag is transformed. All other values, attempt counts included, are passed on as
	 * the same text.
	 */
	private void setNewAuditParams(HashMap<String, String> auditParams, LinkedHashMap<String, String> formatedParams) {
		// Read once per call and used only for the buffer translation below.
		Locale locale = LocaleContextHolder.getLocale();

		String from = auditParams.get(this.fromKey);
		String subject = auditParams.get(this.mailSubjectKey);
		String recipients = auditParams.get(this.recipientsKey);
		String copies = auditParams.get(this.copiesKey);
		String blindCopies = auditParams.get(this.blindCopiesKey);
		String emailConfigName = auditParams.get(this.emailConfigNameKey);
		String emailConfigId = auditParams.get(this.emailConfigIdKey);
		// Unlike the older keys, where the raw key "processId" carries a definition id, the
		// MAIL_SEND_* scheme keeps process id and definition id under separate keys.
		String processId = auditParams.get(this.mailProcessIdKey);
		String processDefId = auditParams.get(this.mailProcessDefIdKey);
		String processInstanceId = auditParams.get(this.processInstanceIdKey);
		String processInstanceName = auditParams.get(this.processInstanceNameKey);
		String activityId = auditParams.get(this.mailActivityIdKey);
		String activityInstanceId = auditParams.get(this.mailActivityInstanceIdKey);
		String scheduledTaskName = auditParams.get(this.mailScheduledTaskNameKey);
		String buffer = auditParams.get(this.bufferKey);
		String attempt = auditParams.get(this.attemptKey);
		String maxAttempt = auditParams.get(this.maxAttemptKey);

		// The order of these checks is the display order. isNotBlank skips null, empty and
		// whitespace-only values, so such entries are absent from the result rather than present
		// with an empty value.
		if (StringUtils.isNotBlank(from))
			formatedParams.put(AuditParamsNames.MAIL_SEND_FROM.name(), from);

		if (StringUtils.isNotBlank(subject))
			formatedParams.put(AuditParamsNames.MAIL_SEND_SUBJECT.name(), subject);

		if (StringUtils.isNotBlank(recipients))
			formatedParams.put(AuditParamsNames.MAIL_SEND_RECIPIENTS.name(), recipients);

		if (StringUtils.isNotBlank(copies))
			formatedParams.put(AuditParamsNames.MAIL_SEND_COPIES.name(), copies);

		if (StringUtils.isNotBlank(blindCopies))
			formatedParams.put(AuditParamsNames.MAIL_SEND_BLIND_COPIES.name(), blindCopies);

		if (StringUtils.isNotBlank(emailConfigName))
			formatedParams.put(AuditParamsNames.MAIL_SEND_EMAIL_CONFIG_NAME.name(), emailConfigName);

		if (StringUtils.isNotBlank(emailConfigId))
			formatedParams.put(AuditParamsNames.MAIL_SEND_EMAIL_CONFIG_ID.name(), emailConfigId);

		if (StringUtils.isNotBlank(processId))
			formatedParams.put(AuditParamsNames.MAIL_SEND_PROCESS_ID.name(), processId);

		if (StringUtils.isNotBlank(processDefId))
			formatedParams.put(AuditParamsNames.MAIL_SEND_PROCESS_DEF_ID.name(), processDefId);

		if (StringUtils.isNotBlank(processInstanceId))
			formatedParams.put(AuditParamsNames.MAIL_SEND_PROCESS_INSTANCE_ID.name(), processInstanceId);

		if (StringUtils.isNotBlank(processInstanceName))
			formatedParams.put(AuditParamsNames.MAIL_SEND_PROCESS_INSTANCE_NAME.name(), processInstanceName);

		if (StringUtils.isNotBlank(activityId))
			formatedParams.put(AuditParamsNames.MAIL_SEND_ACTIVITY_ID.name(), activityId);

		if (StringUtils.isNotBlank(activityInstanceId))
			formatedParams.put(AuditParamsNames.MAIL_SEND_ACTIVITY_INSTANCE_ID.name(), activityInstanceId);

		if (StringUtils.isNotBlank(scheduledTaskName))
			formatedParams.put(AuditParamsNames.MAIL_SEND_SCHEDULED_TASK_NAME.name(), scheduledTaskName);

		// The raw flag text goes through the inherited translator with the request locale, so the
		// shown value depends on that helper and on the caller's locale.
		if (StringUtils.isNotBlank(buffer))
			formatedParams.put(AuditParamsNames.MAIL_SEND_BUFFER.name(), translateBooleanValue(buffer, locale));

		// Attempt values are not parsed, so non-numeric text is shown as given.
		if (StringUtils.isNotBlank(attempt))
			formatedParams.put(AuditParamsNames.MAIL_SEND_ATTEMPT.name(), attempt);

		if (StringUtils.isNotBlank(maxAttempt))
			formatedParams.put(AuditParamsNames.MAIL_SEND_MAX_ATTEMPT.name(), maxAttempt);
	}

	/**
	 * Handles the older key scheme. Recipient and subject are copied verbatim, then process and
	 * activity, scheduled task and error message are added in that order.
	 */
	private void setOldAuditParams(HashMap<String, String> auditParams, LinkedHashMap<String, String> formatedParams) {
		if (StringUtils.isNotBlank(auditParams.get(recipientKey))) {
			formatedParams.put(AuditParamsNames.RECIPIENT.toString(), auditParams.get(recipientKey));
		}
		if (StringUtils.isNotBlank(auditParams.get(subjectKey))) {
			formatedParams.put(AuditParamsNames.EMAIL_SUBJECT.toString(), auditParams.get(subjectKey));
		}

		putProcessAndActivity(auditParams, formatedParams);
		putScheduledTaskName(auditParams, formatedParams);
		putErrorMessage(auditParams, formatedParams);
	}

	/**
	 * Resolves display names from the workflow definition whose id is stored under the raw key
	 * "processId". For example, processId "P1" with activityId "A1" yields the definition's
	 * process and activity names. If processInstanceName "Order 42" is also present, PROCESS_NAME
	 * becomes "Order 42", while ACTIVITY_NAME still comes from the definition.
	 */
	private void putProcessAndActivity(HashMap<String, String> auditParams, LinkedHashMap<String, String> formatedParams) {
		String processDefId = auditParams.get(processDefIdKey);
		if (StringUtils.isNotBlank(processDefId)) {
			// Any exception from this lookup propagates to format and empties the whole result.
			WorkflowProcess workflowProcess = SharkFunctions.getWorkflowProcessByDefId(processDefId);
			// This value may be replaced by the instance name further down.
			formatedParams.put(AuditParamsNames.PROCESS_NAME.toString(), workflowProcess.getName());

			// An activity id is only resolved when a definition id is present. Without one, the
			// activity id is ignored.
			String activityId = auditParams.get(activityIdKey);
			if (StringUtils.isNotBlank(activityId)) {
				formatedParams.put(AuditParamsNames.ACTIVITY_NAME.toString(), workflowProcess.getActivity(activityId).getName());
			}
		}
		// an explicit process instance name overrides the definition name
		String processName = auditParams.get(processNameKey);
		if (StringUtils.isNotBlank(processName)) {
			formatedParams.put(AuditParamsNames.PROCESS_NAME.toString(), processName);
		}

		String processId = auditParams.get(processIdKey);
		if (StringUtils.isNotBlank(processId)) {
			formatedParams.put(AuditParamsNames.PROCESS_ID.toString(), processId);
		}

		// The activity instance id is stored under the ACTIVITY_ID display key, not under an
		// instance-specific one.
		String activityInstId = auditParams.get(activityInstanceIdKey);
		if (StringUtils.isNotBlank(activityInstId)) {
			formatedParams.put(AuditParamsNames.ACTIVITY_ID.toString(), activityInstId);
		}
	}

	/**
	 * The stored value is treated as a message key and localized with the current locale and no
	 * arguments, rather than being shown raw.
	 */
	private void putScheduledTaskName(HashMap<String, String> auditParams, LinkedHashMap<String, String> formatedParams) {
		String scheduledTaskName = auditParams.get(scheduledTaskNameKey);
		if (StringUtils.isNotBlank(scheduledTaskName)) {
			formatedParams.put(AuditParamsNames.SCHEDULED_TASK_NAME.toString(),
					MessageHelper.getMessage(scheduledTaskName, LocaleContextHolder.getLocale(), new Object[0]));
		}
	}

	/**
	 * The error text is copied verbatim, without localization.
	 */
	private void putErrorMessage(HashMap<String, String> auditParams, LinkedHashMap<String, String> formatedParams) {
		String errorMessage = auditParams.get(errorMessageKey);
		if (StringUtils.isNotBlank(errorMessage)) {
			formatedParams.put(AuditParamsNames.ERROR_MESSAGE.toString(), errorMessage);
		}
	}

	/**
	 * Raw keys of the older scheme. The field names differ from the key text: processDefIdKey
	 * reads "processId" and processIdKey reads "processInstanceId".
	 */
	private final String processDefIdKey = "processId";
	private final String processIdKey = "processInstanceId";
	private final String processNameKey = "processInstanceName";
	private final String activityIdKey = "activityId";
	private final String activityInstanceIdKey = "activityInstanceId";
	private final String scheduledTaskNameKey = "scheduledTaskName";
	private final String errorMessageKey = "errorMessage";
	private final String recipientKey = "recipient";
	private final String subjectKey = "subject";

	/**
	 * In the MAIL_SEND_* scheme each raw key text is spelled the same as the AuditParamsNames
	 * constant it is written under.
	 */
	private final String fromKey = "MAIL_SEND_FROM";
	private final String mailSubjectKey = "MAIL_SEND_SUBJECT";
	private final String recipientsKey = "MAIL_SEND_RECIPIENTS";
	private final String copiesKey = "MAIL_SEND_COPIES";
	private final String blindCopiesKey = "MAIL_SEND_BLIND_COPIES";
	private final String emailConfigNameKey = "MAIL_SEND_EMAIL_CONFIG_NAME";
	private final String emailConfigIdKey = "MAIL_SEND_EMAIL_CONFIG_ID";
	private final String mailProcessDefIdKey = "MAIL_SEND_PROCESS_DEF_ID";
	private final String mailProcessIdKey = "MAIL_SEND_PROCESS_ID";
	private final String processInstanceIdKey = "MAIL_SEND_PROCESS_INSTANCE_ID";
	private final String processInstanceNameKey = "MAIL_SEND_PROCESS_INSTANCE_NAME";
	private final String mailActivityIdKey = "MAIL_SEND_ACTIVITY_ID";
	private final String mailActivityInstanceIdKey = "MAIL_SEND_ACTIVITY_INSTANCE_ID";
	private final String mailScheduledTaskNameKey = "MAIL_SEND_SCHEDULED_TASK_NAME";
	private final String bufferKey = "MAIL_SEND_BUFFER";
	private final String attemptKey = "MAIL_SEND_ATTEMPT";
	private final String maxAttemptKey = "MAIL_SEND_MAX_ATTEMPT";

}
