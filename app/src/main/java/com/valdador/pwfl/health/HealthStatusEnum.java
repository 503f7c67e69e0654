package com.valdador.pwfl.health;

/**
 * The state of the system or of one of its checks: UP works, WARNING works with a fault that needs
 * care, DOWN does not work.
 */
public enum HealthStatusEnum {
    UP,
    WARNING,
    DOWN;

    /** The worse of the two states. */
    public HealthStatusEnum worst(HealthStatusEnum other) {
        return other != null && other.ordinal() > ordinal() ? other : this;
    }
}
