/*
 * Collects the fields of one audit through fluent setters and turns them into an AuditWrapper in
 * build(), which fills missing timestamps with the current time and computes the duration. Params
 * come either as a prepared string or as a map, which is flattened into key=value pairs joined by
 * "@AUDIT_PARAM@". Each instance is mutable, and getInstance returns a new one with default
 * values.
 */
package com.valdador.pwfl.audit.builder;

import com.valdador.pwfl.audit.AuditWrapper;
import com.valdador.pwfl.audit.util.AuditTypes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

/**
 * Builds AuditWrapper object.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ManualAuditBuilder {

    public static String UNKNOWN = "UNKNOWN";

    private String username = UNKNOWN;
    private String ipAddress = UNKNOWN;
    private String params = "";
    private String type = "";
    private boolean success = false;
    private Date stopped;
    private Date started;


    public static ManualAuditBuilder getInstance() {
        return new ManualAuditBuilder();
    }

    /**
     * A null or blank username is ignored and the previous value is kept, which is UNKNOWN by
     * default.
     */
    public ManualAuditBuilder username(String username) {
        if (StringUtils.isNotBlank(username)) {
            this.username = username;
        }
        return this;
    }

    /**
     * Unlike username, any value is stored as given, including null or blank.
     */
    public ManualAuditBuilder ipAddress(String ipAddress) {
        this.ipAddress = ipAddress;
        return this;
    }

    /**
     * A null enum fails here with NullPointerException from toString().
     */
    public ManualAuditBuilder type(AuditTypes type) {
        return type(type.toString());
    }

    public ManualAuditBuilder type(String type) {
        this.type = type;
        return this;
    }

    public ManualAuditBuilder started(Date started) {
        this.started = started;
        return this;
    }

    public ManualAuditBuilder stopped(Date stopped) {
        this.stopped = stopped;
        return this;
    }

    /**
     * Sets audit params from key-value map.
     *
     * Lists are joined with ", ", dates are formatted as "yyyy-MM-dd HH:mm:ss",
     * other values use their toString().
     * Params are joined by "@AUDIT_PARAM@".
     */
    public ManualAuditBuilder params(Map<String, Object> params) {
        // Example: {id=5, tags=[a, b], at=null} gives "id=5@AUDIT_PARAM@tags=a,
        // b@AUDIT_PARAM@at=null", in the map's iteration order; an empty map gives "".
        String stringParams = params.entrySet().stream()
                .map(entry -> {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    String stringValue = "null";

                    if (value != null) {
                        if (value instanceof List) {
                            stringValue = ((List<?>) value).stream()
                                    .map(Object::toString)
                                    .collect(Collectors.joining(", "));
                        } else if (value instanceof Date) {
                            Date date = (Date) value;
                            // A new formatter is created for each date, and it uses the JVM
                            // default time zone.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            stringValue = format.format(date);
                        } else {
                            stringValue = value.toString();
                        }
                    }

                    return key + "=" + stringValue;
                })
                .collect(Collectors.joining("@AUDIT_PARAM@"));

        return params(stringParams);
    }

    /**
     * Sets audit params.
     *
     * Params shall be separated by '@AUDIT_PARAM@'.
     */
    public ManualAuditBuilder params(String params) {
        this.params = params;
        return this;
    }

    public ManualAuditBuilder success(boolean success) {
        this.success = success;
        return this;
    }

    public AuditWrapper build() {
        // type defaults to "", so this Spring assertion throws IllegalArgumentException only after
        // an explicit type((String) null).
        Assert.notNull(type,"Audit type cannot be null");
        // Defaults are written back into the fields, so a second build() on the same instance
        // reuses the first call's timestamps.
        if(started == null) {
            started = new Date();
        }
        if(stopped == null) {
            stopped = new Date();
        }
        // Example: started 1000 and stopped 1250 give 250. If only stopped was set, say 1000,
        // while started defaults to now, say 5000, the result is -4000 and the assertion below
        // throws IllegalArgumentException; zero passes.
        long duration = stopped.getTime() - started.getTime();
        Assert.isTrue(duration >= 0, "Audit duration must be more than 0 ms");

        // threadId is the name of the thread calling build(), and the category is always an empty
        // string.
        return AuditWrapper.builder()
                .userId(username)
                .ipAddress(ipAddress)
                .threadId(Thread.currentThread().getName())
                .auditType(type)
                .auditSuccess(success)
                .auditParams(params)
                .auditStarted(started.getTime())
                .auditStopped(stopped.getTime())
                .auditDuration(duration)
                .auditCategory("")
                .build();
    }

}
