package com.valdador.pwfl.web.dto.administration;

import com.valdador.pwfl.administration.configuration.ComboValue;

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
}
