/*
 * Immutable snapshot of a system parameter's typed values, built from a SystemParameter entity,
 * with the string value decrypted on demand. The entity constructor flattens combo values to their
 * plain strings.
 */
package com.valdador.pwfl.administration.configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.talrarex.security.TextCipher;
import com.valdador.pwfl.administration.configuration.exception.DecryptingException;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public record SystemParameterDto(
        ParameterType parameterType,
        String valueString,
        Long valueLong,
        List<String> comboValues,
        Boolean valueBool,
        Date valueDate,
        Double valueDouble
) {
    /**
     * Combo values stay null, not an empty list, when the entity has none.
     */
    public SystemParameterDto(SystemParameter systemParameter) {
        this(
                systemParameter.getParameterType(),
                systemParameter.getValueString(),
                systemParameter.getValueLong(),
                Optional.ofNullable(systemParameter.getComboValues())
                        .map(comboValues -> comboValues.stream().map(ComboValue::getValue).toList())
                        .orElse(null),
                systemParameter.getValueBool(),
                systemParameter.getValueDate(),
                systemParameter.getValueDouble()
        );
    }

    /**
     * JsonIgnore keeps serialisation from calling this getter. A null value returns null, and an
     * empty value returns "" without calling the cipher. Any exception from TextCipher.decrypt is
     * wrapped in DecryptingException, so callers see an unchecked failure.
     */
    @JsonIgnore
    public String getDescryptedValueString() {
        if (valueString != null) {
            if (StringUtils.isNotEmpty(valueString)) {
                try {
                    return TextCipher.decrypt(valueString);
                } catch (Exception e) {
                    throw new DecryptingException(e);
                }
            } else {
                return "";
            }
        }
        return null;
    }
}
