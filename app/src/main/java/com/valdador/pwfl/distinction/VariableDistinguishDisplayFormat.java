package com.valdador.pwfl.distinction;

import java.util.Arrays;
import java.util.Objects;

import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.util.exception.ServiceException;

import org.apache.commons.lang3.StringUtils;

/** The format a distinction's date values are written in (the client names it by its alias; none has no alias). */
public enum VariableDistinguishDisplayFormat {
    NONE(null, "Brak"),
    DATE("yyyy-MM-dd", "Data"),
    DATE_TIME("yyyy-MM-dd HH:mm:ss", "Data_i_czas");

    private final String alias;

    private final String messageKey;

    VariableDistinguishDisplayFormat(String alias, String messageKey) {
        this.alias = alias;
        this.messageKey = messageKey;
    }

    public String getAlias() {
        return alias;
    }

    /** The format's name in the request's language. */
    public String getTranslatedValue() {
        return SpringContext.getBean(MessageHelperBean.class).getMessage(messageKey);
    }

    /** The format of the alias, NONE for a blank one; an unknown one is refused. */
    public static VariableDistinguishDisplayFormat fromString(String alias) {
        String wanted = StringUtils.trimToNull(alias);
        return Arrays.stream(values()).filter(format -> Objects.equals(format.alias, wanted)).findFirst()
                .orElseThrow(() -> new ServiceException("Unknown display format: " + alias));
    }
}
