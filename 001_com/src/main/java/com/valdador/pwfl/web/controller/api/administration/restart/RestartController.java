/*
 * Exposes an admin-only endpoint pair for restarting the application. GET reports whether the
 * restart service supports a restart, and POST triggers one. Both check full administration rights
 * first. POST answers 400 when restart is unsupported; otherwise it stores a success audit on the
 * current request, starts the asynchronous restart and answers 202 without waiting for it.
 */
package com.valdador.pwfl.web.controller.api.administration.restart;

import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.core.RestartService;
import com.valdador.pwfl.web.security.AuthorizationHelper;

import io.swagger.annotations.Api;

import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

@RestController
@RequestMapping("/restarts")
@Api(hidden = true)
@Slf4j
@RequiredArgsConstructor
public class RestartController {

    private final RestartService restartService;
    private final AuthorizationHelper authorizationHelper;

    @GetMapping
    public RestartsAvailability availability() {
        // The rights check gets a no-op callback, so unlike the system message endpoints no
        // failure audit is prepared for a denied caller.
        authorizationHelper.assertFullAdministrationRights(() -> {});
        return new RestartsAvailability(restartService.isRestartSupported());
    }

    @PostMapping
    public ResponseEntity<Void> restart() {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        // Support is checked again here rather than trusting the client's earlier GET, so an
        // unsupported restart is refused with 400 and neither audited nor started.
        if (!restartService.isRestartSupported()) {
            return ResponseEntity.badRequest().build();
        }
        // The success audit is attached before the restart is started, so it is already on the
        // request when control leaves this method.
        audit(AuditTypes.AUDIT_SELF_RESTART);
        restartService.restartAsync();
        return ResponseEntity.accepted().build();
    }

    private void audit(AuditTypes type) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(type);
        // getRequestAttributes returns null when no request is bound to the current thread, and
        // requireNonNull turns that into an immediate NullPointerException instead of a silently
        // missing audit.
        Objects.requireNonNull(RequestContextHolder.getRequestAttributes())
                .setAttribute("audit", auditBuilder.buildSuccess(), RequestAttributes.SCOPE_REQUEST);
    }

    /**
     * Serialized as a JSON object with the single boolean field "available".
     */
    public record RestartsAvailability(boolean available) {}
}
