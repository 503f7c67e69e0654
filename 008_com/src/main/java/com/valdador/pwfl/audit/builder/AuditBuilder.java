/*
 * Wraps a fresh ManualAuditBuilder behind a smaller fluent API: type, params and success are
 * forwarded to it, and each build variant sets the success flag before building. The request
 * variants store the built AuditWrapper under the request attribute "audit", so whichever of them
 * runs last on a request replaces the earlier value.
 */
package com.valdador.pwfl.audit.builder;

import com.valdador.pwfl.audit.AuditWrapper;
import com.valdador.pwfl.audit.util.AuditTypes;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AuditBuilder {

    private ManualAuditBuilder manualBuilder;

    /**
     * Username, IP address and timestamps are not exposed here, so records built this way keep
     * UNKNOWN for user and IP and take build-time timestamps.
     */
    public static AuditBuilder getInstance() {
        return new AuditBuilder(ManualAuditBuilder.getInstance());
    }

    public AuditBuilder type(AuditTypes type) {
        return type(type.toString());
    }

    public AuditBuilder type(String type) {
        manualBuilder.type(type);
        return this;
    }

    public AuditBuilder params(Map<String, Object> params) {
        manualBuilder.params(params);
        return this;
    }

    public AuditBuilder success(boolean success) {
        manualBuilder.success(success);
        return this;
    }

    /**
     * success(true) changes the wrapped builder, so a later plain build() on this instance also
     * produces a successful record.
     */
    public AuditWrapper buildSuccess() {
        return success(true).build();
    }

    public void buildSuccess(HttpServletRequest request) {
        request.setAttribute("audit", buildSuccess());
    }

    public void buildFailure(HttpServletRequest request) {
        request.setAttribute("audit", buildFailure());
    }

    public AuditWrapper buildFailure() {
        return success(false).build();
    }

    public AuditWrapper build() {
        return manualBuilder.build();
    }

}
