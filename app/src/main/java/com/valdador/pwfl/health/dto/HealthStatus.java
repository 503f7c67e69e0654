package com.valdador.pwfl.health.dto;

import com.valdador.pwfl.health.HealthStatusEnum;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The answer of a health check: the overall state, the state of each check (details only) and the
 * error that kept the check from running.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HealthStatus {

    private HealthStatusEnum status;

    private Map<String, HealthStatusEnum> checks;

    private String error;
}
