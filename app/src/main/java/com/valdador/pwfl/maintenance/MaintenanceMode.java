package com.valdador.pwfl.maintenance;

/**
 * The maintenance state of the system. While it is enabled only administrators (or, in the soft
 * state, every logged-in user) work with the system.
 */
public class MaintenanceMode {

    public enum Status {
        DISABLED, ENABLED_SOFT, ENABLED
    }

    private static volatile Status status = Status.DISABLED;

    public static Status status() {
        return status;
    }

    public static boolean isActive() {
        return status != Status.DISABLED;
    }
}
