package com.valdador.pwfl.distinction;

import java.util.Arrays;
import java.util.Objects;

import com.valdador.pwfl.util.exception.ServiceException;

import org.apache.commons.lang3.StringUtils;

/** How a distinction reads its variable's value (the client names it by its alias; none has no alias). */
public enum VariableDistinguishDisplayType {
    NONE(null),
    TEXT("TEXT"),
    NUMBER("NUMBER"),
    DATE("DATE");

    private final String alias;

    VariableDistinguishDisplayType(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    /** The type of the alias, NONE for a blank one; an unknown one is refused. */
    public static VariableDistinguishDisplayType fromString(String alias) {
        String wanted = StringUtils.trimToNull(alias);
        return Arrays.stream(values()).filter(type -> Objects.equals(type.alias, wanted)).findFirst()
                .orElseThrow(() -> new ServiceException("Unknown display type: " + alias));
    }
}
