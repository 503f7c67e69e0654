/*
 * Message text and system version shown by maintenance and startup responses.
 */
package com.valdador.pwfl.webapp.maintenance;

import lombok.NonNull;

public record MaintenanceStatus(
        @NonNull String status,
        @NonNull String systemVersion
) {
}
