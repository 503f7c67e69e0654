/*
 * Records one audit entry per email send attempt through ManualAuditBuilder. The caller sets the
 * process, activity and task fields through the Lombok setters, then calls logAudit. getParams
 * turns the subject, the recipients, the error and every non-blank context field into the entry's
 * parameter map.
 */
package com.talrarex.email;

import com.google.common.collect.ImmutableMap;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class AuditEmail {

    private String userName;
    private String processId;
    private String processInstanceId;
    private String processInstanceName;
    private String activityId;
    private String activityInstanceId;
    private String scheduledTaskName;

    /**
     * Wraps a single address in a one-element array, so a null address is still logged, with
     * recipient "null".
     */
    public void logAudit(Date started, boolean success, String email,
                         String subject, String errorMessage) {
        logAudit(started, success, new String[]{email}, subject, errorMessage);
    }

    public void logAudit(Date started, boolean success, String email[],
                         String subject, String errorMessage) {
        // No recipient array, or an empty one, means no audit entry is written.
        if (email == null || email.length == 0) {
            return;
        }

        ManualAuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_SEND_EMAIL)
                .started(started)
                .username(userName)
                .success(success)
                .params(ImmutableMap.copyOf(getParams(email, subject, errorMessage)))
                .build().log();
    }

    private ImmutableMap<String, Object> getParams(String[] email, String subject, String errorMessage) {
        Map<String, String> param = new HashMap<>();

        // ImmutableMap.copyOf rejects null values, so the subject defaults to an empty string and
        // every later entry is added only when non-blank.
        param.put("subject", StringUtils.defaultString(subject));
        param.put("recipient", getEmailsAsString(email));

        if(StringUtils.isNotBlank(errorMessage)) {
            param.put("errorMessage", errorMessage);
        }

        if (StringUtils.isNotBlank(processId)) {
            param.put("processId", processId);
        }

        if (StringUtils.isNotBlank(processInstanceId)) {
            param.put("processInstanceId", processInstanceId);
        }

        if (StringUtils.isNotBlank(processInstanceName)) {
            param.put("processInstanceName", processInstanceName);
        }

        if (StringUtils.isNotBlank(activityId)) {
            param.put("activityId", activityId);
        }

        if (StringUtils.isNotBlank(activityInstanceId)) {
            param.put("activityInstanceId", activityInstanceId);
        }

        if (StringUtils.isNotBlank(scheduledTaskName)) {
            param.put("scheduledTaskName", scheduledTaskName);
        }

        // logAudit copies this map again, and both copies hold the same entries.
        return ImmutableMap.copyOf(param);
    }

    /**
     * Arrays.toString gives "[a, b]" for recipients a and b; stripping the first and last
     * characters leaves "a, b".
     */
    private String getEmailsAsString(String[] emails) {
        return removeBracketsFromString(Arrays.toString(emails));
    }

    /**
     * Relies on the bracketed form from Arrays.toString, which is at least two characters long for
     * a non-null array.
     */
    private String removeBracketsFromString(String emails) {
        return emails.substring(1, emails.length() - 1);
    }

}
