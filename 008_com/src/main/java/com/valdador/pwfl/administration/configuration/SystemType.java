/*
 * Deployment kinds of a system, each carrying a message key for its label.
 */
package com.valdador.pwfl.administration.configuration;

import lombok.Getter;

public enum SystemType {
    PRODUCTION("productionSystem"),
    TEST("testSystem"),
    DEVELOPMENT("developmentSystem");

    @Getter
	private String messageKey;

    SystemType(String messageKey) {
        this.messageKey = messageKey;
    }

    /**
     * Trims and upper-cases before valueOf, so " test " maps to TEST. Unknown text throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public static SystemType fromString(String text) {
        return SystemType.valueOf(text.trim().toUpperCase());
    }
}
