package com.valdador.pwfl.distinction;

import java.util.Arrays;
import java.util.Objects;

import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.util.exception.ServiceException;

import org.apache.commons.lang3.StringUtils;

/** How a distinction reads its variable's value (the client names it by its alias; none has no alias). */
public enum VariableDistinguishDisplayType {
    NONE(null, "Brak"),
    TEXT("TEXT", "Tekstowy"),
    NUMBER("NUMBER", "Liczbowy"),
    DATE("DATE", "Data");

    private final String alias;

    private final String messageKey;

    VariableDistinguishDisplayType(String alias, String messageKey) {
        this.alias = alias;
        this.messageKey = messageKey;
    }

    public String getAlias() {
        return alias;
    }

    /** The type's name in the request's language. */
    public String getTranslatedValue() {
        return SpringContext.getBean(MessageHelperBean.class).getMessage(messageKey);
    }

    /** The type of the alias, NONE for a blank one; an unknown one is refused. */
    public static VariableDistinguishDisplayType fromString(String alias) {
        String wanted = StringUtils.trimToNull(alias);
        return Arrays.stream(values()).filter(type -> Objects.equals(type.alias, wanted)).findFirst()
                .orElseThrow(() -> new ServiceException("Unknown display type: " + alias));
    }
}
