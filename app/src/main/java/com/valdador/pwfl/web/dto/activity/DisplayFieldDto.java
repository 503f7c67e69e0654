package com.valdador.pwfl.web.dto.activity;

import lombok.Getter;
import lombok.Setter;

/**
 * A variable's value with the text shown for it (a user's login and real name).
 */
@Getter
@Setter
public class DisplayFieldDto extends FieldDto {

    private String displayValue;

    public DisplayFieldDto(Object value, String displayValue) {
        super(value);
        this.displayValue = displayValue;
    }
}
