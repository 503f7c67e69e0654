/*
 * Serves health checks as JSON under /health. The public endpoint runs a basic check. The details
 * endpoint runs the full check only for a logged-in admin and otherwise answers 403 with an error
 * body. Both paths share one helper that maps the reported status to an HTTP code: UP and WARNING
 * give 200, DOWN gives 503, and a null status gives 500.
 */
package com.valdador.pwfl.web.controller.api.health;

import com.talrarex.util.Authorization;
import com.valdador.pwfl.health.HealthStatusEnum;
import com.valdador.pwfl.health.dto.HealthStatus;
import com.valdador.pwfl.health.service.HealthCheckServiceImpl;
import com.valdador.pwfl.web.util.SessionUtils;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Slf4j
@Controller
@RequestMapping(
        value = "health",
        produces = MediaType.APPLICATION_JSON_VALUE
)
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class HealthController {

    private final HealthCheckServiceImpl healthCheckService;

    @GetMapping
    @ResponseBody
    public ResponseEntity<HealthStatus> health() {
        return performHealthCheckAndReturnResponse(true);
    }

    @GetMapping("details")
    @ResponseBody
    public ResponseEntity<HealthStatus> healthDetails() {
        final String userName = SessionUtils.getLoggedUserName();
        // Because of short-circuiting, a blank user name gets 403 without Authorization ever being
        // called.
        if (StringUtils.isBlank(userName) || !Authorization.checkIsUserAdmin(userName)) {
            final HealthStatus healthStatus = HealthStatus.builder().error("No permissions").build();
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body(healthStatus);
        }

        return performHealthCheckAndReturnResponse(false);
    }

    /**
     * The HealthStatus body is sent back whatever HTTP code is chosen, so callers see the details
     * even on 503.
     */
    private ResponseEntity<HealthStatus> performHealthCheckAndReturnResponse(final boolean basic) {
        final HealthStatus healthStatus = healthCheckService.performHealthCheck(basic);
        final HealthStatusEnum status = healthStatus.getStatus();

        final HttpStatus httpStatus = determineHttpStatus(status);
        return ResponseEntity.status(httpStatus).body(healthStatus);
    }

    private HttpStatus determineHttpStatus(final HealthStatusEnum status) {
        if (status == null) {
            return HttpStatus.INTERNAL_SERVER_ERROR;
        }

        // This switch expression has no default, so it must name every HealthStatusEnum constant.
        // A new constant will not compile until it is mapped here.
        return switch (status) {
            case UP, WARNING -> HttpStatus.OK;
            case DOWN -> HttpStatus.SERVICE_UNAVAILABLE;
        };
    }
}
