/*
 * Named UI colours, each with a kebab-case code and a hex value. Lookups go either by constant
 * name or by code. A subset of the colours, excluding three, is offered for avatars.
 */
package com.valdador.pwfl.web.ui;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

@Getter
public enum DivanteColor {

    ORANGE("orange", "#ff9900"),
    ORANGE_PALE("orange-pale", "#ffae50"),
    BLUE("blue", "#0b5eda"),
    BLUE_ACTIVE("blue-active", "#004cbe"),
    GRAY_PALE("gray-pale", "#cacccf"),
    WHITE("white", "#ffffff"),
    RED("red", "#f1472f"),
    GREEN("green", "#01c768"),
    BLUE_PALE("blue-pale", "#703ffa"),
    TABLE_BLACK("table-black", "#323c47"),
    TABLE_BLACK_ACTIVE("table-black-active", "#000000"),
    TABLE_GRAY("table-gray", "#ababab"),
    DARK_BLUE("dark-blue", "#334d6e"),
    GRAY("gray", "#90a0b7"),
    ICON_GRAY("icon-gray", "#c2cfe0"),
    TABLE_TEXT_GRAY("table-text-gray", "#6b6b6b"),
    ORANGE_DIM("orange-dim", "#ffc575"),
    PURPLE_PALE("purple-pale", "#906efa"),
    PURPLE_DIM("purple-dim", "#ae95fc"),
    BLUE_PASTEL("blue-pastel", "#4a83e1"),
    BLUE_DIM("blue-dim", "#7aa4e9"),
    YELLOW("yellow", "#f0da69"),
    YELLOW_PALE("yellow-pale", "#f5e694"),
    YELLOW_DIM("yellow-dim", "#f3ecb1"),
    GREEN_PALE("green-pale", "#44d38a"),
    GREEN_DIM("green-dim", "#75dfaa"),
    PINK("pink", "#f47362"),
    PINK_PALE("pink-pale", "#f7998c"),
    PINK_DIM("pink-dim", "#fac1b9"),
    BLUE_GREY("blue-grey", "#2d4463"),
    BLUE_GREY_PALE("blue-grey-pale", "#65778e")
    ;

    /**
     * White and the two table blacks are left out of the avatar palette.
     */
    private static final List<DivanteColor> colorsExcludedFromAvatar = Arrays.asList(WHITE, TABLE_BLACK, TABLE_BLACK_ACTIVE);

    private String code;
    private String hex;

    /**
     * Leaves hex null.
     */
    DivanteColor(String code) {
        this.code = code;
    }

    DivanteColor(String code, String hex) {
        this.code = code;
        this.hex = hex;
    }

    /**
     * Null or empty input gives null. Otherwise the text is trimmed and uppercased and matched
     * against constant names, so " blue_pale " gives BLUE_PALE. A code like "blue-pale" does not
     * match any name, and valueOf throws IllegalArgumentException.
     */
    public static DivanteColor fromString(String text) {
        if (StringUtils.isEmpty(text)) { return null; }
        return valueOf(text.trim().toUpperCase());
    }

    /**
     * Matches the code exactly and case-sensitively: "blue-pale" gives BLUE_PALE. Null or unknown
     * input throws IllegalArgumentException, because equals never matches null.
     */
    public static DivanteColor fromCode(String code) {
        return Stream.of(DivanteColor.values())
                .filter(icon -> icon.code.equals(code))
                .findFirst()
                .orElseThrow(IllegalArgumentException::new);
    }

    /**
     * Returns a new list in declaration order: 31 constants minus the 3 excluded gives 28 colours.
     */
    public static List<DivanteColor> getColorsForAvatar() {
        return Arrays.stream(DivanteColor.values())
                .filter(divanteColor -> !colorsExcludedFromAvatar.contains(divanteColor))
                .collect(Collectors.toList());
    }
}
