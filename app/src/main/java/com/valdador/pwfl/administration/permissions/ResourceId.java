package com.valdador.pwfl.administration.permissions;

/**
 * A user (by login) or a group (by name) that holds permissions.
 */
public record ResourceId(String resourceName, boolean isGroup) {
}
