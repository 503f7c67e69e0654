package com.valdador.pwfl.distinction;

import java.util.Arrays;
import java.util.Objects;

import com.valdador.pwfl.util.exception.ServiceException;

import org.apache.commons.lang3.StringUtils;

/** The format a distinction's date values are written in (the client names it by its alias; none has no alias). */
public enum VariableDistinguishDisplayFormat {
    NONE(null),
    DATE("yyyy-MM-dd"),
    DATE_TIME("yyyy-MM-dd HH:mm:ss");

    private final String alias;

    VariableDistinguishDisplayFormat(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    /** The format of the alias, NONE for a blank one; an unknown one is refused. */
    public static VariableDistinguishDisplayFormat fromString(String alias) {
        String wanted = StringUtils.trimToNull(alias);
        return Arrays.stream(values()).filter(format -> Objects.equals(format.alias, wanted)).findFirst()
                .orElseThrow(() -> new ServiceException("Unknown display format: " + alias));
    }
}
