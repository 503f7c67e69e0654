package com.valdador.pwfl.web.ui;

import java.util.stream.Stream;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

/**
 * Icons of the web interface's icon font, by their code.
 */
@Getter
public enum DivanteIcon {

    DOCUMENT("document"),
    FOLDER("folder"),
    FOLDERS("folders"),
    STAR("star");

    private final String code;

    DivanteIcon(String code) {
        this.code = code;
    }

    /**
     * Matches the constant name after upper-casing. A null or empty string returns null.
     */
    public static DivanteIcon fromString(String text) {
        if (StringUtils.isEmpty(text)) { return null; }
        return valueOf(text.trim().toUpperCase());
    }

    /**
     * Exact match on code; an unknown code throws IllegalArgumentException.
     */
    public static DivanteIcon fromCode(String code) {
        return Stream.of(DivanteIcon.values())
                .filter(icon -> icon.code.equals(code))
                .findFirst()
                .orElseThrow(IllegalArgumentException::new);
    }
}
