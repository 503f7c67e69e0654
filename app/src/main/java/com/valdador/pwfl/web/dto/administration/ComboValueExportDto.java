package com.valdador.pwfl.web.dto.administration;

import com.valdador.pwfl.administration.configuration.ComboValue;
import com.valdador.pwfl.administration.configuration.SystemParameter;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Export form of a combo parameter's value: the value alone, without its id.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ComboValueExportDto {

    private String value;

    public static ComboValueExportDto convert(ComboValue comboValue) {
        return new ComboValueExportDto(comboValue.getValue());
    }

    /** The value as a new one of the parameter's. */
    public ComboValue create(SystemParameter parameter) {
        return new ComboValue(parameter, value);
    }
}
