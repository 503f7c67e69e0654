package com.valdador.pwfl.web.dto.administration;

import com.valdador.pwfl.administration.configuration.ComboValue;
import com.valdador.pwfl.administration.configuration.SystemParameter;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One value a combo system parameter may take.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ComboValueDto {

    private Long id;
    private String value;

    public static ComboValueDto create(ComboValue comboValue) {
        return new ComboValueDto(comboValue.getId(), comboValue.getValue());
    }

    /** The value as one of the parameter's, kept under its id when it has one. */
    public ComboValue convert(SystemParameter parameter) {
        return id == null ? new ComboValue(parameter, value) : new ComboValue(id, parameter, value);
    }
}
